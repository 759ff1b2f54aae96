/*
 * Shared base for the app's screens. onCreate fills the public fields: two private preference
 * stores, the input method manager, the application object and a progress dialog. A subclass must
 * call super.onCreate before it touches any of them. setTitleBar looks up the title-bar views by
 * id, so it only works after setContentView has loaded a layout that contains them. The image
 * loader's memory cache is cleared on back press and on destroy, and a touch-down that no view
 * handles hides the soft keyboard.
 */
package com.lemon.house.manager.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.http.CustomProgressDialog;
import com.lemon.house.manager.util.AppConstants;

public class BaseActivity extends FragmentActivity {
	/**
	 * Null until onCreate runs; onTouchEvent relies on it being set by then.
	 */
	public InputMethodManager inputMethodManager = null;
	public KyptApplication application;
	public LinearLayout backLayout;
	public TextView titleText;
	public ImageView chooseView;
	public CustomProgressDialog progressDialog;// 自定义进度条
	public SharedPreferences hotelPrefs = null;
	public SharedPreferences supplierPrefs = null;
	public String tempValue = null;
	public String tempText = "";
	/**
	 * Request codes 5000 to 5002 are here for subclasses to use; nothing in this class reads them.
	 */
	public int requestCodeOne = 5000;
	public int requestCodeTwo = 5001;
	public int requestCodeThree = 5002;

	/**
	 * Assigns backLayout, titleText and chooseView, which stay null until this is called.
	 * chooseView is looked up but not changed here, so subclasses can show or wire it themselves.
	 */
	protected void setTitleBar(String title) {
		backLayout = (LinearLayout) findViewById(R.id.back_lay);
		titleText = (TextView) findViewById(R.id.title_txt);
		chooseView = (ImageView) findViewById(R.id.chose);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back area only finishes the activity and sets no result.
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The cache is cleared after super.onBackPressed, so the activity is already finishing
		// when its images are dropped.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        hotelPrefs = getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
        supplierPrefs = getSharedPreferences(AppConstants.SETTING_ACTION, Context.MODE_PRIVATE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		application = (KyptApplication) getApplication();
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this, "");
		}
		// The stat key is set again every time any screen built on this class is created.
		StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");  //百度统计
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view under it consumed, so this
		// reacts to presses on empty space, and only to the initial down.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			// Both checks are needed: with no focused view, or a focused view that is not attached
			// to a window, there is no token to hide the keyboard from.
			if (getCurrentFocus() != null&& getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏软键盘
			}
		}
		// Returns the superclass result, so the touch is not reported as consumed here.
		return super.onTouchEvent(event);
	}
}
