/*
 * Opens a door-lock control page in a WebView from the com.tencent.smtt SDK. It posts the room id
 * and a lock description (guest phone, room number and a 30-minute time window) to the lock-update
 * endpoint, then loads the address the server returns. onCreate must copy the phone and room
 * number from the intent order before requestUnlockUrl reads them. It also creates and configures
 * the WebView first, because the response callback loads the page into it. loadingDialog is shared
 * by the request task and the page-start and page-finish callbacks.
 */
package com.lemon.house.manager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.ConfiguredWebView;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomUpdateLockDesEntity;
import com.lemon.house.manager.http.CustomProgressDialog;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.RoomUpdateLockDesResponse;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetaiActivityUnLockNewWeblView1 extends BaseActivity {
	private ConfiguredWebView webView;
	private ViewGroup webContainer;
	private String url;
	private OrderEntity orderEntity;
	/**
	 * Null until the first onPageStarted creates it, so it is still null when requestUnlockUrl
	 * hands it to the task from onCreate.
	 */
	public CustomProgressDialog loadingDialog;

	/**
	 * Gives ten digits at minute precision, two each for year, month, day, hour and minute.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");
	/**
	 * Kept only when no order is passed; onCreate overwrites it from the order's reservePhone
	 * otherwise.
	 */
	String guestPhone = "13000000000";
	/**
	 * Stays "001" when no order is passed, because the else branch in onCreate resets only the
	 * phone.
	 */
	String roomNumber = "001";
	/**
	 * These initializers run when the activity instance is built, so the window starts then rather
	 * than when the request is sent.
	 */
	long startMillis = System.currentTimeMillis();
	String startTimeStr = dateFormat.format(new Date(startMillis));
	/**
	 * Adds 1,800,000 ms, i.e. 30 minutes, so a start formatted at 12:00 gives an end formatted at
	 * 12:30.
	 */
	long endMillis = startMillis + (1000 * 60 * 30);
	String endTimeStr = dateFormat.format(new Date(endMillis));

	private void requestUnlockUrl() {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(loadingDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ROOM_UPDATE_LOCK_DES_URL);
		param.put("param_http_method", "POST");
		RoomUpdateLockDesEntity desEntity = new RoomUpdateLockDesEntity();
		desEntity.mobile = guestPhone;
		desEntity.roomNo = roomNumber;
		desEntity.startTimeStr = startTimeStr;
		desEntity.endTimeStr = endTimeStr;
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			// Sends the room's id when an order is present and 0 otherwise. When an order is
			// passed its roomEntity must be non-null, because this line and onCreate both
			// dereference it.
			json.put("id", orderEntity != null ? orderEntity.roomEntity.id : 0);
			json.put("des", "new_switch");
			json.put("state", 3);
			// The description object is serialized with Gson and nested as a JSON string value,
			// not as a JSON object.
			json.put("lockDes", new Gson().toJson(desEntity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);

		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.logError("json", taskResult.resultObj.toString());
					Gson gson = new Gson();
					RoomUpdateLockDesResponse response = gson.fromJson((String) taskResult.resultObj,
							RoomUpdateLockDesResponse.class);
					if (response.code == 200) {
						// The server's ourl replaces the url taken from the intent, and the page
						// is loaded only from this callback.
						url = response.ourl;
						webView.loadUrl(url + "*1");
						Log.e("url", url);
					} else {
						// A non-200 code and a missing result show the same retry message.
						ToastUtil.show(DetaiActivityUnLockNewWeblView1.this,
								"获取数据失败，请重试！");
					}
				} else {
					ToastUtil.show(DetaiActivityUnLockNewWeblView1.this, "获取数据失败，请重试！");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaisuo);
		KyptApplication.getInstance().addActivity(this);
		setTitleBar("门锁开关");
		orderEntity = (OrderEntity) getIntent().getSerializableExtra("data");
		// Held only until a successful response overwrites it; nothing loads this value directly.
		url = getIntent().getStringExtra("url");
		if (orderEntity != null) {
			guestPhone = orderEntity.reservePhone;
			roomNumber = orderEntity.roomEntity.roomNo;
		} else {
			guestPhone = "13000000000";
		}
		webView = new ConfiguredWebView(DetaiActivityUnLockNewWeblView1.this, null);
		webContainer = (ViewGroup) findViewById(R.id.webView1);
		// The WebView is built in code and added to the layout container, filling it in both
		// directions.
		webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try {
					// Shows the existing dialog or lazily creates one. Any exception from showing
					// it is caught and printed, so the page load carries on.
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();

					} else if (loadingDialog == null) {
						loadingDialog = new CustomProgressDialog(DetaiActivityUnLockNewWeblView1.this, "");
						loadingDialog.show();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every navigation inside this WebView instead of passing it
				// to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Dismisses the dialog when a page finishes; if no page ever starts, no dialog was
				// created here.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(null, url, message, result);
			}

		});

		WebSettings webSetting = webView.getSettings();
		webSetting.setAllowFileAccess(false);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(false);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		
		webSetting.setGeolocationEnabled(true);

		// Long.MAX_VALUE removes the cache size cap. The cache, database and geolocation paths are
		// private app directories that getDir creates if they are absent.
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// createInstance has to come before getInstance, which sync is called on.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
		requestUnlockUrl();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is destroyed before super.onDestroy, while the activity is still alive.
			webView.destroy();
		}
		super.onDestroy();
	}
}
