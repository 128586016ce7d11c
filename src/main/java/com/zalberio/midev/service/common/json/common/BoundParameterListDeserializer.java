package com.zalberio.midev.service.common.json.common;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;
import com.zalberio.midev.persistence.json.jackson.ObjectReaderDoer;
import com.zalberio.midev.service.common.json.feature.v1.BoundParameter;
import com.zalberio.midev.service.common.json.feature.v1.BoundParameterList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//@formatter:off
/**
 * A {@link JsonDeserializer} implementation suitable for use by Jackson.
 * 
 *  It is used to deserialize instances of {@link BoundParameterList} from 
 * JSON formatted {@link String} or file.
 *<p>
 * For example:
 * <pre>
 * ObjectMapper mapper = new ObjectMapper();
 * SimpleModule module = new SimpleModule();
 * module.addDeserializer(BoundParameterList.class, new BoundParameterListDeserializer());
 * mapper.registerModule(module);
 * String  boundParameterListJson = "{\r\n" +
 *       			"	\"parameters\" : [\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param1\",\r\n" +
 *       			"			\"valueType\": \"boolean\",\r\n" +
 *       			"			\"value\": true\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param2\",\r\n" +
 *       			"			\"valueType\": \"byte\",\r\n" +
 *       			"			\"value\": 7\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param3\",\r\n" +
 *       			"			\"valueType\": \"datetime\",\r\n" +
 *       			"			\"value\": \"2017-01-17T15:13:28.000+08:00\"\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param4\",\r\n" +
 *       			"			\"valueType\": \"double\",\r\n" +
 *       			"			\"value\": [\r\n" +
 *       			"				22.3,\r\n" +
 *       			"				4444.9\r\n" +
 *       			"			]\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param5\",\r\n" +
 *       			"			\"valueType\": \"float\",\r\n" +
 *       			"			\"value\": 345.6\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param6\",\r\n" +
 *       			"			\"valueType\": \"integer\",\r\n" +
 *       			"			\"value\": [\r\n" +
 *       			"				2,\r\n" +
 *       			"				-3\r\n" +
 *       			"			]\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param7\",\r\n" +
 *       			"			\"valueType\": \"long\",\r\n" +
 *       			"			\"value\": 345\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param8\",\r\n" +
 *       			"			\"valueType\": \"short\",\r\n" +
 *       			"			\"value\": 8\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param9\",\r\n" +
 *       			"			\"valueType\": \"string\",\r\n" +
 *       			"			\"value\": \"Static String\"\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param10\",\r\n" +
 *       			"			\"valueType\": \"time\",\r\n" +
 *       			"			\"value\": \"10:33:28.000+08:00\"\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"param11\",\r\n" +
 *       			"			\"valueType\": \"timespan\",\r\n" +
 *       			"			\"value\": \"1000\"\r\n" +
 *       			"		},\r\n" +
 *       			"		{\r\n" +
 *       			"			\"name\": \"PAYES_PAYES\",\r\n" +
 *       			"			\"description\": \"Payes Ids\",\r\n" +
 *       			"			\"value\": [\"0\", \"01\", \"11\", \"12\", \"93\"]\r\n" +
 *       			"		}\r\n" +
 *       			"	]\r\n }";
 * BoundParameterList boundParameterList = mapper.readValue(boundParameterListJson, BoundParameterList.class);
 * </pre>
 * 
 */
//@formatter:on
public final class BoundParameterListDeserializer extends JsonDeserializer<BoundParameterList> {

    /**
     * Elements are decoded through a reader built from this class's own mapper rather than the
     * caller's codec.
     */
    private static final ObjectMapper OBJECT_MAPPER = ObjectMapperFactory.create();

    private static final ObjectReader OBJECT_READER = OBJECT_MAPPER.readerFor(BoundParameter.class);

    private static final ObjectReaderDoer<BoundParameter> OBJECT_READER_DOER = new ObjectReaderDoer<>(OBJECT_READER);

    static {
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BoundParameterList deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

        // A null parser yields a null list instead of an exception.
        if (jp == null) {
            return null;
        }

        ObjectCodec oc = jp.getCodec();
        JsonNode parametersNode = oc.readTree(jp); 

        // Two shapes are accepted: a wrapper object {"parameters": [...]} or a bare array [...].
        // Any other root, including an object without "parameters", fails the array check below.
        if (parametersNode.get("parameters") != null) {
            parametersNode = parametersNode.get("parameters");
        }
        
        if (!parametersNode.isArray()) {
            throw new IllegalStateException("Invalid JSON parameters node");
        }

        List<BoundParameter> boundParameters = new ArrayList<BoundParameter>();

        BoundParameter boundParameter;

        // Each element is turned back into text and parsed on its own. Array order is kept, and
        // parameters with duplicate names are added as separate entries.
        for (JsonNode parameter : parametersNode) {
            boundParameter = OBJECT_READER_DOER.readValue(parameter.toString());
            boundParameters.add(boundParameter);
        }

        return new BoundParameterList(boundParameters);
    }

}
