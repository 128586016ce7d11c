/*
 * Describes a layer that links places by lines, built from a geometry table, a linkage table and
 * four expressions for source, destination, metric and relationship. It also holds an optional
 * theme list, point styles for both ends and an arrow flag. The two tables go through
 * JsonObjectAssertions.assertTable and the four expressions through assertString, each labelled
 * with its field name, on every get and every set. The theme list, styles and flag are stored and
 * returned unchecked.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.JsonObjectAssertions;
import com.zalberio.midev.service.common.json.table.v1.Table;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LineLinkageLayer")
@XmlAccessorType(XmlAccessType.FIELD)
public class LineLinkageLayer extends Layer {

    /**
     * Both tables and all four expressions are marked required for XML binding; with field access
     * JAXB sets them without calling the setters, so the getters check them again on read.
     */
    @XmlElement(name = "GeometryTable", required = true)
    private Table geometryTable;

    @XmlElement(name = "LinkageTable", required = true)
    private Table linkageTable;

    @XmlElement(name = "SourceExpression", required = true)
    private String sourceExpression;

    @XmlElement(name = "DestinationExpression", required = true)
    private String destinationExpression;

    @XmlElement(name = "MetricExpression", required = true)
    private String metricExpression;

    @XmlElement(name = "RelationshipExpression", required = true)
    private String relationshipExpression;

    /**
     * Optional and protected, so subclasses can reach it without the getter.
     */
    @XmlElement(name = "ThemeList")
    protected ThemeList themeList;

    private AbstractStyle sourcePointStyle;
    private AbstractStyle destinationPointStyle;

    /**
     * Primitive, so it defaults to false and never reads as null; the field name starts with a
     * capital letter, while its accessors are isDirectionArrowEnabled and
     * setDirectionArrowEnabled.
     */
    private boolean DirectionArrowEnabled;

    public ThemeList getThemeList() {
        return themeList;
    }

    public void setThemeList(ThemeList themeList) {
        this.themeList = themeList;
    }

    public Table getGeometryTable() {
        JsonObjectAssertions.assertTable(geometryTable, "geometryTable");
        return geometryTable;
    }

    public void setGeometryTable(Table value) {
        // The check comes before the assignment, so a table the check rejects by throwing never
        // replaces the stored one; each checked setter here keeps this order.
        JsonObjectAssertions.assertTable(value, "geometryTable");
        this.geometryTable = value;
    }

    public Table getLinkageTable() {
        JsonObjectAssertions.assertTable(linkageTable, "linkageTable");
        return linkageTable;
    }

    public void setLinkageTable(Table value) {
        JsonObjectAssertions.assertTable(value, "linkageTable");
        this.linkageTable = value;
    }

    /**
     * Each expression is held and returned as a plain String once assertString has run on it;
     * nothing here parses the expression.
     */
    public String getSourceExpression() {
        JsonObjectAssertions.assertString(sourceExpression, "sourceExpression");
        return sourceExpression;
    }

    public void setSourceExpression(String value) {
        JsonObjectAssertions.assertString(value, "sourceExpression");
        this.sourceExpression = value;
    }

    public String getDestinationExpression() {
        JsonObjectAssertions.assertString(destinationExpression, "destinationExpression");
        return destinationExpression;
    }

    public void setDestinationExpression(String value) {
        JsonObjectAssertions.assertString(value, "destinationExpression");
        this.destinationExpression = value;
    }

    public String getMetricExpression() {
        JsonObjectAssertions.assertString(metricExpression, "metricExpression");
        return metricExpression;
    }

    public void setMetricExpression(String value) {
        JsonObjectAssertions.assertString(value, "metricExpression");
        this.metricExpression = value;
    }

    public AbstractStyle getSourcePointStyle() {
        return sourcePointStyle;
    }

    public void setSourcePointStyle(AbstractStyle sourcePointStyle) {
        this.sourcePointStyle = sourcePointStyle;
    }

    public AbstractStyle getDestinationPointStyle() {
        return destinationPointStyle;
    }

    public void setDestinationPointStyle(AbstractStyle destinationPointStyle) {
        this.destinationPointStyle = destinationPointStyle;
    }

    public boolean isDirectionArrowEnabled() {
        return DirectionArrowEnabled;
    }

    public void setDirectionArrowEnabled(boolean directionArrowEnabled) {
        DirectionArrowEnabled = directionArrowEnabled;
    }

    public String getRelationshipExpression() {
        JsonObjectAssertions.assertString(relationshipExpression, "relationshipExpression");
        return relationshipExpression;
    }

    public void setRelationshipExpression(String value) {
        JsonObjectAssertions.assertString(value, "relationshipExpression");
        this.relationshipExpression = value;
    }

}
