package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.JsonObjectAssertions;
import com.zalberio.midev.service.common.json.table.v1.Table;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BarLayer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BarLayer")
public class BarLayer extends Layer
{
    @XmlElement(name = "Table", required = true)
    protected Table table;
    @XmlElement(name = "Graduation")
    protected Graduation graduation;
    @XmlElement(name = "Border")
    protected AbstractStyle border;
    @XmlElement(name = "CategoryList", required = true)
    protected CategoryList categoryList;
    @XmlElement(name = "ChartWidth")
    protected PaperLength chartWidth;
    @XmlElement(name = "ChartHeight")
    protected PaperLength chartHeight;
    /**
     * The 1.0 XML default lives only in the annotation. The getter returns null when no opacity
     * was set.
     */
    @XmlElement(name = "Opacity", defaultValue = "1.0")
    protected Double opacity;
    @XmlElement(name = "SpatialExpression")
    protected String spatialExpression;
    @XmlElement(name = "BarBaseSize")
    protected BaseSize barBaseSize;
    /**
     * The attributes below stay null when absent, which keeps them out of field-based XML output.
     * Their getters substitute defaults only on read.
     */
    @XmlAttribute(name = "chartType")
    protected BarChartType chartType;
    @XmlAttribute(name = "chartEffectType")
    protected ChartEffectType chartEffectType;
    @XmlAttribute(name = "horizontalAlignment")
    protected HorizontalAlignmentType horizontalAlignment;
    @XmlAttribute(name = "verticalAlignment")
    protected VerticalAlignmentType verticalAlignment;
    @XmlAttribute(name = "independentScale")
    protected Boolean independentScale;
    @XmlAttribute(name = "xOffset")
    protected Double xOffset;
    @XmlAttribute(name = "yOffset")
    protected Double yOffset;
    @XmlAttribute(name = "graduated")
    protected Boolean graduated;

    /**
     * Gets the value of the table property.
     *
     * @return possible object is {@link Table }
     *
     */
    public Table getTable()
    {
        // The table is checked on every read, not when set. A missing or invalid table therefore
        // fails here, not in setTable.
        JsonObjectAssertions.assertTable(table, "table");
        return table;
    }

    /**
     * Sets the value of the table property.
     *
     * @param value allowed object is {@link Table }
     *
     */
    public void setTable(Table value)
    {
        this.table = value;
    }

    /**
     * Gets the value of the graduation property.
     *
     * @return possible object is {@link Graduation }
     *
     */
    public Graduation getGraduation()
    {
        return graduation;
    }

    /**
     * Sets the value of the graduation property.
     *
     * @param value allowed object is {@link Graduation }
     *
     */
    public void setGraduation(Graduation value)
    {
        this.graduation = value;
    }

    /**
     * Gets the value of the border property.
     *
     * @return possible object is {@link AbstractStyle }
     *
     */
    public AbstractStyle getBorder()
    {
        return border;
    }

    /**
     * Sets the value of the border property.
     *
     * @param value allowed object is {@link AbstractStyle }
     *
     */
    public void setBorder(AbstractStyle value)
    {
        this.border = value;
    }

    /**
     * Gets the value of the categoryList property.
     *
     * @return possible object is {@link CategoryList }
     *
     */
    public CategoryList getCategoryList()
    {
        // Checked on read as well as in setCategoryList. A list built through addCategory is first
        // checked here.
        JsonObjectAssertions.assertCategoryList(categoryList);
        return categoryList;
    }

    /**
     * Sets the value of the categoryList property.
     *
     * @param value allowed object is {@link CategoryList }
     *
     */
    public void setCategoryList(CategoryList value)
    {
        // Validated before storing, so a rejected value leaves the previous list in place.
        JsonObjectAssertions.assertCategoryList(value);
        this.categoryList = value;
    }

    /**
     * Add the category to the category list property.
     *
     * @param category object {@link Category }
     *
     */
    @JsonIgnore
    public void addCategory(Category category)
    {
        // Created on demand so categories can be added without calling the setter first. This path
        // does not run the assertion.
        if (categoryList == null)
        {
            categoryList = new CategoryList();
        }
        categoryList.addCategory(category);
    }

    /**
     * Gets the value of the chartWidth property.
     *
     * @return possible object is {@link PaperLength }
     *
     */
    public PaperLength getChartWidth()
    {
        return chartWidth;
    }

    /**
     * Sets the value of the chartWidth property.
     *
     * @param value allowed object is {@link PaperLength }
     *
     */
    public void setChartWidth(PaperLength value)
    {
        this.chartWidth = value;
    }

    /**
     * Gets the value of the chartHeight property.
     *
     * @return possible object is {@link PaperLength }
     *
     */
    public PaperLength getChartHeight()
    {
        return chartHeight;
    }

    /**
     * Sets the value of the chartHeight property.
     *
     * @param value allowed object is {@link PaperLength }
     *
     */
    public void setChartHeight(PaperLength value)
    {
        this.chartHeight = value;
    }

    /**
     * Gets the value of the opacity property.
     *
     * @return possible object is {@link Double }
     *
     */
    public Double getOpacity()
    {
        return opacity;
    }

