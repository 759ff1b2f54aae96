/*
 * Contract for turning an HTTP response stream into a result object.
 */
package com.lemon.house.manager.http;

import java.io.InputStream;

public interface IParser {
    Object parse(InputStream in);
}
