package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ChartPlot.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChartPlot")
@JsonPropertyOrder({"style", "domainGrid", "rangeGrid", "visibleOutline"})

public class ChartPlot implements Serializable
{

    // Unlike ChartAxis, this class has no NON_NULL rule, so null fields follow the mapper's own
    // inclusion setting. JSON field order is fixed by the annotation above.
    private AbstractStyle style;
    // The domain and range grids are independent Grid objects; either may be null.
    private Grid domainGrid;
    private Grid rangeGrid;
    // Null means not given; the getter applies no default.
    private Boolean visibleOutline;

    /**
     * Gets the value of the style property.
     *
     * @return possible object is {@link AbstractStyle }
     *
     */
    public AbstractStyle getStyle()
    {
        return style;
    }

    /**
     * Sets the value of the style property.
     *
     * @param value allowed object is {@link AbstractStyle }
     *
     */
    public void setStyle(AbstractStyle value)
    {
        this.style = value;
    }

    /**
     * Gets the value of the domainGrid property.
     *
     * @return possible object is {@link Grid }
     *
     */
    public Grid getDomainGrid()
    {
        return domainGrid;
    }

    /**
     * Sets the value of the domainGrid property.
     *
     * @param value allowed object is {@link Grid }
     *
     */
    public void setDomainGrid(Grid value)
    {
        this.domainGrid = value;
    }

    /**
     * Gets the value of the rangeGrid property.
     * <p/>
     *
     * @return possible object is {@link Grid }
     *
     */
    public Grid getRangeGrid()
    {
        return rangeGrid;
    }

    /**
     * Sets the value of the rangeGrid property.
     * <p/>
     *
     * @param value allowed object is {@link Grid }
     *
     */
    public void setRangeGrid(Grid value)
    {
        this.rangeGrid = value;
    }

    /**
     * Gets the value of the visibleOutline property.
     * <p/>
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean getVisibleOutline()
    {
        return visibleOutline;
    }

    /**
     * Sets the value of the visibleOutline property.
     * <p/>
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setVisibleOutline(Boolean value)
    {
        this.visibleOutline = value;
    }

}
