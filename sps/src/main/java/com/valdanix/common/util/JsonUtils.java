/*
 * Turns objects into JSON text through one shared Jackson mapper.
 */
package com.valdanix.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The object as JSON text.
     */
    public static String pojo2Json(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // Wraps the checked Jackson error in an unchecked one so callers need not declare it.
            throw new IllegalArgumentException(e);
        }
    }
}
