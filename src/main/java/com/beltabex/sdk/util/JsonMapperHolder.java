/*
 * Shares one Jackson ObjectMapper, created at class load, among all the requesters' JSON parsing.
 */
package com.beltabex.sdk.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonMapperHolder {
    private final static JsonMapperHolder INSTANCE = new JsonMapperHolder();

    private final ObjectMapper mapper = new ObjectMapper();

    public static ObjectMapper getMapper() {
        return INSTANCE.mapper;
    }
}
