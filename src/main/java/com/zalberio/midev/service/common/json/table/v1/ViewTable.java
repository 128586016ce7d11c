/*
 * A table defined by an SQL string and the tables it uses; sql is asserted on each read and write,
 * and the table list starts empty and grows through addTable.
 */
package com.zalberio.midev.service.common.json.table.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalberio.midev.service.common.json.JsonObjectAssertions;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViewTable")
public class ViewTable extends Table {
	@JsonProperty(required = true)
	private String sql;
	/**
	 * An empty list is left out of the JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<Table> tableList;

	public ViewTable() {
		super();
		// setTableList swaps in the given list, so later addTable calls append to that list.
		tableList = new ArrayList<Table>();
	}

	public String getSql() {
		JsonObjectAssertions.assertString(sql, "sql");
		return sql;
	}

	public void setSql(String value) {
		JsonObjectAssertions.assertString(value, "sql");
		this.sql = value;
	}

	public List<Table> getTableList() {
		return tableList;
	}

	public void setTableList(List<Table> tableList) {
		this.tableList = tableList;
	}

	/**
	 * Returns this so calls chain.
	 */
	@JsonIgnore
	public ViewTable addTable(Table table) {
		tableList.add(table);
		return this;
	}

}
