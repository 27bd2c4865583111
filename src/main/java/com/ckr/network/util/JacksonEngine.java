/*
 * Converts between JSON and objects with one mapper, which the Retrofit converter also uses, so
 * stored JSON and network bodies parse the same way.
 */
package com.ckr.network.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON through one shared Jackson mapper that ignores unknown properties. Every method gives
 * null for a null or unreadable input.
 */
public final class JacksonEngine {

    /**
     * Unknown fields are skipped, so a server that adds a field does not fail the parse.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JacksonEngine() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : MAPPER.readValue(json, type);
        } catch (IOException e) {
            // IOException covers Jackson's parse and mapping errors, which become null here.
            return null;
        }
    }

    /**
     * A TypeReference keeps generic arguments, such as ApiResult<LoginResult>, that a Class
     * literal loses.
     */
    public static <T> T fromJson(String json, TypeReference<T> type) {
        try {
            return json == null ? null : MAPPER.readValue(json, type);
        } catch (IOException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            return null;
        }
    }
}
