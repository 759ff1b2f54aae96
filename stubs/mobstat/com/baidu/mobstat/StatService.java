// Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat, not served by Maven Central):
// it keeps the app key and sends no statistics. Only the members the app calls are here.
package com.baidu.mobstat;

public class StatService {

	private static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}
}
