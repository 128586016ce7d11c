/*
 * Checks how GeoJsonObjectDeserializer.deserializeBindParameters turns JSON lists of named
 * parameters into BoundParameter values. A valueType field picks the AttributeValue subclass;
 * without it, the shape of the JSON value decides. Samples are written with single quotes and
 * converted by json. The value helper wraps one value in a one-parameter list and returns what was
 * parsed. The tests also cover geometries with their crs, style values, round trips through
 * GeoJsonObjectSerializer, and inputs refused with InvalidJsonException.
 */
package com.zalberio.midev.service.common.json.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalberio.midev.service.common.json.InvalidJsonException;
import com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue;
import com.zalberio.midev.service.common.json.datatypes.v1.BooleanValue;
import com.zalberio.midev.service.common.json.datatypes.v1.ByteValue;
import com.zalberio.midev.service.common.json.datatypes.v1.DateTimeValue;
import com.zalberio.midev.service.common.json.datatypes.v1.DateValue;
import com.zalberio.midev.service.common.json.datatypes.v1.DoubleValue;
import com.zalberio.midev.service.common.json.datatypes.v1.FloatValue;
import com.zalberio.midev.service.common.json.datatypes.v1.GeometryValue;
import com.zalberio.midev.service.common.json.datatypes.v1.IntValue;
import com.zalberio.midev.service.common.json.datatypes.v1.ListAttributeValue;
import com.zalberio.midev.service.common.json.datatypes.v1.LongValue;
import com.zalberio.midev.service.common.json.datatypes.v1.ShortValue;
import com.zalberio.midev.service.common.json.datatypes.v1.StringValue;
import com.zalberio.midev.service.common.json.datatypes.v1.StyleValue;
import com.zalberio.midev.service.common.json.datatypes.v1.TimeSpanValue;
import com.zalberio.midev.service.common.json.datatypes.v1.TimeValue;
import com.zalberio.midev.service.common.json.feature.v1.BoundParameter;
import com.zalberio.midev.service.common.json.feature.v1.BoundParameterList;
import com.zalberio.midev.service.common.json.serializer.v1.GeoJsonObjectDeserializer;
import com.zalberio.midev.service.common.json.serializer.v1.GeoJsonObjectSerializer;

import java.util.List;

import org.junit.Test;

public class BoundParameterDeserializerJsonTest
{
    /**
     * Replaces every single quote, so no sample can contain an apostrophe inside a string.
     */
    private static String json(final String singleQuoted)
    {
        return singleQuoted.replace('\'', '"');
    }

    private static AttributeValue value(final String valueType, final String value)
    {
        // A null valueType leaves the field out entirely rather than writing null; value("long",
        // "345") builds [{"name":"p","valueType":"long","value":345}].
        final String type = valueType == null ? "" : "'valueType':'" + valueType + "',";
        // Only the first, and only, parameter's value is returned.
        return GeoJsonObjectDeserializer.deserializeBindParameters(json("[{'name':'p'," + type + "'value':" + value + "}]"))
                .getBoundParameter().get(0).getValue();
    }

    @Test
    public void readsTypedValues()
    {
        assertEquals("Static String", ((StringValue) value("string", "'Static String'")).getValue());
        assertEquals(Integer.valueOf(-3), ((IntValue) value("integer", "-3")).getValue());
        assertEquals(Long.valueOf(345), ((LongValue) value("long", "345")).getValue());
        assertEquals(Short.valueOf((short) 8), ((ShortValue) value("short", "8")).getValue());
        assertEquals(Byte.valueOf((byte) 7), ((ByteValue) value("byte", "7")).getValue());
        // A byte type with an array gives a ListAttributeValue whose elements are ByteValue; index
        // 1 holds 2.
        final ListAttributeValue bytes = (ListAttributeValue) value("byte", "[1,2]");
        assertEquals(Byte.valueOf((byte) 2), ((ByteValue) bytes.getAttributeValue().get(1)).getValue());
        assertEquals(22.3, ((DoubleValue) value("double", "22.3")).getValue(), 0);
        // The type name is accepted with a capital letter here.
        assertEquals(345.6f, ((FloatValue) value("Float", "345.6")).getValue(), 0);
        assertEquals(Boolean.TRUE, ((BooleanValue) value("boolean", "true")).isValue());
        assertEquals("2017-01-17", ((DateValue) value("date", "'2017-01-17'")).getValue().toXMLFormat());
        assertEquals("10:33:28.500+08:00", ((TimeValue) value("time", "'10:33:28.500+08:00'")).getValue().toXMLFormat());
        assertEquals("2017-01-17T15:13:28.000+08:00",
                ((DateTimeValue) value("datetime", "'2017-01-17T15:13:28.000+08:00'")).getValue().toXMLFormat());
        // A timespan given as the string '1000' comes back as the Long 1000.
        assertEquals(Long.valueOf(1000), ((TimeSpanValue) value("timespan", "'1000'")).getValue());

        // without a valueType, the JSON value's own type decides
        assertTrue(value(null, "5") instanceof IntValue);
        assertTrue(value(null, "5.5") instanceof DoubleValue);
        // 12345678901234567890 exceeds Long.MAX_VALUE (9223372036854775807), so it falls back to a
        // DoubleValue instead of failing.
        assertEquals(12345678901234567890.0, ((DoubleValue) value(null, "12345678901234567890")).getValue(), 0);
        // Quoted elements stay strings, so the leading zero in '01' survives.
        final ListAttributeValue list = (ListAttributeValue) value(null, "['0','01']");
        assertEquals("01", ((StringValue) list.getAttributeValue().get(1)).getValue());
        // With a known type, a JSON null yields an empty value of that type; the same null under
        // an unknown type is refused below.
        assertNull(((IntValue) value("integer", "null")).getValue());
    }

