package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.JsonObjectAssertions;
import com.zalberio.midev.service.common.json.table.v1.Table;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A layer that renders a symbol for each feature of a table, sized by a graduation.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GraduatedSymbolLayer")
public class GraduatedSymbolLayer extends Layer {

    protected Table table;
    protected String expression;
    protected AbstractStyle style;
    protected Graduation graduation;

    /**
     * Gets the value of the table property.
     * 
     */
    public Table getTable() {
        // Only the table is checked. Expression, style and graduation are returned as they are,
        // null included.
        JsonObjectAssertions.assertTable(table, "table");
        return table;
    }

    /**
     * Sets the value of the table property.
     * 
     */
    public void setTable(Table value) {
        // Checked before assigning, so if the check throws, the earlier table is kept.
        JsonObjectAssertions.assertTable(value, "table");
        this.table = value;
    }

    /**
     * Gets the value of the expression property.
     * 
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     * 
     */
    public void setExpression(String value) {
        // Not checked. A null or empty expression is stored as given.
        this.expression = value;
    }

    /**
     * Gets the value of the style property.
     * 
     */
    public AbstractStyle getStyle() {
        return style;
    }

    /**
     * Sets the value of the style property.
     * 
     */
    public void setStyle(AbstractStyle value) {
        this.style = value;
    }

    /**
     * Gets the value of the graduation property.
     * 
     */
    public Graduation getGraduation() {
        return graduation;
    }

    /**
     * Sets the value of the graduation property.
     * 
     */
    public void setGraduation(Graduation value) {
        // Stored without a check. A null graduation is allowed here.
        this.graduation = value;
    }
}
