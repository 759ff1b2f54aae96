// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by Maven Central). There
// is no push service here: registration keeps the ids and never completes, so no register
// result arrives. Messages reach the app as broadcasts to its PushMessageReceiver (see there).
// Only the members the app calls are here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	private static String appId;
	private static String appKey;

	/**
	 * Context is ignored, unlike the real SDK's registerPush.
	 */
	public static void registerPush(Context context, String id, String key) {
		appId = id;
		appKey = key;
	}
}
