/*
 * Shows a form for adding a staff member or, when a HotelManagerEntity arrives in the intent under
 * "data", editing one, then posts it to the account service. onCreate reads the intent extras,
 * then initViews binds the widgets, bindListeners wires the clicks and checkbox changes, and
 * fillForm loads the departments and pre-fills the fields. fillForm must run last because it uses
 * the bound views, and its setChecked calls fire the checkbox listeners. loginEnabled, the role
 * checkboxes and depIds are shared by the click handler and submitStaff, which sends one JSON
 * string as the jsonStr form field. A 200 response sets resultCode as the activity result and
 * closes the screen.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.Base64;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.DepartEntity;
import com.lemon.house.manager.entity.HotelManagerEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffAddActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout loginLayout, chLayout, platformLayout, managerLayout, loginDetailLayout;
	private EditText nameEdit, phoneEdit, userNameEdit, passWordEdit;
	private ImageView qingsaoMsgView, loginToggleView;
	private Spinner departSpinner;
	/**
	 * Whether the staff member gets a login account. It drives the toggle icon and the login field
	 * visibility, and it decides whether userName and passWord are validated and sent.
	 */
	private boolean loginEnabled;
	private CheckBox frontDeskBox, housekeepBox, managerFrontDeskBox, managerHousekeepBox;
	private String[] departNames;
	/**
	 * Parallel to departNames: spinner position i maps to depIds[i], and submitStaff reads the id
	 * by that position. Empty when the stored departments can't be read.
	 */
	private int[] depIds = new int[0];
	private Button okButton;
	/**
	 * Read from the intent extra "type", which is 0 when absent. fillForm and onClick combine it
	 * with the stored isdefault values to lock or require role choices.
	 */
	public int type;//1 前台  2 客房
	/**
	 * Intent extra "flag". A value of 1 on its own forces the housekeep box on and locks the
	 * department in fillForm.
	 */
	public int flag;
	/**
	 * The staff member being edited, or null when adding. An id of 0 is also treated as adding by
	 * the title, toggleLogin and submitStaff.
	 */
	public HotelManagerEntity hotelManager;
	private String defaultText = "";

	/**
	 * Passed to setResult after a successful save.
	 */
	public static int resultCode = 2322;

	private void initViews() {
		departSpinner = (Spinner) findViewById(R.id.depart_s);
		nameEdit = (EditText) findViewById(R.id.name_ed);
		phoneEdit = (EditText) findViewById(R.id.phone_ed);
		userNameEdit = (EditText) findViewById(R.id.user_ed);
		passWordEdit = (EditText) findViewById(R.id.pass_ed);
		qingsaoMsgView = (ImageView) findViewById(R.id.qingsao_msg);
		loginToggleView = (ImageView) findViewById(R.id.login_msg);
		managerLayout = (LinearLayout) findViewById(R.id.isManager_lay);
		platformLayout = (LinearLayout) findViewById(R.id.pingtai_xuanze);
		chLayout = (LinearLayout) findViewById(R.id.ch_lay);
		loginLayout = (LinearLayout) findViewById(R.id.denglu_lay);
		okButton = (Button) findViewById(R.id.ok);
		loginDetailLayout = (LinearLayout) findViewById(R.id.denglu_lay_lay);
		frontDeskBox = (CheckBox) findViewById(R.id.qiantai);
		housekeepBox = (CheckBox) findViewById(R.id.kefang);
		managerFrontDeskBox = (CheckBox) findViewById(R.id.isManagerqiantai);
		managerHousekeepBox = (CheckBox) findViewById(R.id.isManagerkefang);
		// Both boxes start unchecked. The listeners are not bound yet, so these calls trigger no
		// visibility update.
		frontDeskBox.setChecked(false);
		housekeepBox.setChecked(false);
	}

	/**
	 * The department list is read from preferences as Base64 of a serialized List<DepartEntity>.
	 * userType 1 reads hotelPrefs; any other value reads supplierPrefs. Any failure is only
	 * printed, and the spinner then gets no adapter and submitStaff sends no depId.
	 */
	private void fillForm() {
		byte[] deps = null;
		try {
			if (KyptApplication.userType == 1) {
				// If decoding or deserialising throws, the catch below leaves depIds empty and
				// departNames unset.
				deps = Base64.decode(hotelPrefs.getString("depart", null));
			} else {

				deps = Base64.decode(supplierPrefs.getString("depart", null));
			}
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(deps);
			ObjectInputStream in = new ObjectInputStream(bytesIn);
			// Unchecked cast: any stored object other than a List of DepartEntity ends in the
			// catch.
			List<DepartEntity> departs = (List<DepartEntity>) in.readObject();
			departNames = new String[departs.size()];
			depIds = new int[departs.size()];
			for (int i = 0; i < departs.size(); i++) {
				departNames[i] = departs.get(i).name;
				depIds[i] = departs.get(i).id;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(StaffAddActivity.this,
					android.R.layout.simple_spinner_dropdown_item, departNames);
			departSpinner.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Login starts off for a new staff member. For an edited one it follows state == 1 below.
		loginEnabled = false;
		if (hotelManager != null) {
			okButton.setText("修改");
			// There is no break, so with duplicate ids the last match wins. With no match, the
			// spinner stays at its default position.
			for (int i = 0; i < depIds.length; i++) {
				if (depIds[i] == hotelManager.depId) {
					departSpinner.setSelection(i);
				}
			}
			nameEdit.setText(hotelManager.reserveName);
			phoneEdit.setText(hotelManager.phone);
			userNameEdit.setText(hotelManager.userName);
			passWordEdit.setText(hotelManager.passWord);
			if(hotelManager.qiantai==1){
				frontDeskBox.setChecked(true);
			}else {
				frontDeskBox.setChecked(false);
			}
			if(hotelManager.kefang==1){
				housekeepBox.setChecked(true);
			}else {
				housekeepBox.setChecked(false);
			}

			if (hotelManager.state == 1) {
				loginEnabled = true;
			} else {
				loginEnabled = false;
			}
			loginToggleView.setBackgroundResource(loginEnabled ? R.drawable.icon_on : R.drawable.icon_off);
			if (loginEnabled) {
				loginDetailLayout.setVisibility(View.VISIBLE);
			} else {
				loginDetailLayout.setVisibility(View.GONE);
			}
		}


		// For userType 1 a new staff member starts at position 1; an edited one keeps the depId match above.
		if (KyptApplication.userType == 1 && hotelManager == null) {
			departSpinner.setSelection(1);
		}


		/*
		 * isdefault 为 2 的前台员工：默认选中前台，不能修改
		 */

		if (hotelPrefs.getInt("isdefault", 0) == 2 && type == 1) {
			frontDeskBox.setChecked(true);
			frontDeskBox.setVisibility(View.GONE);//前台选中项隐藏
			departSpinner.setSelection(1);
			departSpinner.setEnabled(false);//部门不可修改
			platformLayout.setVisibility(View.GONE);
			managerLayout.setVisibility(View.GONE);
		}

        /*
         * isdefault 为 3 的客房员工或 flag 为 1：默认选中客房，不能修改
         */
		if (supplierPrefs.getInt("isdefault", 0) == 3 && type == 2 || flag == 1) {
			housekeepBox.setChecked(true);
			departSpinner.setSelection(0);
			departSpinner.setEnabled(false);
			platformLayout.setVisibility(View.GONE);
			managerLayout.setVisibility(View.GONE);
		}

		// These values mirror what submitStaff sends: isdefault 2 for the front-desk manager box,
		// 3 for the housekeep manager box, and 5 for both.
		if(hotelManager!=null && hotelManager.isdefault==2){
			managerFrontDeskBox.setChecked(true);
			managerFrontDeskBox.setVisibility(View.VISIBLE);
		}
		if(hotelManager!=null && hotelManager.isdefault==3){
			managerHousekeepBox.setChecked(true);
			managerHousekeepBox.setVisibility(View.VISIBLE);
		}
		if(hotelManager!=null && hotelManager.isdefault==5){
			managerHousekeepBox.setChecked(true);
			managerFrontDeskBox.setChecked(true);
			managerFrontDeskBox.setVisibility(View.VISIBLE);
			managerHousekeepBox.setVisibility(View.VISIBLE);
		}
	}

	private void bindListeners() {
		qingsaoMsgView.setOnClickListener(this);
		loginToggleView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// Both role boxes share updateCheckVisibility, so the manager boxes follow every change,
		// including the programmatic setChecked calls in fillForm and toggleLogin.
		frontDeskBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateCheckVisibility();
			}
		});
		housekeepBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateCheckVisibility();
			}
		});
	}

	/**
	 * Each manager box is shown only while its role box is checked, and unchecking a role box also
	 * clears its manager box. managerLayout hides only when neither role is checked. For example,
	 * front desk on and housekeep off shows the layout with just the front-desk manager box.
	 */
	private void updateCheckVisibility() {
		if (frontDeskBox.isChecked()) {
			managerFrontDeskBox.setVisibility(View.VISIBLE);
			managerLayout.setVisibility(View.VISIBLE);
		} else {
			managerFrontDeskBox.setVisibility(View.GONE);
			managerFrontDeskBox.setChecked(false);
		}
		if (housekeepBox.isChecked()) {
			managerHousekeepBox.setVisibility(View.VISIBLE);
			managerLayout.setVisibility(View.VISIBLE);
		} else {
			managerHousekeepBox.setVisibility(View.GONE);
			managerHousekeepBox.setChecked(false);
		}
		if (!housekeepBox.isChecked() && !frontDeskBox.isChecked()) {
			managerLayout.setVisibility(View.GONE);
		}
	}

	private void toggleLogin() {
		loginEnabled = !loginEnabled;
		loginToggleView.setBackgroundResource(loginEnabled ? R.drawable.icon_on : R.drawable.icon_off);
		// When a saved staff member is edited, only the detail layout toggles and loginLayout
		// keeps its visibility. For a new one, both layouts toggle together.
		if (hotelManager != null && hotelManager.id != 0) {
			if (loginEnabled) {
				loginDetailLayout.setVisibility(View.VISIBLE);
			} else {
				loginDetailLayout.setVisibility(View.GONE);
			}
		} else {
			if (loginEnabled) {
				loginLayout.setVisibility(View.VISIBLE);
				loginDetailLayout.setVisibility(View.VISIBLE);
			} else {
				loginLayout.setVisibility(View.GONE);
				loginDetailLayout.setVisibility(View.GONE);
			}
		}
		// Turning login off clears all four boxes. Clearing the role boxes also hides the manager
		// boxes through their listeners.
		if (!loginEnabled) {
			managerHousekeepBox.setChecked(false);
			managerFrontDeskBox.setChecked(false);
			housekeepBox.setChecked(false);
			frontDeskBox.setChecked(false);
		}

	}

	private void submitStaff() {
		RequestTask task = new RequestTask(StaffAddActivity.this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		// A saved staff member with a non-zero id goes to the update endpoint; anything else goes
		// to create.
		param.put("param_url",
				hotelManager != null && hotelManager.id != 0 ? AppConstants.UPDATE_ACCOUNT_URL : AppConstants.CREATE_ACCOUNT_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("versionCode", AppUtils.getVersionCode(StaffAddActivity.this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			if (KyptApplication.userType == 1) {
				json.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			} else {

				json.put("hotelId", supplierPrefs.getInt("hotelId", 0));
			}
			// depId is sent only when departments were loaded. The selected spinner position
			// indexes the parallel depIds array.
			if (depIds.length > 0) {
				json.put("depId", depIds[departSpinner.getSelectedItemPosition()]);
			}
			json.put("reserveName", nameEdit.getText().toString());
			json.put("phone", phoneEdit.getText().toString());
			json.put("flag", "0");
			// When editing, pwd 2 and the credentials are added only under the condition below.
			// Otherwise no userName or passWord is sent.
			if (hotelManager != null && hotelManager.id != 0) {
				json.put("state", loginEnabled ? "1" : "0");
				if((hotelManager.userName == null || hotelManager.userName.equals("")) && (hotelManager.passWord != null || hotelManager.passWord.equals(""))){
					json.put("pwd", 2);
					if (loginEnabled) {
						json.put("userName", userNameEdit.getText().toString());
						json.put("passWord", passWordEdit.getText().toString());
					}
				}
			} else {
				json.put("state", loginEnabled ? "1" : "0");
				if (loginEnabled) {
					json.put("userName", userNameEdit.getText().toString());
					json.put("passWord", passWordEdit.getText().toString());
				}
			}
			json.put("qiantai", frontDeskBox.isChecked() ? "1" : "0");
			json.put("kefang", housekeepBox.isChecked() ? "1" : "0");
			// isdefault starts at 4 and is overwritten in order, so the last matching rule wins.
			// For example, with both manager boxes checked the value goes 4, 2, 3, 5.
			json.put("isdefault", "4");

			// JSONObject.put replaces the key, so the stored account's isdefault forces the role
			// flag on regardless of the checkbox written above.
			if(hotelPrefs.getInt("isdefault",0)==2){
				json.put("qiantai", "1");
			}
			if (managerFrontDeskBox.isChecked()) {
				json.put("isdefault", "2");
			}


			if(supplierPrefs.getInt("isdefault",0)==3){
				json.put("kefang", "1");
			}
			if (managerHousekeepBox.isChecked()) {
				json.put("isdefault", "3");
			}
			if (managerFrontDeskBox.isChecked() && managerHousekeepBox.isChecked()) {
				json.put("isdefault", "5");
			}

			// Edits also carry the record id and roomId.
			if (hotelManager != null && hotelManager.id != 0) {
				json.put("id", hotelManager.id);
				json.put("roomId", hotelManager.roomId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parms.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parms);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				// A null result or null resultObj shows the network-error string. Otherwise the
				// body is parsed as a BaseResponse, and only code 200 counts as success.
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json",(String) result.resultObj);
					BaseResponse response = new Gson().fromJson((String) result.resultObj, BaseResponse.class);
					if (response.code == 200) {
						if (hotelManager != null && hotelManager.id != 0) {
							ToastUtil.showToast(StaffAddActivity.this, "员工修改成功");
						} else {
							ToastUtil.showToast(StaffAddActivity.this, "添加成功");
						}
						setResult(resultCode);
						finish();
					} else {
						ToastUtil.showToast(StaffAddActivity.this, response.text);
					}
				} else {
					ToastUtil.showToast(StaffAddActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mingxi:// 记录明细
			startActivity(new Intent(StaffAddActivity.this, AccoutDetailActivity.class));
			break;
		case R.id.login_msg:// 登录账号开关
			toggleLogin();
			break;
		case R.id.ok:
			// Checks run in order and stop at the first failure: name, phone, phone pattern, then,
			// with login on, username, password and the role rule.
			if (nameEdit.getText().toString().equals("")) {// 姓名
				ToastUtil.showToast(StaffAddActivity.this, "请输入姓名");
			} else {
				if (phoneEdit.getText().toString().equals("")) {// 电话
					ToastUtil.showToast(StaffAddActivity.this, "请输入电话");
				} else {

					if (!phoneEdit.getText().toString().equals("")) {
						if (!Pattern.compile(KyptApplication.phonePattern).matcher(phoneEdit.getText().toString()).matches()) {
							ToastUtil.showToast(StaffAddActivity.this, "请输入正确的手机号！");
							break;
						}
					}

					if (loginEnabled) {
						if (userNameEdit.getText().toString().equals("")) {// 用户名
							ToastUtil.showToast(StaffAddActivity.this, "请输入用户名@");
							break;
						} else if (passWordEdit.getText().toString().equals("")) {// 密码
							ToastUtil.showToast(StaffAddActivity.this, "请输入密码@");
							break;
						} else if (!frontDeskBox.isChecked() && !housekeepBox.isChecked()
								&& hotelPrefs.getInt("isdefault", 0) == 1 && type == 1) {
							ToastUtil.showToast(StaffAddActivity.this, "请至少勾选一项！");
							break;
						}
					}

					if (loginEnabled && (!frontDeskBox.isChecked() && !housekeepBox.isChecked()
							&& hotelPrefs.getInt("isdefault", 0) == 1 && type == 1)) {
						ToastUtil.showToast(StaffAddActivity.this, "请至少勾选一个登录项！");
						break;
					} else {
						submitStaff();
						break;
					}
				}
			}
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_add);
		// Missing extras default to 0, and a missing data extra leaves hotelManager null, which
		// puts the screen in add mode.
		type = getIntent().getIntExtra("type", 0);
		flag = getIntent().getIntExtra("flag", 0);
		hotelManager = (HotelManagerEntity) getIntent().getSerializableExtra("data");
		initViews();
		bindListeners();
		fillForm();
		if (hotelManager == null || hotelManager.id == 0) {
			setTitleBar("添加员工");
		} else {
			setTitleBar("修改员工");
			// Null credentials become empty strings, so the equals calls here and in submitStaff
			// don't hit null.
			if(hotelManager.userName == null){
				hotelManager.userName = "";
			}
			if(hotelManager.passWord == null){
				hotelManager.passWord = "";
			}
			// An edited staff member who already has a username sees the stored credentials
			// read-only. Otherwise the fields stay editable so a login can be added.
			if(hotelManager.userName != null && !hotelManager.userName.equals("") || hotelManager.passWord == null && !hotelManager.passWord.equals("")){
				userNameEdit.setText(hotelManager.userName);
				passWordEdit.setText(hotelManager.passWord);
				userNameEdit.setEnabled(false);
				passWordEdit.setEnabled(false);
			}else{
				userNameEdit.setEnabled(true);
				passWordEdit.setEnabled(true);
			}
		}
	}

}
