/*
 * Builds Jackson object mappers that carry XMLGregorianCalendar values as strings. They write the
 * calendar's text form and parse it back through DatatypeFactory.
 */
package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.IOException;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Creates the object mappers of the SDK's JSON persistence.
 */
public final class ObjectMapperFactory {

    private ObjectMapperFactory() {
    }

    /**
     * @return a new mapper that reads and writes XMLGregorianCalendar values in their lexical XML form, such as
     *         "2017-01-17" or "10:33:28.000+08:00"
     */
    public static ObjectMapper create() {
        // Each call returns a new mapper, so settings on one do not reach the others.
        // ToStringSerializer writes toString(), which for XMLGregorianCalendar is its lexical XML
        // form.
        return new ObjectMapper().registerModule(new SimpleModule()
                .addSerializer(XMLGregorianCalendar.class, ToStringSerializer.instance)
                .addDeserializer(XMLGregorianCalendar.class, new XmlCalendarDeserializer()));
    }

    /**
     * FromStringDeserializer reads the JSON string token and hands its text to _deserialize.
     */
    private static final class XmlCalendarDeserializer extends FromStringDeserializer<XMLGregorianCalendar> {

        XmlCalendarDeserializer() {
            super(XMLGregorianCalendar.class);
        }

        @Override
        protected XMLGregorianCalendar _deserialize(String value, DeserializationContext ctxt) throws IOException {
            try {
                // A new DatatypeFactory is made for each value. A string that is not a valid
                // lexical form makes newXMLGregorianCalendar throw IllegalArgumentException.
                return DatatypeFactory.newInstance().newXMLGregorianCalendar(value);
            }
            catch (DatatypeConfigurationException e) {
                // This wraps the factory failure in IOException, the only checked exception that
                // _deserialize may throw.
                throw new IOException(e);
            }
        }
    }
}
