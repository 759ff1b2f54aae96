/*
 * String-keyed argument bag for tasks. getStr returns the value's toString, so 5 becomes "5", or
 * null when absent.
 */
package com.lemon.house.manager.http;

import java.util.HashMap;
import java.util.Map;

public class TaskParam {

	public Map<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object o) {
		params.put(key, o);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public String getStr(String key) {
		return (params.get(key) == null ? null : params.get(key).toString());
	}
}