    /**
     * Sets the value of the opacity property.
     *
     * @param value allowed object is {@link Double }
     *
     */
    public void setOpacity(Double value)
    {
        this.opacity = value;
    }

    /**
     * Gets the value of the spatialExpression property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSpatialExpression()
    {
        return spatialExpression;
    }

    /**
     * Sets the value of the spatialExpression property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSpatialExpression(String value)
    {
        this.spatialExpression = value;
    }

    /**
     * Gets the value of the barBaseSize property.
     *
     * @return possible object is {@link BaseSize }
     *
     */
    public BaseSize getBarBaseSize()
    {
        return barBaseSize;
    }

    /**
     * Sets the value of the barBaseSize property.
     *
     * @param value allowed object is {@link BaseSize }
     *
     */
    public void setBarBaseSize(BaseSize value)
    {
        this.barBaseSize = value;
    }

    /**
     * Gets the value of the chartType property.
     *
     * @return possible object is {@link BarChartType }
     *
     */
    public BarChartType getChartType()
    {
        // An unset chart type reads as MULTIPLE.
        if (chartType == null)
        {
            return BarChartType.MULTIPLE;
        }
        else
        {
            return chartType;
        }
    }

    /**
     * Sets the value of the chartType property.
     *
     * @param value allowed object is {@link BarChartType }
     *
     */
    public void setChartType(BarChartType value)
    {
        this.chartType = value;
    }

    /**
     * Gets the value of the chartEffectType property.
     *
     * @return possible object is {@link ChartEffectType }
     *
     */
    public ChartEffectType getChartEffectType()
    {
        // An unset effect reads as FLAT.
        if (chartEffectType == null)
        {
            return ChartEffectType.FLAT;
        }
        else
        {
            return chartEffectType;
        }
    }

    /**
     * Sets the value of the chartEffectType property.
     *
     * @param value allowed object is {@link ChartEffectType }
     *
     */
    public void setChartEffectType(ChartEffectType value)
    {
        this.chartEffectType = value;
    }

    /**
     * Gets the value of the horizontalAlignment property.
     *
     * @return possible object is {@link HorizontalAlignmentType }
     *
     */
    public HorizontalAlignmentType getHorizontalAlignment()
    {
        // An unset horizontal alignment reads as CENTER.
        if (horizontalAlignment == null)
        {
            return HorizontalAlignmentType.CENTER;
        }
        else
        {
            return horizontalAlignment;
        }
    }

    /**
     * Sets the value of the horizontalAlignment property.
     *
     * @param value allowed object is {@link HorizontalAlignmentType }
     *
     */
    public void setHorizontalAlignment(HorizontalAlignmentType value)
    {
        this.horizontalAlignment = value;
    }

    /**
     * Gets the value of the verticalAlignment property.
     *
     * @return possible object is {@link VerticalAlignmentType }
     *
     */
    public VerticalAlignmentType getVerticalAlignment()
    {
        // An unset vertical alignment reads as MIDDLE.
        if (verticalAlignment == null)
        {
            return VerticalAlignmentType.MIDDLE;
        }
        else
        {
            return verticalAlignment;
        }
    }

    /**
     * Sets the value of the verticalAlignment property.
     *
     * @param value allowed object is {@link VerticalAlignmentType }
     *
     */
    public void setVerticalAlignment(VerticalAlignmentType value)
    {
        this.verticalAlignment = value;
    }

    /**
     * Gets the value of the independentScale property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public boolean isIndependentScale()
    {
        // Returns a primitive, so null reads as false. Passing null to the setter restores this
        // default.
        if (independentScale == null)
        {
            return false;
        }
        else
        {
            return independentScale;
        }
    }

    /**
     * Sets the value of the independentScale property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setIndependentScale(Boolean value)
    {
        this.independentScale = value;
    }

    /**
     * Gets the value of the xOffset property.
     *
     * @return possible object is {@link Double }
     *
     */
    public double getXOffset()
    {
        // An unset or null offset reads as 2.0. The setter takes a Double, so passing null
        // restores this default.
        if (xOffset == null)
        {
            return 2.0D;
        }
        else
        {
            return xOffset;
        }
    }

    /**
     * Sets the value of the xOffset property.
     *
     * @param value allowed object is {@link Double }
     *
     */
    public void setXOffset(Double value)
    {
        this.xOffset = value;
    }

    /**
     * Gets the value of the yOffset property.
     *
     * @return possible object is {@link Double }
     *
     */
    public double getYOffset()
    {
        // An unset or null offset reads as 2.0. The setter takes a Double, so passing null
        // restores this default.
        if (yOffset == null)
        {
            return 2.0D;
        }
        else
        {
            return yOffset;
        }
    }

    /**
     * Sets the value of the yOffset property.
     *
     * @param value allowed object is {@link Double }
     *
     */
    public void setYOffset(Double value)
    {
        this.yOffset = value;
    }

    /**
     * Gets the value of the graduated property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public boolean isGraduated()
    {
        // Unlike independentScale, an unset value reads as true, so bars are graduated unless
        // explicitly turned off.
        if (graduated == null)
        {
            return true;
        }
        else
        {
            return graduated;
        }
    }

    /**
     * Sets the value of the graduated property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setGraduated(Boolean value)
    {
        this.graduated = value;
    }

}
