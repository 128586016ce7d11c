/*
 * Turns one JSON object with a required "name" and "value", an optional "description" and an
 * optional type hint into a BoundParameter holding a typed AttributeValue. deserialize reads the
 * object as a tree and resolves a type name. It takes the name from the "valueType" or "type" hint
 * through the MAPPINGS table, or else infers it from the value node with
 * getAttributeTypeFromJsonNode. It then switches on that name to build a single value, or a
 * ListAttributeValue for arrays. A JSON null value becomes an empty value object from createNull,
 * date and time text goes through CalendarUtils, and object values go to the shared style or
 * geometry readers.
 */
package com.zalberio.midev.service.common.json.common;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.zalberio.midev.persistence.json.jackson.geometry.AbstractGeometry;
import com.zalberio.midev.persistence.json.jackson.geometry.AbstractGeometryReader;
import com.zalberio.midev.persistence.json.jackson.geometry.CrsDeserializer;
import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.persistence.json.jackson.style.StyleReader;
import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import com.zalberio.midev.service.common.json.GeoJsonObject;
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
import com.zalberio.midev.service.common.json.mapping.style.v1.Style;
import com.zalberio.midev.service.common.json.serializer.v1.GeoJsonObjectDeserializer;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.xml.XmlConvert;

import java.io.IOException;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

//@formatter:off
/**
 * A {@link JsonDeserializer} implementation suitable for use by Jackson.
 * 
 * It is used to deserialize instances of {@link BoundParameter} from 
 * JSON formatted {@link String} or file.
 *<p>
 * For example:
 * <pre>
 * ObjectMapper mapper = new ObjectMapper();
 * SimpleModule module = new SimpleModule();
 * module.addDeserializer(BoundParameter.class, new BoundParameterDeserializerJson());
 * mapper.registerModule(module);
 * String boundParameterJson = "{\r\n"
 *                			+ "    \"name\": \"PAYES_PAYES\",\r\n"
 *                			+ "    \"description\": \"Payes Ids\",\r\n"
 *                			+ "    \"value\": [\"0\", \"01\", \"11\", \"12\", \"93\"]\r\n"
 *                			+ "}";
 * BoundParameter boundParameter = mapper.readValue(boundParameterJson, BoundParameter.class);
 * </pre>
 * 
 */
//@formatter:on
public final class BoundParameterDeserializerJson extends JsonDeserializer<BoundParameter> {

    /**
     * One reader instance of each kind is held statically, so every deserialize call on every
     * instance of this class uses the same two objects.
     */
    private static final AbstractGeometryReader ABSTRACT_GEOMETRY_READER = new AbstractGeometryReader();
    private static final StyleReader STYLE_READER = new StyleReader();

    /**
     * Maps the short type names accepted in "valueType" to the internal type names used by the
     * switch and by createNull; being case-insensitive, "DateTime" and "DATETIME" both find
     * "DateTimeType".
     */
    private static final CaseInsensitiveMap<String, String> MAPPINGS = new CaseInsensitiveMap<>();

