/*
 * Lets a manager move an order to another room and, optionally, mark the old room for repair.
 * onCreate reads the order from the launching intent and binds the views. It then asks the server
 * for rooms the order can move to and fills the spinner with their titles, keeping the matching
 * ids in a parallel array. The spinner selection sets selectedRoomId. onClick checks that id and
 * the reason fields before submitChangeRoom posts the change. On success a broadcast with the new
 * room details is sent on OrderFragmentActivity's result action and the screen closes.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.response.RoomResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间调换，可选将原房间转为维修房
 */
public class HuanfangActivity extends BaseActivity implements View.OnClickListener {

	private TextView roomNoText;
	private Spinner roomSpinner;
	private EditText changeReasonEdit;
	private Switch repairSwitch;
	private EditText repairReasonEdit;
	private Button submitButton;
	/**
	 * Parallel arrays: roomNames[i] is shown in the spinner and roomIds[i] holds the same room's
	 * id as text. Both start empty and are replaced together when the room list reply arrives.
	 */
	private String [] roomNames = new String[0];
	private String [] roomIds = new String[0];
	private LinearLayout repairLayout;
	/**
	 * Zero means there is no usable room, and onClick refuses to submit while it is zero.
	 */
	private int selectedRoomId;  //选中房间id
	private OrderEntity order;
	private TextView descText;

	private void initViews() {
		roomNoText = (TextView) findViewById(R.id.roomNo);
		roomSpinner = (Spinner) findViewById(R.id.huansp);
		changeReasonEdit = (EditText) findViewById(R.id.yuanyined);
		repairSwitch = (Switch) findViewById(R.id.weixiusw);
		repairReasonEdit = (EditText) findViewById(R.id.weixiuyuanyin);
		submitButton = (Button) findViewById(R.id.no_login);
		repairLayout = (LinearLayout) findViewById(R.id.weixiu_lay);
		repairLayout.setVisibility(View.GONE);
		descText = (TextView) findViewById(R.id.dsc);
		// Reads order, so onCreate must take the intent extra before calling initViews.
		descText.setText("将"+ order.roomNameNo +"转为维修房");
	}

	private void initListeners() {
		submitButton.setOnClickListener(this);
		roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes roomIds because the adapter is built from roomNames in the
				// same order.
				selectedRoomId = Integer.parseInt(roomIds[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		repairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The repair reason row is visible only while the switch is on, which matches the
				// extra check in onClick and the extra fields sent by submitChangeRoom.
				if(isChecked) {
					repairLayout.setVisibility(View.VISIBLE);
				} else {
					repairLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initData() {
		roomNoText.setText(order.roomNameNo + "");
		loadRoomList();
	}

	/**
	 * Posts the order's hotel and current room inside a single jsonStr form field, then rebuilds
	 * the spinner from the reply. Until that reply arrives the spinner has no adapter.
	 */
	private void loadRoomList() {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(this.progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.FIND_OTHER_ROOM_URL);
		param.put("param_http_method", "POST");

		List<NameValuePair> parmers = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("hotelId", order.hotelId);
			json.put("roomId", order.roomId);
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmers.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmers);
		task.execute(param);
		DebugLog.logError("parms", json.toString());
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				// A null result or body is treated as a network failure, and the spinner keeps
				// whatever it held before.
				if(result == null || result.resultObj == null) {
					ToastUtil.showToastRes(HuanfangActivity.this, R.string.net_error);
					return;
				}
				DebugLog.logError("json", (String)result.resultObj);
				Gson gson = new Gson();
				RoomResponse response = gson.fromJson((String)result.resultObj, RoomResponse.class);
				if(response.code == 200) {
					if(response.datas != null && response.datas.size() > 0) {
						roomNames = new String[response.datas.size()];
						roomIds = new String[response.datas.size()];
						for(int i = 0; i <response.datas.size(); i++) {
							roomNames[i] = response.datas.get(i).title;
							roomIds[i] =  response.datas.get(i).id + "";
						}
					} else {
						// With no rooms, a single placeholder entry with id "0" is shown, so
						// selectedRoomId becomes 0 and onClick blocks submission. The grey button
						// colour is only a visual hint.
						roomNames = new String[1];
						roomIds = new String[1];
						roomNames[0] = "无可换房间";
						roomIds[0] = "0";
						ToastUtil.showToast(HuanfangActivity.this, "暂无可换房间");
						submitButton.setBackgroundColor(Color.parseColor("#c2c2c2"));
					}
					// Sets the id for entry 0 at once instead of waiting for the spinner's
					// selection callback.
					selectedRoomId = Integer.parseInt(roomIds[0]);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(HuanfangActivity.this,
							android.R.layout.simple_spinner_item, roomNames);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					roomSpinner.setAdapter(adapter);
				} else {
					ToastUtil.showToast(HuanfangActivity.this, "操作失败！");
				}
			}
		});
	}

