/*
 * Collects a reason, a phone number and a name for the orders picked on the list screen, then
 * posts them with the picked order ids as one JSON string. onCreate reads the ids and order
 * numbers from the intent and shows the numbers. onClick runs the checks and calls submitReport
 * only when they all pass. On a 200 reply it closes this screen and also the list screen, through
 * the static ProblemOrderListFragment.listActivity; any other reply shows the server text or a
 * network error.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemBackActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameInput;
	private EditText phoneInput;
	private EditText contentInput;
	private Button submitButton;
	private String orderIds;
	private TextView orderTextView;
	private String checkOrderText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_feedback);

		// Both extras are set by the list screen's report button. getStringExtra returns null for
		// a missing extra, and org.json's put with a null value drops the key, so orderIds would
		// then be left out of the request.
		orderIds	= getIntent().getStringExtra("checkStr");
		checkOrderText = getIntent().getStringExtra("checkOrderStr");

		setTitleBar("订单处理");
		KyptApplication.getInstance().addActivity(this);
		contentInput = (EditText) findViewById(R.id.content);
		phoneInput = (EditText) findViewById(R.id.phone);
		nameInput = (EditText) findViewById(R.id.name);
		submitButton = (Button) findViewById(R.id.ok_btn);
		orderTextView = (TextView) findViewById(R.id.orderS);
		orderTextView.setText("您要处理的订单："+checkOrderText);
		submitButton.setOnClickListener(this);
	}



	/**
	 * Sends one form field, "jsonStr", that holds the whole JSON body, posted to the create URL.
	 * The inherited progressDialog is handed to the task so it can be shown while the request
	 * runs.
	 */
	private void submitReport() {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_HANDLE_CREATE_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();

		try {
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			// Missing preferences fall back to "" and 0, so these keys are sent even before any
			// hotel data is stored.
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			json.put("managerId", hotelPrefs.getString("userId", ""));
			json.put("reportContent", contentInput.getText().toString());
			json.put("reportPhone", phoneInput.getText().toString());
			json.put("reportPhone", phoneInput.getText().toString());
			json.put("reportName", nameInput.getText().toString());
			json.put("handleType", 1);
			json.put("orderIds",orderIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// The JSON is serialized after the try, so a JSONException part way through still sends
		// whatever fields were already put.
		params.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(params);
		task.execute(param);
		DebugLog.logError("parms", json.toString());

		task.setTaskFinishedListener(new ITaskFinishedListener() {
			public void onTaskFinished(TaskResult result) {
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", (String) result.resultObj);
					BaseResponse response = new Gson().fromJson((String) result.resultObj, BaseResponse.class);

					// Only code 200 counts as success; anything else keeps the form open so the
					// user can retry.
					if(response.code == 200){
						ToastUtil.showToast(ProblemBackActivity.this,"我们将在一个工作日内为您处理！");

						// Finishing the stored list activity as well as this one skips the list
						// screen, so the user does not land back on it.
						ProblemOrderListFragment.listActivity.finish();
						finish();
					}else{
						ToastUtil.showToast(ProblemBackActivity.this,response.text);
					}
				}else{
					ToastUtil.showToast(ProblemBackActivity.this,R.string.net_error);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok_btn:
				// The checks run in order: empty content, then a non-empty phone that fails
				// KyptApplication.phonePattern, then an empty phone. Together they make the phone
				// required and pattern-checked, while the name is never checked. For example,
				// content "x" with an empty phone passes the first two checks and stops at the
				// third.
				if (contentInput.getText().toString()
						.equals("")) {
					ToastUtil.showToast(this, "请输入原因");
				} else if (!phoneInput
						.getText().toString()
						.equals("")
						&& !Pattern
						.compile(
								KyptApplication.phonePattern)
						.matcher(
								phoneInput
										.getText()
										.toString())
						.matches()) {
					ToastUtil.showToast(this, "请输入正确的手机号！");
				}  else if (phoneInput
						.getText().toString()
						.equals("")) {
					ToastUtil.showToast(this, "请输入您的手机号！");
				} else {
					submitReport();
				}
				break;
		}
	}
}
