package com.belratix.base;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * JSON through Jackson. Parsed objects go through ModelObjectManager, so objects with a known
 * "type" become model objects and the rest StormHashMap / ArrayList / Integer, Long or Float.
 */
public class JsonParserJackson {
    private static JsonParserJackson instance;

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonFactory factory = mapper.getFactory();

    public static synchronized JsonParserJackson instance() {
        if (instance == null) {
            instance = new JsonParserJackson();
        }
        return instance;
    }

    protected JsonParserJackson() {
        factory.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
    }

    /** The object the text holds, or null when it is not a JSON object. */
    public StormHashMap parse(String json) throws IOException {
        return toStormHashMap(mapper.readValue(json, Object.class));
    }

    public StormHashMap parse(InputStream in) throws IOException {
        return toStormHashMap(mapper.readValue(in, Object.class));
    }

    @SuppressWarnings("unchecked")
    private StormHashMap toStormHashMap(Object value) {
        if (!(value instanceof Map)) {
            return null;
        }
        return new ModelObjectManager().parseHashMap(new JSONObject((Map<String, Object>) value));
    }

    /**
     * Writes to out a JSON object holding only the listed keys of the object json[rootKey],
     * streaming, so the big system data is never held twice.
     */
    public void writeGameDataFields(String json, OutputStream out, String rootKey, String[] keys) throws IOException {
        Set<String> wanted = new HashSet<String>(Arrays.asList(keys));
        try (JsonParser parser = factory.createParser(json);
             JsonGenerator generator = factory.createGenerator(out)) {
            if (parser.nextToken() != JsonToken.START_OBJECT || !moveToField(parser, rootKey)
                    || parser.nextToken() != JsonToken.START_OBJECT) {
                throw new IOException("no object \"" + rootKey + "\" in the data");
            }
            generator.writeStartObject();
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.currentName();
                parser.nextToken();
                if (wanted.contains(name)) {
                    generator.writeFieldName(name);
                    generator.copyCurrentStructure(parser);
                } else {
                    parser.skipChildren();
                }
            }
            generator.writeEndObject();
        }
    }

    private boolean moveToField(JsonParser parser, String key) throws IOException {
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.currentName();
            if (name.equals(key)) {
                return true;
            }
            parser.nextToken();
            parser.skipChildren();
        }
        return false;
    }
}