	/**
	 * 提交换房
	 */
	private void submitChangeRoom() {
		// Sends the order id, the chosen room id, the manager id and the change reason. roomState
		// 4 and the repair reason are added only when the repair switch is on.
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(this.progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.UPDATE_ORDER_ROOM_URL);
		param.put("param_http_method", "POST");

		List<NameValuePair> parmers = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("id", order.id);
			json.put("roomId", selectedRoomId); 
			json.put("managerId", hotelPrefs.getString("userId", ""));
			json.put("changeRoom", changeReasonEdit.getText().toString()); 
			if(repairSwitch.isChecked()) {  //是转维修房
				json.put("roomState", 4);
				json.put("roomRepair", repairReasonEdit.getText().toString());
			}
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmers.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmers);
		task.execute(param);
		DebugLog.logError("parms", json.toString());
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				if(result == null || result.resultObj == null) {
					ToastUtil.showToastRes(HuanfangActivity.this, R.string.net_error);
					return;
				}
				DebugLog.logError("json", (String)result.resultObj);
				Gson gson = new Gson();
				OrderResponse response = gson.fromJson((String)result.resultObj, OrderResponse.class);
				// Listeners receive the order id, the spinner's shown title, the new room id and
				// the roomNameNo from the response data. The activity then finishes.
				if(response.code == 200) {
					ToastUtil.showToast(HuanfangActivity.this, "换房成功！");
					Intent intent=new Intent();
					intent.setAction(OrderFragmentActivity.resultAction);
					intent.putExtra("resultCode", OrderFragmentActivity.resultCodeRoomChange);
					intent.putExtra("orderId", order.id);             //要改变状态的订单id
					intent.putExtra("title", roomSpinner.getSelectedItem().toString());               //房间标题
					intent.putExtra("roomId", selectedRoomId);      //最新房间id
					intent.putExtra("roomNameNo", response.data.roomNameNo);
					sendBroadcast(intent);
					finish();
				} else {
					ToastUtil.showToast(HuanfangActivity.this, "操作失败！");
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_login:
			// Checks run in a fixed order: change reason, then repair reason when the switch is
			// on, then a real room. The first failure shows a toast and stops.
			if(changeReasonEdit.getText().toString().trim().equals("")) {
				ToastUtil.showToast(this, "请写明调换原因！");
				return;
			}
			if(repairSwitch.isChecked() && repairReasonEdit.getText().toString().trim().equals("")) {
				ToastUtil.showToast(this, "请写明维修原因！");
				return;
			}
			if(selectedRoomId == 0) {
				ToastUtil.showToast(this, "请选择要调换的房间！");
				return;
			}
			submitChangeRoom();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KyptApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_huanfang);
		// The order arrives as a serializable extra under "data". Everything below reads it, so
		// without the extra initViews would throw on the null order.
		order = (OrderEntity)getIntent().getSerializableExtra("data");
		setTitleBar("房间调换");
		initViews();
		initListeners();
		initData();
	}

}
