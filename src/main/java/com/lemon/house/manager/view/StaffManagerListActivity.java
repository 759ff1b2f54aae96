/*
 * Lists staff accounts filtered by a department spinner and lets the user add, open, delete or
 * pick one. Departments come from serialized prefs read in initAdapters, and each spinner
 * selection drives loadStaffList. The Intent extras type and flag decide which prefs apply,
 * whether the spinner is locked and whether a tap opens or picks an account. Adding and opening go
 * through StaffAddActivity and come back here to reload. A confirmed delete removes the row in
 * place once the server replies 200, and picking posts the chosen account and hands it back to the
 * caller through setResult.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.StaffAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.DepartEntity;
import com.lemon.house.manager.entity.HotelManagerEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.response.HotelManagerResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.Base64;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.widget.ConfirmDialog;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffManagerListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private SwipeMenuListView listView;
	private Spinner departSpinner;
	private View empty;
	private Button addButton;
	/**
	 * Comes from the extra "type". Value 1 pairs with hotelPrefs and 2 with supplierPrefs when the
	 * spinner lock, the isdefault field and the self-filter are decided, and it is forwarded to
	 * StaffAddActivity.
	 */
	private int type;
	/**
	 * Comes from the extra "flag". Value 1 puts the screen in pick mode, where a tap calls
	 * chooseStaff and initAdapters locks the spinner on position 1; the value is also forwarded to
	 * StaffAddActivity.
	 */
	private int flag;
	private StaffAdapter adapter;
	/**
	 * Passed to setResult by chooseStaff; inside that nested callback the name resolves to this
	 * static field, because no parameter shadows it there.
	 */
	public static int resultCode = 23230;
	/**
	 * pageNo is assigned only at its declaration, so every load asks for page 1 with up to 1000
	 * rows and clears the adapter before filling it.
	 */
	private int pageSize = 1000;
	private int pageNo = 1;
	/**
	 * Spinner labels, parallel to departIds: position 0 is the all-departments entry and position
	 * i+1 is stored department i.
	 */
	private String departNames[];
	/**
	 * Comes from the extra "index" and is returned unchanged alongside the picked account in
	 * chooseStaff.
	 */
	private int index;
	// id 0 ("全部") stands at position 0 even when the stored departments can't be read
	private int[] departIds = {0};
	/**
	 * Comes from the extra "roomId" and is sent in the update request when an account is picked.
	 */
	private int roomId;
	private int startPage = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == StaffAddActivity.resultCode) {
			loadStaffList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_manager);
		// Each of these four extras defaults to 0 when absent, which leaves type matching neither
		// 1 nor 2 and flag outside pick mode.
		type = getIntent().getIntExtra("type", 0);
		flag = getIntent().getIntExtra("flag", 0);
		index = getIntent().getIntExtra("index", 0);
		roomId = getIntent().getIntExtra("roomId", 0);
		// initViews must run first because bindListeners and initAdapters use the views it looks
		// up.
		initViews();
		bindListeners();
		initAdapters();
		setTitleBar("员工管理");
	}

	/**
	 * Posts the entity's own fields to the update endpoint with flag "1" and this screen's roomId.
	 * Only after a 200 reply does it return the entity and index to the caller and finish; any
	 * other reply shows the server text and keeps the screen open.
	 */
	private void chooseStaff(HotelManagerEntity entity) {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.UPDATE_ACCOUNT_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		JSONObject jo = new JSONObject();
		try {
			jo.put("versionCode", AppUtils.getVersionCode(this));
			jo.put("versionType", 2);
			jo.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			jo.put("hotelId", entity.hotelId);
			jo.put("depId", entity.depId);
			jo.put("reserveName", entity.reserveName);
			jo.put("phone", entity.phone);
			jo.put("flag", "1");
			jo.put("roomId", roomId);
			jo.put("state", entity.state);
			jo.put("qiantai", entity.qiantai);
			jo.put("kefang", entity.kefang);
			jo.put("isdefault", entity.isdefault);
			jo.put("id", entity.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parames.add(new BasicNameValuePair("jsonStr", jo.toString()));
		DebugLog.logError("parms", jo.toString());
		task.setParmer(parames);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult result) {
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", (String) result.resultObj);
					BaseResponse response = new Gson()
							.fromJson((String) result.resultObj,
									BaseResponse.class);
					if (response.code == 200) {

						Intent intent = new Intent();
						intent.putExtra("data", entity);
						intent.putExtra("index", index);
						setResult(resultCode, intent);
						finish();
					} else {
						ToastUtil.show(StaffManagerListActivity.this,
								response.text);
					}
				} else {
					ToastUtil.show(StaffManagerListActivity.this, R.string.net_error);
				}
			}
		});
	}

	/**
	 * The hotelId comes from hotelPrefs when KyptApplication.userType is 1 and from supplierPrefs
	 * otherwise. On a 200 reply the row at position is removed from the adapter without a reload.
	 */
	private void deleteStaff(HotelManagerEntity entity, final int position) {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.REMOVE_ACCOUNT_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		JSONObject jo = new JSONObject();
		try {
			jo.put("versionCode", AppUtils.getVersionCode(this));
			jo.put("versionType", 2);
			jo.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			jo.put("id", entity.id);
			if (KyptApplication.userType == 1) {
				jo.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			} else {
				jo.put("hotelId", supplierPrefs.getInt("hotelId", 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parames.add(new BasicNameValuePair("jsonStr", jo.toString()));
		DebugLog.logError("json", jo.toString());
		task.setParmer(parames);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult result) {
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", (String) result.resultObj);
					BaseResponse response = new Gson()
							.fromJson((String) result.resultObj,
									BaseResponse.class);
					if (response.code == 200) {
						adapter.removeItem(position);
					} else {
						ToastUtil.show(StaffManagerListActivity.this,
								response.text);
					}
				} else {
					ToastUtil.show(StaffManagerListActivity.this, R.string.net_error);
				}
			}
		});
	}

	private void initViews() {
		listView = (SwipeMenuListView) findViewById(R.id.list);
		departSpinner = (Spinner) findViewById(R.id.spinner1);
		empty = findViewById(R.id.em);
		// The empty view stays hidden until a first-page load comes back with no rows.
		empty.setVisibility(View.GONE);
		addButton = (Button) findViewById(R.id.title_login_btn);
		addButton.setText("添加");
		addButton.setVisibility(View.VISIBLE);
		// Each selection the spinner reports reloads the list, mapping the position to a depId
		// through departIds.
		departSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				loadStaffList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 设置监听器
	 * */
	private void bindListeners() {
		listView.setOnItemClickListener(this);
		// Adding opens StaffAddActivity with no "data" extra; its result lands in
		// onActivityResult, which reloads the list.
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						StaffManagerListActivity.this,
						StaffAddActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("flag", flag);
				startActivityForResult(intent, StaffAddActivity.resultCode);
			}
		});
		// menuCreator builds a single item, so index 0 is the delete button. The row goes only
		// after the user confirms in a non-cancelable dialog and the server replies 200.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
											 int index) {
				switch (index) {
				case 0:
					ConfirmDialog dialog = new ConfirmDialog(
							StaffManagerListActivity.this, R.style.DialogView);
					dialog.setMessage("确认删除该员工？");
					dialog.setCancelable(false);
					dialog.setConfirmText("删除");
					dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							// The position is captured from the swipe, so the entity is read from
							// that adapter slot at confirm time.
							HotelManagerEntity entity = (HotelManagerEntity) adapter
									.getItem(position);
							deleteStaff(entity, position);

						}
					});
					dialog.show();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	private void initAdapters() {
		adapter = new StaffAdapter(this, new ArrayList<HotelManagerEntity>());
		listView.setAdapter(adapter);
		listView.setMenuCreator(menuCreator);

		// The departments are stored in prefs as a Java-serialized List<DepartEntity> encoded as
		// text. A missing pref or bad data lands in the catch, and the spinner is left without
		// entries; loads then ask for all departments.
		try {
			byte[] raw;
			if (KyptApplication.userType == 1) {
				raw = Base64.decode(hotelPrefs.getString("depart", null));
			} else {
				raw = Base64.decode(supplierPrefs.getString("depart", null));
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			ObjectInputStream ois = new ObjectInputStream(bais);
			List<DepartEntity> departList = (List<DepartEntity>) ois
					.readObject();
			// One extra slot holds the all-departments entry. For example, stored departments with
			// ids 7 and 9 give departIds {0, 7, 9}, and selecting position 2 sends depId 9.
			departNames = new String[departList.size() + 1];
			departIds = new int[departList.size() + 1];
			departNames[0] = "全部";
			departIds[0] = 0;
			for (int i = 0; i < departList.size(); i++) {
				departNames[i + 1] = departList.get(i).name;
				departIds[i + 1] = departList.get(i).id;
			}
			ArrayAdapter<String> departAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, departNames);
			departSpinner.setAdapter(departAdapter);
			departSpinner.setSelection(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The lock checks run in order, so when both match the later one wins: with flag 1 the
		// spinner ends on position 1 even if the hotel rule chose 2 first. A locked position n
		// stands for stored department n minus one.
		if (hotelPrefs.getInt("isdefault", 0) == 2 && type == 1) {
			departSpinner.setSelection(2);
			departSpinner.setEnabled(false);
		}
		if ((supplierPrefs.getInt("isdefault", 0) == 3 && type == 2)
				|| flag == 1) {
			departSpinner.setSelection(1);
			departSpinner.setEnabled(false);
		}
	}

	/**
	 * Builds the request from the spinner position and prefs, then fills the adapter or the empty
	 * view from the reply.
	 */
	private void loadStaffList() {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ACCOUNT_LIST_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		JSONObject jo = new JSONObject();
		try {
			jo.put("versionCode", AppUtils.getVersionCode(this));
			jo.put("versionType", 2);
			jo.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			int selectedPos = departSpinner.getSelectedItemPosition();
			// Position -1 means nothing is selected, for instance when the spinner has no entries.
			// It maps to departIds[0], the all-departments id 0.
			if (selectedPos == -1) {
				selectedPos = 0;
			}
			jo.put("depId", departIds[selectedPos]);
			if (KyptApplication.userType == 1) {
				jo.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			} else {
				jo.put("hotelId", supplierPrefs.getInt("hotelId", 0));
			}
			// isdefault is added only under the same conditions that lock the spinner in
			// initAdapters, and it carries the pref's value, 2 or 3.
			if (hotelPrefs.getInt("isdefault", 0) == 2 && type == 1) {
				jo.put("isdefault", hotelPrefs.getInt("isdefault", 0));
			}
			if (supplierPrefs.getInt("isdefault", 0) == 3 && type == 2) {
				jo.put("isdefault", supplierPrefs.getInt("isdefault", 0));
			}
			jo.put("pageNo", pageNo);
			jo.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parames.add(new BasicNameValuePair("jsonStr", jo.toString()));
		DebugLog.logError("json", jo.toString());
		task.setParmer(parames);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult result) {
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", (String) result.resultObj);
					HotelManagerResponse response = new Gson()
							.fromJson((String) result.resultObj,
									HotelManagerResponse.class);
					if (response.code == 200) {
						if (response.datas != null && response.datas.size() > 0) {
							// the signed-in user is left out of the list
							for (int i = 0; i < response.datas.size(); i++) {
								HotelManagerEntity staff = response.datas.get(i);
								// Ids are compared as strings: a userId pref of "15" matches
								// staff.id 15 because "" + 15 is "15". Only the first match is
								// removed, and the break ends the loop right after the removal
								// shifts the list.
								if (((hotelPrefs.getString("userId", "")
										.equals("" + staff.id)) && type == 1)
										|| ((supplierPrefs.getString("userId",
												"").equals("" + staff.id)) && type == 2)) {
									response.datas.remove(i);
									break;
								}
							}
							empty.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							if (pageNo == 1) {
								adapter.clear();
								adapter.addStaff(response.datas);
							} else {
								adapter.addStaff(response.datas);
							}
						} else {
							// The size check runs before the self-filter, so a reply holding only
							// the signed-in user shows an empty list rather than the empty view.
							if (pageNo == 1) {
								empty.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								adapter.clear();
							} else {
								ToastUtil.show(StaffManagerListActivity.this, "已到尾页！");
							}
						}
					} else {
						ToastUtil.show(StaffManagerListActivity.this,
								response.text);
					}
				} else {
					ToastUtil.show(StaffManagerListActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// With flag 1 the tapped account is picked for the caller. Otherwise it opens in
		// StaffAddActivity through the "data" extra, and a returned result reloads the list.
		HotelManagerEntity entity = (HotelManagerEntity) adapter
				.getItem(position);
		if (flag == 1) {
			chooseStaff(entity);
		} else {
			Intent intent = new Intent(StaffManagerListActivity.this,
					StaffAddActivity.class);
			intent.putExtra("data", entity);
			intent.putExtra("type", type);
			intent.putExtra("flag", flag);
			startActivityForResult(intent, StaffAddActivity.resultCode);
		}
	}

	/**
	 * Builds the one swipe item each row shows; its 90 dp width is converted to pixels by
	 * LocalDisplay.dp2px.
	 */
	SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// set item background
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			// set item width
			deleteItem.setWidth(in.srain.cube.util.LocalDisplay.dp2px(90.0F));
			// set item icon
			deleteItem.setIcon(R.drawable.relationo_delete);
			deleteItem.setTitle("删除");
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

}
