/*
 * Second step of a password reset. It takes the account passed from FindPassActivity under "data",
 * requires the new password to be typed twice identically, and posts it with the account's id and
 * userName to the password-update URL. On a 200 reply it closes both this screen and the earlier
 * one through FindPassActivity.instance.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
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

public class FindPassActivity1 extends BaseActivity implements View.OnClickListener {

	private Button submitButton;

	private EditText passEdit, confirmPassEdit;
	
	/**
	 * Read once in onCreate. resetPassword takes its id and userName from this object.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass1);
		setTitleBar("重置密码");
		userInfo = (UserInfo) getIntent().getSerializableExtra("data");
		bindViews();
		setListeners();
	}

	private void bindViews() {
		passEdit = (EditText) findViewById(R.id.pass);
		confirmPassEdit = (EditText) findViewById(R.id.pass1);
		submitButton = (Button) findViewById(R.id.btn_regist);
	}

	private void setListeners() {
		submitButton.setOnClickListener(this);
	}

	/**
	 * Builds the jsonStr form field the same way as the other account calls. The password is sent
	 * untrimmed, so any leading or trailing spaces become part of it.
	 */
	private void resetPassword() {
		RequestTask requestTask = new RequestTask(this, new JsonStrParser());
		requestTask.setProgressDialog(progressDialog);
		TaskParam taskParam = new TaskParam();
		taskParam.put("param_url", AppConstants.UPDATE_PASSWORD_URL);
		taskParam.put("param_http_method", "POST");
		List<NameValuePair> parmes = new ArrayList<NameValuePair>();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("versionCode",
					AppUtils.getVersionCode(FindPassActivity1.this));
			jsonObject.put("versionType", 2);
			jsonObject.put("hotelIds",
					hotelPrefs.getString("hotelIds", ""));
			jsonObject.put("passWord", passEdit.getText().toString());
			jsonObject.put("id", userInfo.id);
			jsonObject.put("userName", userInfo.userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmes.add(new BasicNameValuePair("jsonStr", jsonObject.toString()));
		requestTask.setParmer(parmes);
		requestTask.execute(taskParam);
		requestTask.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				if (result == null || result.resultObj == null) {
					ToastUtil.showToast(FindPassActivity1.this, R.string.net_error);
					return;
				}
				String json = (String) result.resultObj;
				DebugLog.logError("json", json);
				Gson gson = new Gson();
				BaseResponse baseObj = gson
						.fromJson(json, BaseResponse.class);
				// Finishing the first step as well keeps Back from returning to the code screen.
				// Any code other than 200 shows a generic failure instead of the server's text.
				if (baseObj.code == 200) {
					ToastUtil.showToast(FindPassActivity1.this, "密码重置成功，请登录！");
					FindPassActivity.instance.finish();
					finish();
				}else{
					ToastUtil.showToast(FindPassActivity1.this, "操作失败！");
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_regist:
			// Both fields must be non-empty and then equal before any request is made. For
			// example, "abc" and "abc " differ and are rejected, since neither entry is trimmed.
			if(passEdit.getText().toString().equals("")){
				ToastUtil.showToast(FindPassActivity1.this, "请输入密码");
				return;
			}
			
			if(confirmPassEdit.getText().toString().equals("")){
				ToastUtil.showToast(FindPassActivity1.this, "请输入密码");
				return;
			}
			
			if(!confirmPassEdit.getText().toString().equals(passEdit.getText().toString())){
				ToastUtil.showToast(FindPassActivity1.this, "两次密码不一致，请检查");
				return;
			}
			
			resetPassword();
			break;
		default:
			break;
		}
	}

}
