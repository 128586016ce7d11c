package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.JsonObjectAssertions;
import com.zalberio.midev.service.common.json.mapping.style.v1.GridStyle;
import com.zalberio.midev.service.common.json.table.v1.Table;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A layer that renders a grid interpolated from the features of a table.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GridLayer")
public class GridLayer extends Layer {

    protected Table table;
    protected Interpolator interpolator;
    protected GridStyle gridStyle;

    /**
     * Gets the value of the table property.
     * 
     */
    public Table getTable() {
        // Table and interpolator are checked on read and on write. gridStyle is not checked at
        // all.
        JsonObjectAssertions.assertTable(table, "table");
        return table;
    }

    /**
     * Sets the value of the table property.
     * 
     */
    public void setTable(Table value) {
        // Checked before assigning, so if the check throws, the earlier table stays.
        JsonObjectAssertions.assertTable(value, "table");
        this.table = value;
    }

    /**
     * Gets the value of the interpolator property.
     * 
     */
    public Interpolator getInterpolator() {
        // Checked on read because the protected field can be set without the setter.
        JsonObjectAssertions.assertInterpolator(interpolator, "interpolator");
        return interpolator;
    }

    /**
     * Sets the value of the interpolator property.
     * 
     */
    public void setInterpolator(Interpolator value) {
        // Checked before assigning, so a rejected interpolator never replaces the current one.
        JsonObjectAssertions.assertInterpolator(value, "interpolator");
        this.interpolator = value;
    }

    /**
     * Gets the value of the gridStyle property.
     * 
     */
    public GridStyle getGridStyle() {
        return gridStyle;
    }

    /**
     * Sets the value of the gridStyle property.
     * 
     */
    public void setGridStyle(GridStyle value) {
        // Stored without a check. Null is allowed.
        this.gridStyle = value;
    }
}
