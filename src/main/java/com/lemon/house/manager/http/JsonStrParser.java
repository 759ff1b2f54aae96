/*
 * Returns the response body string unchanged, after BaseParser has read the stream into it.
 */
package com.lemon.house.manager.http;

public class JsonStrParser extends BaseParser {

    @Override
    public Object parse(String response) {
        return response;
    }
}