    static {
        // Only these short names are keys, so a hint such as "IntegerType" finds nothing here and
        // the type is then inferred from the value itself.
        MAPPINGS.put("boolean", "BooleanType");
        MAPPINGS.put("byte", "ByteType");
        MAPPINGS.put("date", "DateType");
        MAPPINGS.put("datetime", "DateTimeType");
        MAPPINGS.put("double", "DoubleType");
        MAPPINGS.put("float", "FloatType");
        MAPPINGS.put("integer", "IntegerType");
        MAPPINGS.put("long", "LongType");
        MAPPINGS.put("short", "ShortType");
        MAPPINGS.put("string", "StringType");
        MAPPINGS.put("time", "TimeType");
        MAPPINGS.put("timespan", "TimeSpanType");
        MAPPINGS.put("geometry", "GeometryType");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BoundParameter deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

        // readTree consumes the whole parameter object at once, so every later lookup works on the
        // in-memory tree rather than on parser tokens.
        ObjectCodec oc = jp.getCodec();
        JsonNode node = oc.readTree(jp);   

        // The "name" key must exist; "description" may be absent and then stays null in the
        // result.
        if (node.get("name") == null) {
            throw new IllegalStateException("parameter \"name\" must be specified");
        }
        String name = node.get("name").asText();
        
        String description = null;
        JsonNode descriptionNode = node.get("description");
        
        if (descriptionNode != null) {
            description = node.get("description").asText();
        }

        // The "value" key itself is mandatory, but its content may be JSON null, which is handled
        // separately below.
        JsonNode valueNode = node.get("value");

        if (valueNode == null) {
            throw new IllegalStateException("parameter \"value\" must be specified");
        }
        
        String valueType = null;
        
        // "valueType" takes precedence; "type" is read only when "valueType" is absent.
        JsonNode valueTypeNode = node.get("valueType");
        
        if (valueTypeNode == null) {
            valueTypeNode = node.get("type");
        }
        
        if (valueTypeNode != null) {
            valueType = valueTypeNode.asText();
        }
        
        String attributeType = null;
        
        if (valueType != null) {
            // An unrecognised hint such as "foo" yields null here rather than an error, so the
            // code falls back to inference from the value node.
            attributeType = MAPPINGS.get(valueType);
        }
        
        AttributeValue attrValue = null;

        // Inference runs whenever the hint is missing or unknown; for example a value of 7 with no
        // hint resolves to "IntegerType", and ["a","b"] resolves to "StringType".
        if (attributeType == null) {
            attributeType = getAttributeTypeFromJsonNode(valueNode);
        }
        
        StringValue stringValue;

        // A null value cannot be inferred, because a JSON null node yields no type from
        // getAttributeTypeFromJsonNode, so createNull succeeds only when a recognised "valueType"
        // or "type" was given.
        if (valueNode.isNull()) {      
            attrValue = createNull(attributeType);
        } else {
            // Reached for a non-null value whose type could not be resolved, for example an empty
            // array with no hint, since an array with no elements infers to null.
            if (attributeType == null) {
                throw new IllegalStateException("parameter \"valueType\" unknown");
            }

            switch(attributeType) {

            case "StringType":
                // An array produces a ListAttributeValue with one StringValue per element, each
                // taken with asText, so [1, 2] under a "string" hint becomes the strings "1" and
                // "2".
                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    
                    for (JsonNode elementNode : valueNode) {
                        stringValue = new StringValue();
                        stringValue.setValue(elementNode.asText());
                        ((ListAttributeValue) attrValue).getAttributeValue().add(stringValue);        
                    }
                } else {
                    attrValue = new StringValue();
                    ((StringValue)attrValue).setValue(valueNode.asText());
                }
                break;
            case "BooleanType":
                // Boolean, TimeSpan and Geometry values have no list form; only Boolean rejects an
                // array explicitly.
                if (valueNode.isArray()) {
                    throw new IllegalStateException("No list support for boolean value.");
                }

                attrValue = new BooleanValue();
                ((BooleanValue)attrValue).setValue(valueNode.asBoolean());
                break;

            case "IntegerType":
                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    IntValue intValue;
                    for (JsonNode elementNode : valueNode) {
                        intValue = new IntValue();
                        intValue.setValue(elementNode.intValue());
                        ((ListAttributeValue) attrValue).getAttributeValue().add(intValue);        
                    }
                } else {
                    attrValue = new IntValue();
                    ((IntValue)attrValue).setValue(valueNode.intValue());
                }
                break;

            case "ByteType":
                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    ByteValue byteValue;
                    for (JsonNode elementNode : valueNode) {
                        byteValue = new ByteValue();
                        // The int is narrowed to a byte, so values outside -128 to 127 wrap
                        // around; 300, for instance, is stored as 44.
                        byteValue.setValue((byte) elementNode.intValue());
                        ((ListAttributeValue) attrValue).getAttributeValue().add(byteValue);        
                    }
                } else {
                    attrValue = new ByteValue();
                    ((ByteValue)attrValue).setValue((byte) valueNode.intValue());
                }
                break;

