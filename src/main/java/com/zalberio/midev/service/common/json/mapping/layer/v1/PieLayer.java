package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.JsonObjectAssertions;
import com.zalberio.midev.service.common.json.table.v1.Table;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for pie layer
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="PieLayer"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="Layer"&gt;
 *       &lt;all&gt;
 *         &lt;element name="Table" type="Table"/&gt;
 *         &lt;element name="Border" type="AbstractStyle"/&gt;
 *         &lt;element name="CategoryList" type="CategoryList"/&gt;
 *         &lt;element name="Diameter" type="PaperLength"/&gt;
 *         &lt;element name="Opacity" type="{http://www.w3.org/2001/XMLSchema}double" default="1.0"/&gt;
 *         &lt;element name="Graduation" type="Graduation"/&gt;
 *         &lt;element name="SpatialExpression" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="PieBaseSize" type="BaseSize"/&gt;
 *       &lt;/all&gt;
 *       &lt;attribute name="wedgeRenderDirection" type="WedgeRenderDirection" /&gt;
 *       &lt;attribute name="startAngle" type="{http://www.w3.org/2001/XMLSchema}double" /&gt;
 *       &lt;attribute name="chartType" type="PieChartType" /&gt;
 *       &lt;attribute name="chartEffectType" type="ChartEffectType" /&gt;
 *       &lt;attribute name="horizontalAlignment" type="HorizontalAlignmentType" /&gt;
 *       &lt;attribute name="verticalAlignment" type="VerticalAlignmentType" /&gt;
 *       &lt;attribute name="depthFactor" type="{http://www.w3.org/2001/XMLSchema}double" /&gt;
 *       &lt;attribute name="graduated" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PieLayer")
public class PieLayer extends Layer {
	/**
	 * Fields are bound directly by JAXB (field access), so unmarshalling fills them without
	 * calling the setters. The check in getTable therefore also covers a table that was loaded
	 * rather than set.
	 */
	@XmlElement(name = "Table", required = true)
    protected Table table;
	@XmlElement(name = "CategoryList", required = true)
    protected CategoryList categoryList;
    @XmlElement(name = "Border")
    protected AbstractStyle border;
    @XmlElement(name = "Diameter")
    protected PaperLength diameter;
    /**
     * The 1.0 here is not substituted by getOpacity, which returns null when Opacity was absent.
     */
    @XmlElement(name = "Opacity", defaultValue = "1.0")
    protected Double opacity;
    @XmlElement(name = "Graduation")
    protected Graduation graduation;
    @XmlElement(name = "SpatialExpression")
    protected String spatialExpression;
    @XmlElement(name = "PieBaseSize")
    protected BaseSize pieBaseSize;
    /**
     * These attributes stay null when absent, so they are left out when written. Their getters
     * report a fixed default instead of null, and passing null to a setter brings that default
     * back.
     */
    @XmlAttribute(name = "wedgeRenderDirection")
    protected WedgeRenderDirection wedgeRenderDirection;
    @XmlAttribute(name = "startAngle")
    protected Double startAngle;
    @XmlAttribute(name = "chartType")
    protected PieChartType chartType;
    @XmlAttribute(name = "chartEffectType")
    protected ChartEffectType chartEffectType;
    @XmlAttribute(name = "horizontalAlignment")
    protected HorizontalAlignmentType horizontalAlignment;
    @XmlAttribute(name = "verticalAlignment")
    protected VerticalAlignmentType verticalAlignment;
    @XmlAttribute(name = "depthFactor")
    protected Double depthFactor;
    @XmlAttribute(name = "graduated")
    protected Boolean graduated;

    /**
     * Gets the value of the table property.
     * 
     * @return
     *     possible object is
     *     {@link com.zalberio.midev.service.common.json.table.v1.Table }
     *     
     */
    public Table getTable() {
    	// Checked on read as well as on write, because field binding fills the table without going
    	// through setTable.
    	JsonObjectAssertions.assertTable(this.table, "table");
        return table;
    }

    /**
     * Sets the value of the table property.
     * 
     * @param value
     *     allowed object is
     *     {@link com.zalberio.midev.service.common.json.table.v1.Table }
     *     
     */
    public void setTable(Table value) {
    	// Runs before the assignment, so if assertTable throws, the field keeps its previous
    	// table.
    	JsonObjectAssertions.assertTable(value, "table");
        this.table = value;
    }

    /**
     * Gets the value of the categoryList property.
     * 
     * @return
     *     possible object is
     *     {@link CategoryList }
     *     
     */
    public CategoryList getCategoryList() {
        return categoryList;
    }

    /**
     * Sets the value of the categoryList property.
     * 
     * @param value
     *     allowed object is
     *     {@link CategoryList }
     *     
     */
    public void setCategoryList(CategoryList value) {
        this.categoryList = value;
    }

    /**
     * Gets the value of the border property.
     * 
     * @return
     *     possible object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle }
     *     
     */
    public AbstractStyle getBorder() {
        return border;
    }

    /**
     * Sets the value of the border property.
     * 
     * @param value
     *     allowed object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle }
     *     
     */
    public void setBorder(AbstractStyle value) {
        this.border = value;
    }

    /**
     * Gets the value of the diameter property.
     * 
     * @return
     *     possible object is
     *     {@link PaperLength }
     *     
     */
    public PaperLength getDiameter() {
        return diameter;
    }

    /**
     * Sets the value of the diameter property.
     * 
     * @param value
     *     allowed object is
     *     {@link PaperLength }
     *     
     */
    public void setDiameter(PaperLength value) {
        this.diameter = value;
    }

