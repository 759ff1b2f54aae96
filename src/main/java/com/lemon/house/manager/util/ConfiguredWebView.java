/*
 * WebView subclass for the com.tencent.smtt.sdk engine that, when inflated from layout XML, routes
 * every link into itself and applies a fixed set of settings. Only the two-argument constructor
 * exists, so creating one in code requires an AttributeSet argument.
 */
package com.lemon.house.manager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ConfiguredWebView extends WebView {
	
	/**
	 * Loads every requested URL in this same view and returns true to tell the engine the
	 * navigation was handled, so links stay in this view rather than opening an external browser.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(
				WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	public ConfiguredWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(webViewClient);
		initSettings();
		getView().setClickable(true);

	}

	/**
	 * Enables JavaScript, DOM storage, file access, zoom, geolocation and multiple windows.
	 * LOAD_NO_CACHE makes each load go to the network, even though the app cache is switched on
	 * with a Long.MAX_VALUE size limit.
	 */
	private void initSettings() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
}
