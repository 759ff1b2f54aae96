// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk, tbssdk): the settings of a
// WebView, handed on to the android.webkit.WebSettings of the system WebView it holds.
// Only the members the app calls are here.
package com.tencent.smtt.sdk;

/**
 * Every setter passes its argument straight to the wrapped android.webkit.WebSettings, so the
 * system WebView applies each setting. The two enums map onto the platform enums by constant name,
 * and the cache-mode constants are the platform's own values.
 */
public class WebSettings {

	public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
	public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;
	public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;
	public static final int LOAD_CACHE_ONLY = android.webkit.WebSettings.LOAD_CACHE_ONLY;

	public enum LayoutAlgorithm {
		NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
	}

	public enum PluginState {
		ON, ON_DEMAND, OFF
	}

	private final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
		settings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	public void setAllowFileAccess(boolean allow) {
		settings.setAllowFileAccess(allow);
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
		settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
	}

	public void setSupportZoom(boolean support) {
		settings.setSupportZoom(support);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	public void setUseWideViewPort(boolean use) {
		settings.setUseWideViewPort(use);
	}

	public void setSupportMultipleWindows(boolean support) {
		settings.setSupportMultipleWindows(support);
	}

	public void setAppCacheEnabled(boolean flag) {
		settings.setAppCacheEnabled(flag);
	}

	public void setAppCacheMaxSize(long appCacheMaxSize) {
		settings.setAppCacheMaxSize(appCacheMaxSize);
	}

	public void setAppCachePath(String appCachePath) {
		settings.setAppCachePath(appCachePath);
	}

	public void setDomStorageEnabled(boolean flag) {
		settings.setDomStorageEnabled(flag);
	}

	public void setDatabasePath(String databasePath) {
		settings.setDatabasePath(databasePath);
	}

	public void setGeolocationEnabled(boolean flag) {
		settings.setGeolocationEnabled(flag);
	}

	public void setGeolocationDatabasePath(String databasePath) {
		settings.setGeolocationDatabasePath(databasePath);
	}

	public void setPluginState(PluginState state) {
		settings.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
	}

	public void setCacheMode(int mode) {
		settings.setCacheMode(mode);
	}
}
