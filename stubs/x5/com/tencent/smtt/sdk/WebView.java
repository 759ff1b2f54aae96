// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk, tbssdk): a FrameLayout that
// holds a system android.webkit.WebView (the X5 core is never loaded, see QbSdk) and hands every
// call on to it. Only the members the app calls are here.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

	private final android.webkit.WebView systemWebView;
	private WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		systemWebView = new android.webkit.WebView(context);
		addView(systemWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getView() {
		return systemWebView;
	}

	public WebSettings getSettings() {
		if (settings == null) {
			settings = new WebSettings(systemWebView.getSettings());
		}
		return settings;
	}

	public void loadUrl(String url) {
		systemWebView.loadUrl(url);
	}

	public void destroy() {
		systemWebView.destroy();
	}

	public void setWebViewClient(final WebViewClient client) {
		if (client == null) {
			systemWebView.setWebViewClient(null);
			return;
		}
		// Only these three page events reach the client; the real X5 WebView also passes on
		// others, such as loading errors.
		systemWebView.setWebViewClient(new android.webkit.WebViewClient() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		if (client == null) {
			systemWebView.setWebChromeClient(null);
			return;
		}
		// Only alert and confirm dialogs reach the client; the real X5 WebView also passes on
		// prompts, page progress and titles.
		systemWebView.setWebChromeClient(new android.webkit.WebChromeClient() {

			@Override
			public boolean onJsAlert(android.webkit.WebView view, String url, String message,
					android.webkit.JsResult result) {
				return client.onJsAlert(WebView.this, url, message, wrap(result));
			}

			@Override
			public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
					android.webkit.JsResult result) {
				return client.onJsConfirm(WebView.this, url, message, wrap(result));
			}
		});
	}

	private static com.tencent.smtt.export.external.interfaces.JsResult wrap(
			final android.webkit.JsResult result) {
		return new com.tencent.smtt.export.external.interfaces.JsResult() {

			@Override
			public void cancel() {
				result.cancel();
			}

			@Override
			public void confirm() {
				result.confirm();
			}
		};
	}
}