            case "LongType":
                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    LongValue longValue;
                    for (JsonNode elementNode : valueNode) {
                        longValue = new LongValue();
                        longValue.setValue(elementNode.longValue());
                        ((ListAttributeValue) attrValue).getAttributeValue().add(longValue);        
                    }
                } else {
                    attrValue = new LongValue();
                    ((LongValue)attrValue).setValue(valueNode.longValue());
                }
                
                break;

            case "ShortType":
                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    ShortValue shortValue;
                    for (JsonNode elementNode : valueNode) {
                        shortValue = new ShortValue();
                        shortValue.setValue(elementNode.shortValue());
                        ((ListAttributeValue) attrValue).getAttributeValue().add(shortValue);        
                    }
                } else {
                    attrValue = new ShortValue();
                    ((ShortValue)attrValue).setValue(valueNode.shortValue());
                }
                break;

            case "DoubleType":
                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    DoubleValue doubleValue;
                    for (JsonNode elementNode : valueNode) {
                        doubleValue = new DoubleValue();
                        doubleValue.setValue(elementNode.doubleValue());
                        ((ListAttributeValue) attrValue).getAttributeValue().add(doubleValue);        
                    }
                } else {
                    attrValue = new DoubleValue();
                    ((DoubleValue)attrValue).setValue(valueNode.doubleValue());
                }
                break;

            case "FloatType":
                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    FloatValue floatValue;
                    for (JsonNode elementNode : valueNode) {
                        floatValue = new FloatValue();
                        floatValue.setValue(elementNode.floatValue());                      
                        ((ListAttributeValue) attrValue).getAttributeValue().add(floatValue);        
                    }
                } else {
                    attrValue = new FloatValue();
                    ((FloatValue)attrValue).setValue(valueNode.floatValue());
                }
                break;
                
            case "DateType":
                
                MIDate miDate;
                
                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    DateValue dateValue;
                    for (JsonNode elementNode : valueNode) {
                        dateValue = new DateValue();
                        // Each element's text is parsed into an MIDate and then turned into a
                        // date-only XMLGregorianCalendar with no timezone by CalendarUtils.
                        miDate = XmlConvert.parseDate(elementNode.asText()); 
                        dateValue.setValue(CalendarUtils.getXmlGregorianCalendar(miDate));                    
                        ((ListAttributeValue) attrValue).getAttributeValue().add(dateValue);        
                    }  
                } else {
                    attrValue = new DateValue();
                    miDate = XmlConvert.parseDate(valueNode.asText()); 
                    ((DateValue)attrValue).setValue(CalendarUtils.getXmlGregorianCalendar(miDate));                    
                }
                
                break;
                
            case "TimeType":
                
                MITime miTime;
                
                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    TimeValue timeValue;
                    for (JsonNode elementNode : valueNode) {
                        timeValue = new TimeValue();
                        // Time text is read as ISO 8601; CalendarUtils keeps the hour, minute,
                        // whole seconds and offset, and adds the fractional seconds rounded to the
                        // millisecond.
                        miTime = MITime.fromISO8601FormattedString(elementNode.asText()); 
                        timeValue.setValue(CalendarUtils.getXmlGregorianCalendar(miTime));                    
                        ((ListAttributeValue) attrValue).getAttributeValue().add(timeValue);        
                    }   
                } else {
                    attrValue = new TimeValue();
                    miTime = MITime.fromISO8601FormattedString(valueNode.asText()); 
                    ((TimeValue)attrValue).setValue(CalendarUtils.getXmlGregorianCalendar(miTime));                    
                }
                
                break;
            case "TimeSpanType":

                attrValue = new TimeSpanValue();
                ((TimeSpanValue)attrValue).setValue(valueNode.asLong());
                break;

            case "DateTimeType":

                MIDateTime miDateTime;

                if (valueNode.isArray()) {
                    attrValue = new ListAttributeValue();
                    DateTimeValue dateTimeValue;
                    for (JsonNode elementNode : valueNode) {
                        dateTimeValue = new DateTimeValue();
                        // Each element is parsed as an ISO 8601 date-time such as
                        // "2017-01-17T15:13:28.000+08:00", and CalendarUtils carries its offset
                        // into the calendar.
                        miDateTime = MIDateTime.fromISO8601FormattedString(elementNode.asText());
                        dateTimeValue.setValue(CalendarUtils.getXmlGregorianCalendar(miDateTime));
                        ((ListAttributeValue) attrValue).getAttributeValue().add(dateTimeValue);
                    }
                } else {
                    attrValue = new DateTimeValue();
                    miDateTime = MIDateTime.fromISO8601FormattedString(valueNode.asText());
                    ((DateTimeValue)attrValue).setValue(CalendarUtils.getXmlGregorianCalendar(miDateTime));
                }

                break;

            case "GeometryType":

                // The object is first parsed generically only to learn its kind; the matching
                // reader then parses the same JSON text again to build the stored value.
                GeoJsonObject obj = GeoJsonObjectDeserializer.deserializeGeoJsonObject(valueNode.toString());
                if (obj instanceof Style) {
                    attrValue = new StyleValue();
                    AbstractStyle abstractStyle = STYLE_READER.deserialize(valueNode.toString());
                    ((StyleValue)attrValue).setValue(abstractStyle);
                } else if (obj instanceof GeometryObject) {
                    attrValue = new GeometryValue();
                    AbstractGeometry geometry = ABSTRACT_GEOMETRY_READER.read(valueNode.toString());
                    // A geometry gets "epsg:4326" by default; the crs key is looked up on the
                    // parameter object, a sibling of "value", not inside the geometry itself.
                    String crsString = "epsg:4326";
                    geometry.setCrs(crsString);

                    JsonNode crsNode = node.get("crs");
                    if (crsNode != null) {
                        CrsDeserializer crsDeserializer = new CrsDeserializer();
                        // The crs node is re-serialised and read through a fresh parser so that
                        // CrsDeserializer can turn it into the CRS string that replaces the
                        // default.
                        JsonParser jsonParser = new JsonFactory().createParser(crsNode.toString());
                        crsString = crsDeserializer.deserialize(jsonParser, ctxt);
                        geometry.setCrs(crsString);
                    }
                    ((GeometryValue)attrValue).setGeometry(geometry);
                } else if (obj instanceof AttributeValue) {
                    // An object that the generic parser already returns as an AttributeValue is
                    // stored as is; an object of any other kind leaves attrValue null.
                    attrValue = (AttributeValue) obj;
                }
                break;

            default:
                throw new IllegalStateException("Unexpected valueType: " + valueType);
            }
        }

        // The BoundParameter takes the resolved name, the possibly null description and the built
        // value.
        return new BoundParameter(name, description, attrValue);
    }

    /**
     * Infers an internal type name from the JSON node kind: booleans, strings, numbers and arrays
     * are inspected, any object counts as geometry, and every other kind, including JSON null,
     * gives null.
     */
    private String getAttributeTypeFromJsonNode(JsonNode valueNode) {

        String attributeType = null;

        String elementType;

        String arrayType;

        switch (valueNode.getNodeType()) {
        
        case BOOLEAN:
            attributeType = MAPPINGS.get("boolean");
            break;
            
        case STRING:
            attributeType = MAPPINGS.get("string");
            break;

        case NUMBER:  
            // The checks run in this order, so 7 maps to IntegerType, 22.3 to DoubleType and
            // 3000000000 to LongType; a big integer maps to DoubleType, and a number node matching
            // none of the checks leaves null.
            if (valueNode.isInt()) {
                attributeType = MAPPINGS.get("integer");
            } else if (valueNode.isDouble()) {
                attributeType = MAPPINGS.get("double");
            } else if (valueNode.isLong()) {
                attributeType = MAPPINGS.get("long");
            } else if (valueNode.isFloat()) {
                attributeType = MAPPINGS.get("float");
            } else if (valueNode.isShort()) {
                attributeType = MAPPINGS.get("short");
            } else if (valueNode.isBigInteger()) {
                attributeType = MAPPINGS.get("double");
            }      
            break;

        case ARRAY:
            arrayType = null;
            // Each element's type is inferred recursively and must equal the first element's type,
            // so [2, -3] gives IntegerType while [2, 22.3] throws; an empty array leaves null.
            for (JsonNode jsonNode : valueNode) {
                elementType = getAttributeTypeFromJsonNode(jsonNode);    
                if (arrayType == null) {
                    arrayType = elementType;
                } else {
                    if (!arrayType.equals(elementType)) {
                        // The message ends with the text of the element that did not match, for
                        // example "22.3".
                        throw new IllegalStateException("value array contains multiple types. " + jsonNode.asText());
                    }
                }
            }
            attributeType = arrayType;
            break;

        case OBJECT:
            attributeType = MAPPINGS.get("geometry");
            break;
            
        default:
            break;
        }

        return attributeType;

    }

    /**
     * Builds an empty value object for a JSON null, matching the type name case-insensitively;
     * callers in this package may pass either the internal names or null.
     */
    static AttributeValue createNull(String type) {
     
        // Each branch returns a freshly constructed value with no content set; the list form is
        // never produced here, so a null value is always a single value.
        if ("BooleanType".equalsIgnoreCase(type)) {
            
            return new BooleanValue();
            
        } else if ("ByteType".equalsIgnoreCase(type)) {
            
            return new ByteValue();
            
        } else if ("DateType".equalsIgnoreCase(type)) {
            
            return new DateValue();
            
        } else if ("TimeType".equalsIgnoreCase(type)) {
            
            return new TimeValue();
            
        } else if ("DateTimeType".equalsIgnoreCase(type)) {
            
            return new DateTimeValue();
            
        } else if ("TimeSpanType".equalsIgnoreCase(type)) {
            
            return new TimeSpanValue();
            
        } else if ("DoubleType".equalsIgnoreCase(type)) {
            
            return new DoubleValue();
            
        } else if ("FloatType".equalsIgnoreCase(type)) {
            
            return new FloatValue();
            
        } else if ("ShortType".equalsIgnoreCase(type)) {
            
            return new ShortValue();
            
        } else if ("IntegerType".equalsIgnoreCase(type)) {
            
            return new IntValue();
            
        } else if ("LongType".equalsIgnoreCase(type)) {
            
            return new LongValue();

        } else if ("StringType".equalsIgnoreCase(type)) {
            
            return new StringValue();
            
        } else if ("GeometryType".equalsIgnoreCase(type)) {
            
            return new GeometryValue();
            
        } else if (StringUtils.isEmpty(type)) {
            
            throw new IllegalArgumentException("Unable to create null value without valueType.");
            
        } else {
            
            // Reached for any non-empty name outside the thirteen internal type names above.
            throw new IllegalArgumentException("Unable to create null value for valueType: " + type);
            
        }
    }
}
