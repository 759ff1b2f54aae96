/*
 * Shows a pull-to-refresh list of the hotel's rooms and lets staff act on a room according to its
 * state. onCreate builds the views, adapter and listeners, then loadRoomList posts a page request.
 * Pulling down resets pageNo to 1 and replaces the rows; pulling up increments pageNo and appends,
 * and an empty or failed later page steps pageNo back. Tapping a room opens an action sheet whose
 * choices either launch an unlock screen through openDetail or call changeRoomStatus, which sends
 * an AES-encrypted update and, on success, patches that row in the adapter. The static qingSao
 * count from the launching intent drives the message badge in onResume.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.RoomCleaningAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.HotelManagerEntity;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.response.RoomResponse;
import com.lemon.house.manager.util.AesCipher;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.widget.ActionSheetDialog;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.PullToRefresh;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeKeFangActivity extends BaseActivity implements
		 View.OnClickListener, AdapterView.OnItemClickListener, PullToRefresh.OnRefreshListener {

	/**
	 * Set in onCreate from the "qingsao" extra; being public and static, its value outlives this
	 * instance, and onResume reads it to show or hide the badge.
	 */
	public static  int qingSao = 0;
	
	private ImageView messageButton;

	public ImageView backButton;

	private ListView listView;
	
	private RoomCleaningAdapter roomAdapter;
	
	com.readystatesoftware.viewbadger.BadgeView messageBadge;

	private PullToRefreshListView roomListView;

	/**
	 * pageSize of 100 is sent with every list request; pageNo is the page last requested, and
	 * lastPageNo keeps the page number held just before a pull-down reset.
	 */
	private int pageSize = 100;
	private int pageNo = 1;
	private int lastPageNo = 1;

	private long lastBackPressTime = 0;
	
	@Override
	public void onBackPressed() {
		// A first press, or one more than 2000 ms after the last, only toasts and stamps the time;
		// e.g. presses at 10000 and 11500 differ by 1500, so the second one clears debug mode and
		// finishes every activity.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			KyptApplication.debugMode = false;
			KyptApplication.getInstance().finishAllActivities();
			finish();
		}
	}

	
	/**
	 * The back image is reused as the staff icon and the yuebao button as the messages entry;
	 * MODE_BOTH enables both pull directions, which onRefresh tells apart.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yuangong));
		messageButton = (ImageView) findViewById(R.id.yuebao);
		messageButton.setVisibility(View.VISIBLE);
		messageButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.messages));
		roomListView = (PullToRefreshListView) findViewById(R.id.list);
		roomListView.setMode(PullToRefreshListView.MODE_BOTH);
		listView = roomListView.getRefreshableView();
		roomListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initListeners() {
		messageButton.setOnClickListener(this);
		// backLayout is made visible in onCreate only when isdefault is 3, so this click path
		// exists only for that role.
		backLayout.setOnClickListener(this);
	}

	/**
	 * The adapter starts empty and is filled by the first loadRoomList response.
	 */
	private void initAdapter() {
		List<RoomEntity> list = new ArrayList<RoomEntity>();
		roomAdapter = new RoomCleaningAdapter(this, list);
		roomAdapter.setOnRoomClickListener(new RoomCleaningAdapter.OnRoomClickListener() {

			@Override
			public void onRoomClick(RoomEntity room, int position) {
				// Only isdefault values 3, 1 and 5 may assign a room; the row index travels with
				// the request so onActivityResult can update the same row.
				if (supplierPrefs.getInt("isdefault", 0) == 3
						|| supplierPrefs.getInt("isdefault", 0) == 1
						|| supplierPrefs.getInt("isdefault", 0) == 5) {
					Intent intent = new Intent(HomeKeFangActivity.this,
							StaffManagerListActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("flag", 1);
					intent.putExtra("roomId", ((RoomEntity)roomAdapter.getItem(position)).id);
					intent.putExtra("index", position);
					HomeKeFangActivity.this.startActivityForResult(intent, StaffManagerListActivity.resultCode);
				}
			}
		});
		listView.setAdapter(roomAdapter);
		roomListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
	}

	private void loadRoomList() {
		// Shows the refresh indicator; the callback's onRefreshComplete hides it again whatever
		// the outcome.
		roomListView.setRefreshing(true);
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.PHONE_ROOM_LIST_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("versionCode",
					AppUtils.getVersionCode(this));
			jsonReq.put("versionType",
					2);
			jsonReq.put("hotelIds",
					hotelPrefs.getString("hotelIds", ""));
			jsonReq.put("hotelId",
					supplierPrefs.getInt("hotelId", 0));
			jsonReq.put("pageNo", pageNo);
			jsonReq.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The list request goes out as plain JSON in the jsonStr field, unlike changeRoomStatus,
		// which encrypts its body.
		nameValuePairList.add(new BasicNameValuePair("jsonStr", jsonReq
				.toString()));
		task.setParmer(nameValuePairList);
		task.execute(param);
		DebugLog.logError("parms", jsonReq.toString());
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult taskResult) {
				roomListView.onRefreshComplete();
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.logError("json", taskResult.resultObj.toString());
					RoomResponse response = new Gson().fromJson(
							(String) taskResult.resultObj, RoomResponse.class);
					// With rows, page 1 replaces the list and later pages append. With none, page
					// 1 clears the list, while a later page rolls pageNo back, so if page 2 comes
					// back empty pageNo returns to 1 and the next pull-up asks for page 2 again.
					if (response.code == 200) {
						if (response.datas.size() > 0) {
							if (pageNo == 1) {
								roomAdapter.clearRooms();
								roomAdapter.addRooms(response.datas);
							} else {
								roomAdapter.addRooms(response.datas);
							}
						} else {
							if (pageNo == 1) {
								ToastUtil.showToast(HomeKeFangActivity.this,
										"暂无数据！");
								roomAdapter.clearRooms();
							} else {
								pageNo--;
								ToastUtil.showToast(HomeKeFangActivity.this,
										"已到尾页！");
							}
						}
					}else {
						// A non-200 code rolls pageNo back like an empty page, but never below 1.
						if (pageNo > 1) {
							pageNo--;
						}
						ToastUtil.showToast(HomeKeFangActivity.this, response.text);
					}
				} else {
					// A null result is treated as a network failure and rolls pageNo back the same
					// way.
					if (pageNo > 1) {
						pageNo--;
					}
					ToastUtil.showToast(HomeKeFangActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		switch (roomListView.getCurrentMode()) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH: // 下拉
			// Pull-down restarts from page 1, which makes the response handler clear the adapter
			// before adding rows.
			lastPageNo = pageNo;
			pageNo = 1;
			loadRoomList();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH: // 上拉
			// Pull-up asks for the next page; the response handler undoes this increment if that
			// page is empty or fails.
			pageNo++;
			loadRoomList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned index is the row position sent in onRoomClick, and the chosen manager's
		// reserve name becomes that row's head.
		if (requestCode == StaffManagerListActivity.resultCode && data != null) {
			HotelManagerEntity hotelManagerEntity = (HotelManagerEntity) data.getSerializableExtra("data");
			int index = data.getIntExtra("index", 0);
			roomAdapter.setRoomHead(hotelManagerEntity.getReserveName(), index);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_lay:
			Intent personIntent = new Intent(this,
					StaffManagerListActivity.class);
			personIntent.putExtra("type", 2);
			startActivity(personIntent);
			break;
		case R.id.yuebao:
			Intent messageIntent = new Intent(this,MessageKeFangActivity.class);
			startActivity(messageIntent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Order matters: the badge needs messageButton from initViews, initAdapter needs listView, and
	 * loadRoomList needs both the list view and the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitleBar("欢迎您："+supplierPrefs.getString("hotelname", ""));
		qingSao = getIntent().getIntExtra("qingsao", 0);
		initViews();
		messageBadge =new  com.readystatesoftware.viewbadger.BadgeView(this,messageButton);
		initAdapter();
		initListeners();
		loadRoomList();
		if (supplierPrefs.getInt("isdefault", 0) == 3) {
			backLayout.setVisibility(View.VISIBLE);
		}else {
			backLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int index, long rowId) {
		// Rows of type 2 are refused with the delisted toast and rows in state 2 with the occupied
		// toast; states 1, 3 and 4 get their own action sheet, and the index is captured for
		// changeRoomStatus.
		final RoomEntity roomEntity = (RoomEntity) roomAdapter.getItem(index);
		if (roomEntity.type == 2) {
			ToastUtil.showToast(this, "房间已下架，不可操作！");
		}else {
			String[] actions = null;
			if (roomEntity.state == 1) {
				actions = new String[]{"开锁查房","开锁看房","转清扫房","取消"};
			}else if (roomEntity.state == 3) {
				actions = new String[]{"转空房","清扫二维码","转为维修房","取消"};
	 		}else if (roomEntity.state == 4) {
	 			actions = new String[]{"转空房","管理员二维码","取消"};
			}else if (roomEntity.state == 2) {
				ToastUtil.showToast(this, "客人入住中不允许操作！");
				return;
			}
			ActionSheetDialog dialog = new ActionSheetDialog(this, actions);
			dialog.setOnItemSelectListener(new ActionSheetDialog.OnItemSelectListener() {
				// Holds the intent built by openDetail; the sheet position matches the array
				// index, and each final cancel entry has no case, so choosing it does nothing.
				Intent intent = null;
				@Override
				public void onItemSelect(int position) {
					if (roomEntity.state == 1) {
						switch (position) {
						case 0:
						case 1:
							openDetail(6, roomEntity);
							break;
						case 2:
							// State 1, third entry, moves the room to state 3.
							changeRoomStatus(roomEntity.id, 3, index);
							break;
						}
					}else if (roomEntity.state == 3) {
						switch (position) {
						case 0:
							changeRoomStatus(roomEntity.id, 1, index);
							break;
						case 1:
							// The second entry of state 3 asks for confirmation before opening the
							// unlock screen with type 1.
							ConfirmDialog confirmDialog = new ConfirmDialog(HomeKeFangActivity.this,R.style.DialogView);
							confirmDialog.setMessage("确认发送清扫锁码？锁码有效时间30分钟，30分钟后将自动转为空房");
							confirmDialog.setConfirmText("确认");
							confirmDialog.setTitle("温馨提示");
							confirmDialog.setCancelable(false);
							confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
								@Override
								public void onConfirm() {
									openDetail(1, roomEntity);
								}
							});
							confirmDialog.show();
							break;
						case 2:
							// State 3, third entry, moves the room to state 4.
							changeRoomStatus(roomEntity.id, 4, index);
							break;
						}
			     	}else if (roomEntity.state == 4) {
					switch (position) {
					// In state 4, the first entry returns the room to state 1 and the second opens
					// the unlock screen with type 20.
					case 0:
						changeRoomStatus(roomEntity.id, 1, index);
						break;
					case 1:
						openDetail(20, roomEntity);
						break;
					}
				}
			}
				// Picks the unlock screen by the room's deviceLockAccount, then passes an
				// OrderEntity carrying the room plus a start and end time, along with the action
				// type.
				private void openDetail(int type, RoomEntity roomEntity){
					if (roomEntity.deviceLockAccount.equals("new_switch")) {
						intent = new Intent(HomeKeFangActivity.this,
								DetaiActivityUnLockNewWeblView1.class);
					}else {
						intent = new Intent(HomeKeFangActivity.this,
								DetailUnLookingActivity.class);
					}
					OrderEntity order = new OrderEntity();
					order.roomNo = roomEntity.roomNo;
					order.roomId = roomEntity.id;
					order.roomEntity = roomEntity;
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					long currMin = System.currentTimeMillis();
					String start = format.format(new Date(currMin));
					String end = null;
					// Either branch sets the end 30 minutes after the start: 30 * 60 * 1000 =
					// 1,800,000 ms, so a start of 10:00:00 gives an end of 10:30:00.
					if (type==1||type==20) {
						// 开始时间加上30分钟
						currMin = currMin + (1 * 30 * 60 * 1000);
						end = format.format(new Date(currMin));
					}else {
						currMin = currMin + (1 * 30 * 60 * 1000);
						end = format.format(new Date(currMin));
					}
					order.inTime = start;
					order.outTime = end;
					intent.putExtra("data", order);
					
					intent.putExtra("type", type);
					startActivity(intent);
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Posts the new state for one room, then on success updates only the row at index instead of
	 * reloading the list.
	 */
	private void changeRoomStatus(int id,final int state,final int index) {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ROOM_UPDATE_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("versionCode",
					AppUtils.getVersionCode(this));
			jsonReq.put("versionType",
					2);
			jsonReq.put("id", id);
			jsonReq.put("hotelIds",hotelPrefs.getString("hotelIds",""));
			// A requested state of 100 is sent to the server as 3, but setRoomState later receives
			// the unmapped value.
			jsonReq.put("state",state==100?3:state);
			jsonReq.put("qingsao",2);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the request body is sent encrypted in the "mwh" field
		JSONObject encrypted = new JSONObject();
		try {
			// If encryption throws, the body stays an empty JSON object and is still sent.
			encrypted.put("mwh", AesCipher.getInstance().encrypt(jsonReq.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		nameValuePairList.add(new BasicNameValuePair("jsonStr", encrypted.toString()));
		task.setParmer(nameValuePairList);
		
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && taskResult.resultObj != null) {
					dataHandle((String)taskResult.resultObj);
				}else {
					ToastUtil.showToast(HomeKeFangActivity.this, R.string.net_error);
				}
			}
			// A reply with a non-empty mwh field is decrypted and parsed as an OrderResponse; a
			// reply without one shows the plain text field as the message.
			private void dataHandle(String json) {
					BaseResponse response = new Gson().fromJson(
							 json, BaseResponse.class);
					if (response.mwh!=null&&!response.mwh.equals("")) {
						String decrypted = "";
						try {
							decrypted = AesCipher.getInstance().decrypt(response.mwh);
						} catch (Exception e) {
							e.printStackTrace();
						}
						OrderResponse orderResponse = new Gson().fromJson(decrypted,OrderResponse.class);
						if (orderResponse.code == 200) {
							ToastUtil.showToast(HomeKeFangActivity.this,"房间状态更新成功");
							// Patches the row's state in place, so the list reflects the change
							// without a new request.
							roomAdapter.setRoomState(state,index);
						}else {
							ToastUtil.showToast(HomeKeFangActivity.this, orderResponse.text);
						}
					}else {
						ToastUtil.showToast(HomeKeFangActivity.this, response.text);
					}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Negative counts are clamped to 0, so the badge shows only for positive counts; its text
		// is the count at text size 6.
		if (qingSao<0) {
			qingSao = 0;
		}
		
		if (qingSao>0) {
			messageBadge.setText(""+qingSao);
			
			messageBadge.setTextSize(6);
			messageBadge.show();
			
		}else {
			messageBadge.hide();
		}
	}
}
