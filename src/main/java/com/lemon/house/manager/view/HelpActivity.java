/*
 * Shows a help page in a WebView, picking the page from the "type" extra: 1 selects dingdan, and
 * any other value, including a missing extra, selects fangtai. The base address comes from the
 * kypt.help system property, with a built-in fallback. Links stay in the same WebView, and a
 * progress dialog covers each page load.
 */
package com.lemon.house.manager.view;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.http.CustomProgressDialog;

public class HelpActivity extends BaseActivity {
	// the help site's address is a setting (system property kypt.help), the placeholder host by default
	private String url = System.getProperty("kypt.help", "http://www.help-site.example/One2One") + "/help/help.html?type=dingdan";
	private WebView webView;
	public CustomProgressDialog loadingDialog;
	public int pageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_web);
		KyptApplication.getInstance().addActivity(this);
		setTitleBar("使用帮助");
		// This always replaces the field's initial value, so only the type extra decides which
		// page loads.
		pageType = getIntent().getIntExtra("type", 0);
		if(pageType==1){
			url = System.getProperty("kypt.help", "http://www.help-site.example/One2One") + "/help/help.html?type=dingdan";
		}else{
			url = System.getProperty("kypt.help", "http://www.help-site.example/One2One") + "/help/help.html?type=fangtai";
		}
		bindViews();
		initListeners();
		setupWebView();
	}

	private void bindViews() {
		webView = (WebView) findViewById(R.id.content);
	}

	private void initListeners() {

	}

	private void setupWebView() {
		// Before KitKat, images are held back until the first page finishes, and onPageFinished
		// then switches automatic loading on. From KitKat on, images load with the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The dialog is created on the first page start and reused afterwards. It is shown
				// again only when it is not already visible, and each finished load dismisses it.
				try {
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					} else if (loadingDialog == null) {
						loadingDialog = new CustomProgressDialog(
								HelpActivity.this, "");

						loadingDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
	}
}
