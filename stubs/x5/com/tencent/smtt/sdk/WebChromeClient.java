// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk, tbssdk): JavaScript dialogs of
// a WebView, called by the system android.webkit.WebView the stand-in WebView holds. Returning
// false lets the system show its own dialog.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return false;
	}
}
