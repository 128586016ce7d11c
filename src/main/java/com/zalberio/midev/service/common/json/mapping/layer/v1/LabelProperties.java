package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zalberio.midev.persistence.json.jackson.geometry.Point;
import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A set of overridable visual properties.
 * <p>
 * Java class for LabelProperties complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelProperties")
@JsonPropertyOrder({"style", "ReferenceGeometry", "angle", "expression", "name", "horizontalAlignment", "verticalAlignment", "xOffset", "yOffset", "allowOverlap", "allowOutOfView", "allowDuplicate", "recalculationType", "labelRelativeOrientation", "justification"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LabelProperties implements Serializable {

    // Unannotated, but FIELD access still binds it as an element named style. Every field in this
    // class is a reference type, so NON_NULL can leave each unset one out of the JSON; a primitive
    // would always be written.
    private AbstractStyle style;

    /**
     * Overrides the ReferenceGeometry of Label.
     */
    @XmlElement(name = "ReferenceGeometry")
    private Point referenceGeometry;

    /**
     * Overrides the angle of the Label.
     */
    @XmlElement(name = "Angle")
    private Angle angle;

    /**
     * String text representing the expression used to generate the properties of the Label.
     */
    @XmlAttribute(name = "expression")
    private String expression;

    /**
     * Select the horizontal alignment of the Label.
     */
    @XmlAttribute(name = "horizontalAlignment")
    private HorizontalAlignmentType horizontalAlignment;

    /**
     * Select the vertical alignment of the Label.
     */
    @XmlAttribute(name = "verticalAlignment")
    private VerticalAlignmentType verticalAlignment;

    /**
     * The Label x offset for each Label.
     */
    @XmlAttribute(name = "xOffset")
    private Double xOffset;

    /**
     * The Label y offset for each Label.
     */
    @XmlAttribute(name = "yOffset")
    private Double yOffset;

    /**
     * If True, set if Labels can overlap.
     */
    @XmlAttribute(name = "allowOverlap")
    private Boolean allowOverlap;

    /**
     * Determines if Labels can be placed outside the view.
     */
    @XmlAttribute(name = "allowOutOfView")
    private Boolean allowOutOfView;

    /**
     * Determines if two Labels with the same principal value are displayed.
     */
    @XmlAttribute(name = "allowDuplicate")
    private AllowDuplicateType allowDuplicate;

    /**
     * Sets the recalculation type in regards to the label.
     */
    @XmlAttribute(name = "recalculationType")
    private RecalculationType recalculationType;

    /**
     * Orientation of the label relative to the spatial object it is linked to.
     */
    @XmlAttribute(name = "labelRelativeOrientation")
    private LabelRelativeOrientationType labelRelativeOrientation;

    /**
     * Choose the justification of the Label.
     */
    @XmlAttribute(name = "justification")
    private Justification justification;

    /**
     * Gets the value of the style property.
     */
    public AbstractStyle getStyle() {
        // Null when no style override is given; such a value is omitted from the JSON.
        return style;
    }

    /**
     * Sets the value of the style property.
     */
    public void setStyle(AbstractStyle style) {
        this.style = style;
    }

    /**
     * Gets the value of the referenceGeometry property.
     */
    public Point getReferenceGeometry() {
        // Null leaves the reference geometry out of the JSON.
        return referenceGeometry;
    }

    /**
     * Sets the value of the referenceGeometry property.
     */
    public void setReferenceGeometry(Point value) {
        this.referenceGeometry = value;
    }

    /**
     * Gets the value of the angle property.
     */
    public Angle getAngle() {
        return angle;
    }

    /**
     * Sets the value of the angle property.
     */
    public void setAngle(Angle angle) {
        this.angle = angle;
    }

    /**
     * Gets the value of the expression property.
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     */
    public void setExpression(String value) {
        this.expression = value;
    }

    /**
     * Gets the value of the horizontalAlignment property.
     */
    public HorizontalAlignmentType getHorizontalAlignment() {
        // The alignment, offset and flag getters all return null when unset; no fallback is
        // applied in this class.
        return horizontalAlignment;
    }

    /**
     * Sets the value of the horizontalAlignment property.
     */
    public void setHorizontalAlignment(HorizontalAlignmentType value) {
        this.horizontalAlignment = value;
    }

    /**
     * Gets the value of the verticalAlignment property.
     */
    public VerticalAlignmentType getVerticalAlignment() {
        return verticalAlignment;
    }

    /**
     * Sets the value of the verticalAlignment property.
     */
    public void setVerticalAlignment(VerticalAlignmentType value) {
        this.verticalAlignment = value;
    }

    /**
     * Gets the value of the xOffset property.
     */
    public Double getxOffset() {
        // The lowercase x after get keeps Jackson's property name as xOffset; a getter named
        // getXOffset would be read as xoffset and no longer match the property order.
        return xOffset;
    }

    /**
     * Sets the value of the xOffset property.
     */
    public void setxOffset(Double xOffset) {
        // Spelled like the getter so Jackson pairs both under xOffset.
        this.xOffset = xOffset;
    }

    /**
     * Gets the value of the yOffset property.
     */
    public Double getyOffset() {
        // Same naming as getxOffset, so the JSON key stays yOffset.
        return yOffset;
    }

    /**
     * Sets the value of the yOffset property.
     */
    public void setyOffset(Double yOffset) {
        // Spelled like the getter so Jackson pairs both under yOffset.
        this.yOffset = yOffset;
    }

    /**
     * Gets the value of the allowOverlap property.
     */
    public Boolean getAllowOverlap() {
        // Returns null rather than false when unset, unlike the defaulting getters on the themes.
        return allowOverlap;
    }

    /**
     * Sets the value of the allowOverlap property.
     */
    public void setAllowOverlap(Boolean allowOverlap) {
        this.allowOverlap = allowOverlap;
    }

    /**
     * Gets the value of the allowOutOfView property.
     */
    public Boolean getAllowOutOfView() {
        return allowOutOfView;
    }

    /**
     * Sets the value of the allowOutOfView property.
     */
    public void setAllowOutOfView(Boolean allowOutOfView) {
        this.allowOutOfView = allowOutOfView;
    }

    /**
     * Gets the value of the allowDuplicate property.
     */
    public AllowDuplicateType getAllowDuplicate() {
        // Null when unset; no default duplicate rule is chosen here.
        return allowDuplicate;
    }

    /**
     * Sets the value of the allowDuplicate property.
     */
    public void setAllowDuplicate(AllowDuplicateType allowDuplicate) {
        this.allowDuplicate = allowDuplicate;
    }

    /**
     * Gets the value of the recalculationType property.
     */
    public RecalculationType getRecalculationType() {
        // Null when unset; no recalculation type is assumed here.
        return recalculationType;
    }

    /**
     * Sets the value of the recalculationType property.
     */
    public void setRecalculationType(RecalculationType recalculationType) {
        this.recalculationType = recalculationType;
    }

    /**
     * Gets the value of the labelRelativeOrientation property.
     */
    public LabelRelativeOrientationType getLabelRelativeOrientation() {
        return labelRelativeOrientation;
    }

    /**
     * Sets the value of the labelRelativeOrientation property.
     */
    public void setLabelRelativeOrientation(LabelRelativeOrientationType labelRelativeOrientation) {
        this.labelRelativeOrientation = labelRelativeOrientation;
    }

    /**
     * Gets the value of the justification property.
     */
    public Justification getJustification() {
        return justification;
    }

    /**
     * Sets the value of the justification property.
     */
    public void setJustification(Justification value) {
        this.justification = value;
    }

}