    @Test
    public void readsGeometriesWithTheirCrsAndStyles()
    {
        // The list may also arrive wrapped as {"parameters":[...]}. The crs given beside the value
        // is attached to the geometry, as the serialized form with epsg:3857 shows.
        final BoundParameter geometry = GeoJsonObjectDeserializer.deserializeBindParameters(json("{'parameters':[{'name':"
                + "'g','description':'a point','valueType':'geometry','value':{'type':'Point','coordinates':[1,2]},"
                + "'crs':{'type':'name','properties':{'name':'epsg:3857'}}}]}")).getBoundParameter().get(0);
        assertEquals("a point", geometry.getDescription());
        assertEquals(json("{'type':'Point','coordinates':[1,2],'crs':{'type':'name','properties':{'name':'epsg:3857'}}}"),
                GeoJsonObjectSerializer.serializeGeoJsonObject(((GeometryValue) geometry.getValue()).getGeometry()));
        // With no crs given, the geometry is written with epsg:4326.
        assertEquals(json("{'type':'Point','coordinates':[1,2],'crs':{'type':'name','properties':{'name':'epsg:4326'}}}"),
                GeoJsonObjectSerializer.serializeGeoJsonObject(
                        ((GeometryValue) value(null, "{'type':'Point','coordinates':[1,2]}")).getGeometry()));

        // An object whose type names a style becomes a StyleValue rather than a geometry.
        final StyleValue style = (StyleValue) value(null, "{'type':'MapBasicAreaStyle','MapBasicBrush':{'pattern':2}}");
        assertEquals("MapBasicAreaStyle", style.getValue().getType());
    }

    @Test
    public void readsBackWhatTheSerializerWrites()
    {
        // Mixes an inferred integer, a typed date list and an inferred geometry so the round trip
        // covers each path.
        final BoundParameterList list = GeoJsonObjectDeserializer.deserializeBindParameters(json("[{'name':'a','value':3},"
                + "{'name':'b','valueType':'date','value':['2017-01-17']},{'name':'c','value':{'type':'Point','coordinates':[1,2]}}]"));
        final String written = GeoJsonObjectSerializer.serialize(list);
        final List<BoundParameter> read = GeoJsonObjectDeserializer.deserializeBindParameters(written).getBoundParameter();
        assertEquals(3, read.size());
        assertEquals(Integer.valueOf(3), ((IntValue) read.get(0).getValue()).getValue());
        // Serializing what was read back gives the same string again, so the output is stable
        // after one round.
        assertEquals(written, GeoJsonObjectSerializer.serialize(GeoJsonObjectDeserializer.deserializeBindParameters(written)));
    }

    @Test
    public void refusesWhatItsCodeRefuses()
    {
        // Each sample must raise InvalidJsonException; the AssertionError from fail is not caught,
        // so a sample that is accepted fails the test.
        for (final String invalid : new String[] {
            "[{'value':1}]",                                       // no name
            "[{'name':'p'}]",                                      // no value
            "[{'name':'p','valueType':'unknown','value':null}]",   // no known valueType for a null
            "[{'name':'p','value':[1,'a']}]",                      // a list of several types
            "[{'name':'p','valueType':'boolean','value':[true]}]", // no boolean lists
            "{'parameters':{'name':'p'}}"})                        // not a list
        {
            try
            {
                GeoJsonObjectDeserializer.deserializeBindParameters(json(invalid));
                fail("accepted " + invalid);
            }
            catch (final InvalidJsonException expected)
            {
                // refused
            }
        }
    }
}
