/*
 * First step of a password reset. It looks up the account for the typed user name, sends an SMS
 * code to that account's phone, and checks the code the user enters before opening
 * FindPassActivity1 with the account. checkUserAndSendCode must succeed first: it fills userInfo,
 * starts the button countdown and chains into sendSmsCode. verifyCode reads userInfo.phone, so
 * onClick holds it back until userInfo is set. Every call posts one form field, jsonStr, holding
 * JSON with versionCode, versionType 2 and the hotelIds preference, plus the fields that call
 * needs.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.UserInfo;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.response.LoginResponse;
import com.lemon.house.manager.util.AesCipher;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPassActivity extends BaseActivity implements View.OnClickListener {

	private Button registButton, sendCodeButton;

	private EditText usernameEdit, codeEdit;

	/**
	 * Holds the most recently created instance so FindPassActivity1 can close this screen once the
	 * password has been reset.
	 */
	public static FindPassActivity instance;

	/**
	 * Account returned by the user-name lookup, and null until that lookup succeeds. verifyCode
	 * reuses its phone, and the whole object is handed to the next screen.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);
		setTitleBar("重置密码");
		instance = this;
		bindViews();
		setListeners();
	}

	private void bindViews() {
		usernameEdit = (EditText) findViewById(R.id.username);
		codeEdit = (EditText) findViewById(R.id.code);
		sendCodeButton = (Button) findViewById(R.id.code_btn);
		registButton = (Button) findViewById(R.id.btn_regist);
	}

	private void setListeners() {
		sendCodeButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
	}

	/**
	 * Posts the trimmed user name to the account lookup URL. A 200 reply with data stores the
	 * account, starts the countdown and requests the SMS for that account's phone. A 200 reply
	 * without data does nothing visible, and any other code shows the server's text.
	 */
	private void checkUserAndSendCode() {
		RequestTask requestTask = new RequestTask(this, new JsonStrParser());
		requestTask.setProgressDialog(progressDialog);
		TaskParam taskParam = new TaskParam();
		taskParam.put("param_url", AppConstants.ACCOUNT_BY_NAME_URL);
		taskParam.put("param_http_method", "POST");
		List<NameValuePair> parmes = new ArrayList<NameValuePair>();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("versionCode",
					AppUtils.getVersionCode(FindPassActivity.this));
			jsonObject.put("versionType", 2);
			jsonObject.put("hotelIds",
					hotelPrefs.getString("hotelIds", ""));
			jsonObject.put("userName", usernameEdit
					.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmes.add(new BasicNameValuePair("jsonStr", jsonObject.toString()));
		requestTask.setParmer(parmes);
		requestTask.execute(taskParam);
		DebugLog.logError("parms", jsonObject.toString());
		requestTask.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				// A null result or an empty payload counts as a network failure, and no further
				// request is made.
				if (result == null || result.resultObj == null) {
					ToastUtil.showToast(FindPassActivity.this, R.string.net_error);
					return;
				}
				String json = (String) result.resultObj;
				DebugLog.logError("json", json);
				Gson gson = new Gson();
				LoginResponse baseObj = gson
						.fromJson(json, LoginResponse.class);
				if (baseObj.code == 200) {
					if (baseObj.data != null) {
						userInfo = baseObj.data;
						// Each successful lookup restarts from 60. The first tick runs one second
						// later, so the button first reads 59s.
						countdown=60;
						new Handler().postDelayed(countdownRunnable, 1000);
						sendSmsCode(baseObj.data.phone);
					}
				}else{
					ToastUtil.showToast(FindPassActivity.this, baseObj.text);
				}
			}
		});
	}
	
	/**
	 * Requests an SMS code of smsType 1 for the given phone. The reply is expected to carry its
	 * real status encrypted in its own mwh field, which is parsed a second time.
	 */
	private void sendSmsCode(String phone) {
		RequestTask requestTask = new RequestTask(this, new JsonStrParser());
		requestTask.setProgressDialog(progressDialog);
		TaskParam taskParam = new TaskParam();
		taskParam.put("param_url", AppConstants.SEND_SMS_URL);
		taskParam.put("param_http_method", "POST");
		List<NameValuePair> parmes = new ArrayList<NameValuePair>();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("versionCode",
					AppUtils.getVersionCode(FindPassActivity.this));
			jsonObject.put("versionType", 2);
			jsonObject.put("hotelIds",
					hotelPrefs.getString("hotelIds", ""));
			jsonObject.put("smsType", "1");
			jsonObject.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the request body is sent encrypted under the "mwh" key
		JSONObject encrypted = new JSONObject();
        try {
            AesCipher aesCipher = AesCipher.getInstance();
            String encryptResultStr = aesCipher.encrypt(jsonObject.toString());
            encrypted.put("mwh", encryptResultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
		parmes.add(new BasicNameValuePair("jsonStr", encrypted.toString()));
		requestTask.setParmer(parmes);
		requestTask.execute(taskParam);
		DebugLog.logError("parms", jsonObject.toString());
		requestTask.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				if (result == null || result.resultObj == null) {
					ToastUtil.showToast(FindPassActivity.this, R.string.net_error);
					return;
				}
				String json = (String) result.resultObj;
				DebugLog.logError("json", json);
				Gson gson = new Gson();
				BaseResponse baseObj = gson.fromJson(json, BaseResponse.class);
				String decrypted = "";
				// A non-empty mwh is decrypted and parsed as a BaseResponse whose code picks the
				// sent or failed toast. Without mwh, the outer reply's text is shown instead.
				if (baseObj.mwh != null && !baseObj.mwh.equals("")) {
					try {
						AesCipher aesCipher = AesCipher.getInstance();
						decrypted = aesCipher.decrypt(baseObj.mwh);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					BaseResponse smsResponse = gson.fromJson(decrypted, BaseResponse.class);
					if(smsResponse.code==200){
						ToastUtil.showToast(FindPassActivity.this, "已发送！");
					}else{
						ToastUtil.showToast(FindPassActivity.this, "操作失败！");
					}
				} else {
					ToastUtil.showToast(FindPassActivity.this, baseObj.text);
				}

			}
		});
	}
	
	/**
	 * Sends the phone saved from the lookup together with the trimmed typed code, again with
	 * smsType 1. This reply is read as plain JSON, not from mwh. On code 200 it passes userInfo
	 * under "data", which FindPassActivity1 reads back as a Serializable.
	 */
	private void verifyCode() {
		RequestTask requestTask = new RequestTask(this, new JsonStrParser());
		requestTask.setProgressDialog(progressDialog);
		TaskParam taskParam = new TaskParam();
		taskParam.put("param_url", AppConstants.VERIFY_SMS_URL);
		taskParam.put("param_http_method", "POST");
		List<NameValuePair> parmes = new ArrayList<NameValuePair>();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("versionCode",
					AppUtils.getVersionCode(FindPassActivity.this));
			jsonObject.put("versionType", 2);
			jsonObject.put("hotelIds",
					hotelPrefs.getString("hotelIds", ""));
			jsonObject.put("smsType", "1");
			jsonObject.put("phone", userInfo.phone);
			jsonObject.put("code", codeEdit.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmes.add(new BasicNameValuePair("jsonStr", jsonObject.toString()));
		requestTask.setParmer(parmes);
		requestTask.execute(taskParam);
		DebugLog.logError("parms", jsonObject.toString());
		requestTask.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				if (result == null || result.resultObj == null) {
					ToastUtil.showToast(FindPassActivity.this, R.string.net_error);
					return;
				}
				String json = (String) result.resultObj;
				DebugLog.logError("json", json);
				Gson gson = new Gson();
				BaseResponse baseObj = gson.fromJson(json, BaseResponse.class);
				if(baseObj.code==200){
					Intent intent = new Intent(FindPassActivity.this,FindPassActivity1.class);
					intent.putExtra("data", userInfo);
					startActivity(intent);
				}else{
					ToastUtil.showToast(FindPassActivity.this, baseObj.text);
				}

			}
		});
	}

	int countdown = 60;
	/**
	 * Each tick lowers countdown, shows the remaining seconds and reposts itself one second later.
	 * At zero it restores the idle label, which is the exact text onClick needs to allow a new
	 * request. Example: starting from 60, the 60th tick shows 0s and the 61st restores the idle
	 * text.
	 */
	Runnable countdownRunnable = new Runnable() {
		public void run() {
			if (countdown > 0) {
				countdown--;
				sendCodeButton.setText("重新发送" + countdown + "s");
				new Handler().postDelayed(countdownRunnable, 1000);
			} else {
				sendCodeButton.setText("获取验证码");
				new Handler().removeCallbacks(countdownRunnable);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.code_btn:
			// Only the idle label matches, so taps during the countdown are ignored. An empty user
			// name gets a prompt instead of a request.
			if (sendCodeButton.getText().toString().equals("获取验证码")) {
				if (usernameEdit.getText().toString().equals(""))
					ToastUtil.showToast(FindPassActivity.this, "请输入用户名！");
				else {
					checkUserAndSendCode();
				}

			}
			break;
		case R.id.btn_regist:
			// The checks run in order: user name, then code, then that a lookup has filled
			// userInfo, because verifyCode reads userInfo.phone.
			if (usernameEdit.getText().toString().equals("")) {
				ToastUtil.showToast(FindPassActivity.this, "请填写用户名");
				return;
			}
			if (codeEdit.getText().toString().equals("")) {
				ToastUtil.showToast(FindPassActivity.this, "请填写验证码");
				return;
			}
			if (userInfo == null) {
				ToastUtil.showToast(FindPassActivity.this, "请先获取验证码");
				return;
			}
			verifyCode();
			break;
		default:
			break;
		}
	}

}
