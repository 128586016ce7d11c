/*
 * Bean that pairs a name with a LabelSource and an error message, serialized by both Jackson and
 * JAXB. Java serialization also needs the held LabelSource to be Serializable whenever it is
 * non-null.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelSource;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JSON keys are written in the order name, labelSource, errorMessage. NON_EMPTY omits null fields
 * and empty strings, so an empty error message does not appear at all.
 */
@JsonPropertyOrder({"name", "labelSource", "errorMessage"})
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelSourceDescription")
public final class LabelSourceDescription implements Serializable 
{
    // The m_ prefixes do not reach JSON, where names come from the accessors, but they do reach
    // XML, which binds these fields by name.
    private String m_name;
    private String m_errorMessage;
    private LabelSource m_labelSource;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        this.m_name = name;
    }

    public String getErrorMessage()
    {
        return m_errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.m_errorMessage = errorMessage;
    }

    public LabelSource getLabelSource() 
    {
        return m_labelSource;
    }

    public void setLabelSource(LabelSource labelSource)
    {
        this.m_labelSource = labelSource;
    }
}