    /**
     * Gets the value of the opacity property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getOpacity() {
        // Unlike the attribute getters below, there is no fallback here, so callers must handle
        // null.
        return opacity;
    }

    /**
     * Sets the value of the opacity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setOpacity(Double value) {
        this.opacity = value;
    }

    /**
     * Gets the value of the graduation property.
     * 
     * @return
     *     possible object is
     *     {@link Graduation }
     *     
     */
    public Graduation getGraduation() {
        return graduation;
    }

    /**
     * Sets the value of the graduation property.
     * 
     * @param value
     *     allowed object is
     *     {@link Graduation }
     *     
     */
    public void setGraduation(Graduation value) {
        this.graduation = value;
    }

    /**
     * Gets the value of the spatialExpression property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSpatialExpression() {
        return spatialExpression;
    }

    /**
     * Sets the value of the spatialExpression property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSpatialExpression(String value) {
        this.spatialExpression = value;
    }

    /**
     * Gets the value of the pieBaseSize property.
     * 
     * @return
     *     possible object is
     *     {@link BaseSize }
     *     
     */
    public BaseSize getPieBaseSize() {
        return pieBaseSize;
    }

    /**
     * Sets the value of the pieBaseSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link BaseSize }
     *     
     */
    public void setPieBaseSize(BaseSize value) {
        this.pieBaseSize = value;
    }

    /**
     * Gets the value of the wedgeRenderDirection property.
     * 
     * @return
     *     possible object is
     *     {@link WedgeRenderDirection }
     *     
     */
    public WedgeRenderDirection getWedgeRenderDirection() {
        // An absent attribute reads as CLOCKWISE.
        if (wedgeRenderDirection == null) {
            return WedgeRenderDirection.CLOCKWISE;
        } else {
            return wedgeRenderDirection;
        }
    }

    /**
     * Sets the value of the wedgeRenderDirection property.
     * 
     * @param value
     *     allowed object is
     *     {@link WedgeRenderDirection }
     *     
     */
    public void setWedgeRenderDirection(WedgeRenderDirection value) {
        this.wedgeRenderDirection = value;
    }

    /**
     * Gets the value of the startAngle property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public double getStartAngle() {
        // The return type is a primitive, so the null test must come first or unboxing would throw
        // NullPointerException. Unset reads as 180.0.
        if (startAngle == null) {
            return 180.0;
        } else {
            return startAngle;
        }
    }

    /**
     * Sets the value of the startAngle property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setStartAngle(Double value) {
        this.startAngle = value;
    }

    /**
     * Gets the value of the chartType property.
     * 
     * @return
     *     possible object is
     *     {@link PieChartType }
     *     
     */
    public PieChartType getChartType() {
        // An absent chart type reads as FULL.
        if (chartType == null) {
            return PieChartType.FULL;
        } else {
            return chartType;
        }
    }

    /**
     * Sets the value of the chartType property.
     * 
     * @param value
     *     allowed object is
     *     {@link PieChartType }
     *     
     */
    public void setChartType(PieChartType value) {
        this.chartType = value;
    }

    /**
     * Gets the value of the chartEffectType property.
     * 
     * @return
     *     possible object is
     *     {@link ChartEffectType }
     *     
     */
    public ChartEffectType getChartEffectType() {
        // An absent effect reads as FLAT.
        if (chartEffectType == null) {
            return ChartEffectType.FLAT;
        } else {
            return chartEffectType;
        }
    }

    /**
     * Sets the value of the chartEffectType property.
     * 
     * @param value
     *     allowed object is
     *     {@link ChartEffectType }
     *     
     */
    public void setChartEffectType(ChartEffectType value) {
        this.chartEffectType = value;
    }

    /**
     * Gets the value of the horizontalAlignment property.
     * 
     * @return
     *     possible object is
     *     {@link HorizontalAlignmentType }
     *     
     */
    public HorizontalAlignmentType getHorizontalAlignment() {
        // With neither alignment set, the pie reads as CENTER horizontally and MIDDLE vertically.
        if (horizontalAlignment == null) {
            return HorizontalAlignmentType.CENTER;
        } else {
            return horizontalAlignment;
        }
    }

    /**
     * Sets the value of the horizontalAlignment property.
     * 
     * @param value
     *     allowed object is
     *     {@link HorizontalAlignmentType }
     *     
     */
    public void setHorizontalAlignment(HorizontalAlignmentType value) {
        this.horizontalAlignment = value;
    }

    /**
     * Gets the value of the verticalAlignment property.
     * 
     * @return
     *     possible object is
     *     {@link VerticalAlignmentType }
     *     
     */
    public VerticalAlignmentType getVerticalAlignment() {
        if (verticalAlignment == null) {
            return VerticalAlignmentType.MIDDLE;
        } else {
            return verticalAlignment;
        }
    }

    /**
     * Sets the value of the verticalAlignment property.
     * 
     * @param value
     *     allowed object is
     *     {@link VerticalAlignmentType }
     *     
     */
    public void setVerticalAlignment(VerticalAlignmentType value) {
        this.verticalAlignment = value;
    }

    /**
     * Gets the value of the depthFactor property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public double getDepthFactor() {
        // Unset reads as 0.12. Any stored value, including 0 or a negative number, is returned
        // unchanged.
        if (depthFactor == null) {
            return 0.12;
        } else {
            return depthFactor;
        }
    }

    /**
     * Sets the value of the depthFactor property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setDepthFactor(Double value) {
        this.depthFactor = value;
    }

    /**
     * Gets the value of the graduated property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean getGraduated() {
        // An absent attribute reads as true, so only an explicit false yields false.
        if (graduated == null) {
            return true;
        } else {
            return graduated;
        }
    }

    /**
     * Sets the value of the graduated property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setGraduated(Boolean value) {
        this.graduated = value;
    }

}
