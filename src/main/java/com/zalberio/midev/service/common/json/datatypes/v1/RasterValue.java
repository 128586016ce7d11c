package com.zalberio.midev.service.common.json.datatypes.v1;

import com.zalberio.midev.service.common.json.JsonObjectAssertions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RasterValue.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RasterValue">
 *   &lt;complexContent>
 *     &lt;extension base="AttributeValue">
 *       &lt;sequence>
 *         &lt;element name="Value" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *       &lt;/sequence>
 *       &lt;attribute name="mime" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RasterValue", propOrder = { "value"
    })
public class RasterValue
    extends AttributeValue
{

    // JAXB maps byte[] to base64Binary. getValue returns this array itself, so changes to it alter
    // the stored value.
    @XmlElement(name = "Value")
    protected byte[] value;
    // The attribute is marked required for XML, yet this plain String field stays null if the
    // attribute is missing.
    @XmlAttribute(name = "mime", required = true)
    protected String mime;

    /**
     * Gets the value of the value property.
     * 
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(byte[] value) {
        this.value = value;
    }

    /**
     * Gets the value of the mime property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMime() {
    	// This check runs on read as well as in setMime, because FIELD access lets JAXB fill mime
    	// directly without going through the setter.
    	JsonObjectAssertions.assertString( mime, "mime");
        return mime;
    }

    /**
     * Sets the value of the mime property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setMime(String value) {
        JsonObjectAssertions.assertString( value, "mime");
        this.mime = value;
    }

}
