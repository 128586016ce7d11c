/*
 * Describes a layer that draws line charts from a table: the source Table, a line style,
 * categories, chart size, opacity, a spatial expression, two axes, the plot and alignment. Only
 * the table is checked; its getter and its setter both pass it to JsonObjectAssertions.assertTable
 * with the label "table". Every other field is stored and returned as given and is null until set.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.JsonObjectAssertions;
import com.zalberio.midev.service.common.json.table.v1.Table;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LineChartLayer")
@XmlAccessorType(XmlAccessType.FIELD)
public class LineChartLayer extends Layer {

    /**
     * Marked required for XML binding; JAXB with field access fills this field directly without
     * calling the setter, which is why the getter runs the check again on read.
     */
    @XmlElement(name = "Table", required = true)
    private Table table;

    private AbstractStyle line;
    private CategoryList categoryList;

    /**
     * Width and height each pair a number with a PaperUnit, for example 8 with CENTIMETER.
     */
    private PaperLength chartWidth;
    private PaperLength chartHeight;

    /**
     * Boxed, so an absent opacity stays null instead of reading as 0.0.
     */
    private Double opacity;
    private String spatialExpression;

    private BaseSize chartBaseSize;

    /**
     * Domain and range axes share the ChartAxis type; only the field they sit in tells them apart.
     */
    private ChartAxis domainAxis;

    private ChartAxis rangeAxis;

    private ChartPlot chart;

    /**
     * Horizontal and vertical placement use separate alignment enums.
     */
    private HorizontalAlignmentType horizontalAlignment;
    private VerticalAlignmentType verticalAlignment;

    public Table getTable() {
        JsonObjectAssertions.assertTable(table, "table");
        return table;
    }

    public void setTable(Table value) {
        // The check comes before the assignment, so a table the check rejects by throwing never
        // replaces the stored one.
        JsonObjectAssertions.assertTable(value, "table");
        this.table = value;
    }

    public AbstractStyle getLine() {
        return this.line;
    }

    public void setLine(AbstractStyle line) {
        this.line = line;
    }

    public CategoryList getCategoryList() {
        return this.categoryList;
    }

    public void setCategoryList(CategoryList categoryList) {
        this.categoryList = categoryList;
    }

    public PaperLength getChartWidth() {
        return this.chartWidth;
    }

    public void setChartWidth(PaperLength chartWidth) {
        this.chartWidth = chartWidth;
    }

    public PaperLength getChartHeight() {
        return this.chartHeight;
    }

    public void setChartHeight(PaperLength chartHeight) {
        this.chartHeight = chartHeight;
    }

    public Double getOpacity() {
        return this.opacity;
    }

    public void setOpacity(Double opacity) {
        this.opacity = opacity;
    }

    public String getSpatialExpression() {
        return this.spatialExpression;
    }

    public void setSpatialExpression(String spatialExpression) {
        this.spatialExpression = spatialExpression;
    }

    public BaseSize getChartBaseSize() {
        return this.chartBaseSize;
    }

    public void setChartBaseSize(BaseSize chartBaseSize) {
        this.chartBaseSize = chartBaseSize;
    }

    public ChartAxis getDomainAxis() {
        return this.domainAxis;
    }

    public void setDomainAxis(ChartAxis domainAxis) {
        this.domainAxis = domainAxis;
    }

    public ChartAxis getRangeAxis() {
        return this.rangeAxis;
    }

    public void setRangeAxis(ChartAxis rangeAxis) {
        this.rangeAxis = rangeAxis;
    }

    public ChartPlot getChart() {
        return this.chart;
    }

    public void setChart(ChartPlot chart) {
        this.chart = chart;
    }

    public HorizontalAlignmentType getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignmentType horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public VerticalAlignmentType getVerticalAlignment() {
        return this.verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignmentType verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

}
