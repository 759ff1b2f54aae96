// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk, tbssdk). The real core loader
// contacts outside hosts when it starts; this one loads no X5 core: every WebView is the
// system android.webkit.WebView, and the callback is told so at once.
// Only the members the app calls are here.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished(boolean isX5Core);
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		if (callback != null) {
			callback.onCoreInitFinished();
			callback.onViewInitFinished(false);
		}
	}
}
