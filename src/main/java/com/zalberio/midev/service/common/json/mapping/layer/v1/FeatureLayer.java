package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.JsonObjectAssertions;
import com.zalberio.midev.service.common.json.table.v1.Table;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A layer that renders the features of a table.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeatureLayer")
public class FeatureLayer extends Layer {

    protected Table table;

    /**
     * Gets the value of the table property.
     * 
     */
    public Table getTable() {
        // Checked on read as well, because the protected field can be set without the setter.
        JsonObjectAssertions.assertTable(table, "table");
        return table;
    }

    /**
     * Sets the value of the table property.
     * 
     */
    public void setTable(Table value) {
        // Checked before assigning, so a table the check throws on never replaces the current one.
        JsonObjectAssertions.assertTable(value, "table");
        this.table = value;
    }
}
