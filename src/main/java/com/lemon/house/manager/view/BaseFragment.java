/*
 * Fragment counterpart of BaseActivity. onCreate takes the same two preference stores, the input
 * method manager and a progress dialog from the host activity, so getActivity must already be
 * attached at that point. It has no title bar and does not hide the keyboard.
 */
package com.lemon.house.manager.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mobstat.StatService;
import com.lemon.house.manager.http.CustomProgressDialog;
import com.lemon.house.manager.util.AppConstants;

public class BaseFragment extends Fragment {
	public InputMethodManager inputMethodManager = null;
	public CustomProgressDialog progressDialog;// 自定义进度条
	public SharedPreferences hotelPrefs = null;
	public SharedPreferences supplierPrefs = null;
	public String tempValue = null;
	public String tempText = "";
	public int requestCodeOne = 5000;
	public int requestCodeTwo = 5001;
	public int requestCodeThree = 5002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same store names as BaseActivity, so a fragment and its host activity read and write the
		// same saved values.
		hotelPrefs = getActivity().getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
		supplierPrefs = getActivity().getSharedPreferences(AppConstants.SETTING_ACTION, Context.MODE_PRIVATE);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getActivity(), "");
		}
		// Sets its own stat key each time a fragment is created.
		StatService.setAppKey("YOUR_BAIDU_STAT_FRAGMENT_APP_KEY");  //百度统计
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
