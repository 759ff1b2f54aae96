package com.lemon.house.manager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ConfiguredWebView extends WebView {
	
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(
				WebView view, String url) {
			view.a(url);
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

	private void initSettings() {
		WebSettings webSettings = getSettings();
		webSettings.f(true);
		webSettings.j(true);
		webSettings.c(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.a(true);
		webSettings.b(true);
		webSettings.d(true);
		webSettings.e(true);
		webSettings.g(true);
		webSettings.h(true);
		webSettings.i(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.a(2);
	}
}
