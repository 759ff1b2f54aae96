/*
 * Shows the hotel's rooms in a pull-to-refresh list and lets staff act on a room according to its
 * state. loadRooms posts a paged request built from pageNo and pageSize and fills RoomAdapter:
 * page 1 replaces the rows and later pages are appended. onRefresh and onResume set pageNo before
 * calling loadRooms, and the response handler moves pageNo back when a later page fails or comes
 * back empty. Tapping a row opens an action sheet whose entries either start OrderActivity, open
 * an unlock screen through openRoomDetail, or call updateRoomState. updateRoomState sends an
 * encrypted update and, on success, changes only that row in the adapter.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.RoomAdapter;
import com.lemon.house.manager.application.KyptApplication;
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
import com.lemon.house.manager.widget.InputDialog;
import com.lemon.house.manager.widget.PullToRefresh;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself as the help-button click handler, the row click handler and the pull-to-refresh
 * listener, so each of those callbacks is routed to the methods below.
 */
public class FangTaiActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefresh.OnRefreshListener {

	private PullToRefreshListView refreshListView;

	private ListView listView;

	/**
	 * Sent as pageSize in every list request.
	 */
	private int pageSize = 100;

	/**
	 * 1-based page of the current list request; the loadRooms callback reads the value current
	 * when the response arrives, both to choose between replacing and appending rows and to step
	 * it back.
	 */
	private int pageNo = 1;

	private ImageView helpButton;

	private RoomAdapter roomAdapter;

	private int lastPageNo = 1;

	public static int requestCode = 201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		KyptApplication.getInstance().addActivity(FangTaiActivity.this);
		setTitleBar("房态管理");
		// initViews must run before initAdapter and bindListeners, because those use listView,
		// refreshListView and helpButton, which are only assigned in initViews.
		initViews();
		initAdapter();
		bindListeners();
	}

	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// MODE_BOTH allows pulling from either end; onRefresh tells the two gestures apart with
		// getCurrentMode.
		refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		helpButton = (ImageView) findViewById(R.id.bangzhu);
	}

	private void bindListeners() {
		helpButton.setOnClickListener(this);
	}

	private void initAdapter() {
		ArrayList<RoomEntity> rooms = new ArrayList<RoomEntity>();
		roomAdapter = new RoomAdapter(this, rooms);
		listView.setAdapter(roomAdapter);
		// The first load runs with pageNo 1, so its result replaces the empty list created above.
		refreshListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
		loadRooms();
	}

	private void loadRooms() {
		// Shows the refresh indicator while the request runs; the callback ends it with
		// onRefreshComplete whatever the outcome.
		refreshListView.setRefreshing(true);
		RequestTask task = new RequestTask(FangTaiActivity.this, new JsonStrParser());
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ROOM_LIST_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("versionCode",
					AppUtils.getVersionCode(FangTaiActivity.this));
			jsonObject.put("versionType", 2);
			// Missing preferences fall back to an empty hotelIds string and a hotelId of 0.
			jsonObject
					.put("hotelIds",
							hotelPrefs.getString("hotelIds", ""));
			jsonObject.put("hotelId",
					hotelPrefs.getInt("hotelId", 0));
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole JSON object travels unencrypted as one form field named jsonStr, unlike the
		// encrypted body built in updateRoomState.
		parms.add(new BasicNameValuePair("jsonStr", jsonObject.toString()));
		task.setParmer(parms);
		task.execute(param);
		DebugLog.logError("parms", jsonObject.toString());
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				refreshListView.onRefreshComplete();
				if (result != null && result.resultObj != null) {
					Gson gson = new Gson();
					RoomResponse roomResponse = gson.fromJson((String) result.resultObj,
							RoomResponse.class);
					// Only a parsed code of 200 counts as success; any other code shows the
					// server's text and undoes a page advance.
					if (roomResponse.code == 200) {

						if (roomResponse.datas.size() > 0) {
							// Page 1 means a fresh load from a pull-down, from onResume or from
							// the first load, so old rows are dropped; any later page is appended
							// to what is shown.
							if (pageNo == 1) {
								roomAdapter.clearRooms();
								roomAdapter.addRooms(roomResponse.datas);
							} else {
								roomAdapter.addRooms(roomResponse.datas);
							}
								
							// roomSize holds the row count of the page just received, not the
							// total in the adapter; for example, page 2 with 40 rooms stores 40.
							hotelPrefs.edit()
									.putInt("roomSize", roomResponse.datas.size())
									.commit();
						} else {
							if (pageNo == 1) {
								ToastUtil.showToast(FangTaiActivity.this, "暂无数据！");
								roomAdapter.clearRooms();
							} else {
								// An empty later page means the previous page was the last one, so
								// pageNo steps back and the next pull-up asks for the same page
								// again; for example, an empty page 3 returns pageNo to 2.
								pageNo--;
								ToastUtil.showToast(FangTaiActivity.this, "已到尾页！");
							}

						}

					} else {
						if (pageNo > 1)
							pageNo--;
						ToastUtil.showToast(FangTaiActivity.this, roomResponse.text);
					}
				} else {
					// On a network failure or a null body, the same step-back keeps pageNo on the
					// last page that loaded after a pull-up advanced it.
					if (pageNo > 1)
						pageNo--;
					ToastUtil.showToast(FangTaiActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// 1: pulled down (reload first page), 2: pulled up (next page)
		switch (refreshListView.getCurrentMode()) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
			// lastPageNo keeps the page reached before the reset; setting pageNo to 1 makes
			// loadRooms replace the list rather than append to it.
			lastPageNo = pageNo;
			pageNo = 1;
			loadRooms();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
			// pageNo is advanced before the request; loadRooms lowers it again when that page
			// fails or is empty.
			pageNo++;
			loadRooms();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens the help screen with a type extra of 2.
		case R.id.bangzhu:
			intent = new Intent(FangTaiActivity.this, HelpActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a state change for one room. When the decrypted reply reports code 200, it updates
	 * only the row at position through setRoomState rather than reloading the list. roomRepair is
	 * sent only when state is 4; callers pass null otherwise.
	 */
	private void updateRoomState(final int roomId, final int state,
			final int position,String roomRepair) {
		RequestTask task = new RequestTask(FangTaiActivity.this, new JsonStrParser());
		// The inherited progressDialog is handed to this task, whereas loadRooms relies on the
		// list's refresh indicator.
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ROOM_UPDATE_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", roomId);
			jsonObject.put("versionCode",
					AppUtils.getVersionCode(FangTaiActivity.this));
			jsonObject.put("versionType", 2);
			jsonObject
					.put("hotelIds",
							hotelPrefs.getString("hotelIds", ""));
			// 100 is a cleaning request: sent as state 3 with the qingsao flag
			if (state == 100) {
				jsonObject.put("qingsao", 1);
				jsonObject.put("state", 3);
			} else {
				jsonObject.put("state", state);
			}
			if(state == 4){
				jsonObject.put("roomRepair", roomRepair);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the request body is sent encrypted under the "mwh" key
		JSONObject encryptedJson = new JSONObject();
		try {
			encryptedJson.put("mwh",
					AesCipher.getInstance().encrypt(jsonObject.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The form field is still named jsonStr, but its value is a JSON object whose only key,
		// mwh, holds the encrypted request.
		parms.add(new BasicNameValuePair("jsonStr", encryptedJson.toString()));
		task.setParmer(parms);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				if (result != null && result.resultObj != null) {
					Gson gson = new Gson();
					BaseResponse baseResponse = gson.fromJson(
							(String) result.resultObj, BaseResponse.class);
					// A reply without an mwh value is treated as an error carried in text;
					// otherwise mwh is decrypted and parsed as an OrderResponse, and that
					// response's code decides success.
					if (baseResponse.mwh == null
							|| baseResponse.mwh.equals("")) {
						ToastUtil.showToast(FangTaiActivity.this,
								baseResponse.text);
					} else {
						String content = "";
						try {
							content = AesCipher.getInstance().decrypt(
									baseResponse.mwh);
						} catch (Exception e) {
							e.printStackTrace();
						}
						OrderResponse orderResponse = gson.fromJson(content,
								OrderResponse.class);
						if (orderResponse.code == 200) {
							ToastUtil.showToast(FangTaiActivity.this, "房间状态更新成功");
							// The adapter receives the state as requested, for example 1 after
							// choosing the first entry on a state-3 or state-4 row.
							roomAdapter.setRoomState(state, position);
						} else {
							ToastUtil
									.showToast(FangTaiActivity.this, orderResponse.text);
						}
					}

				} else {
					ToastUtil.showToast(FangTaiActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// A roleId of 2 or 8 blocks all row actions; a missing roleId reads as 0 and is allowed.
		if (hotelPrefs.getInt("roleId", 0) == 2
				||hotelPrefs.getInt("roleId", 0) == 8) {
			ToastUtil.showToast(FangTaiActivity.this, "无操作权限！");
		} else {
			final RoomEntity item = (RoomEntity) roomAdapter.getItem(position);
			// Rows with type 2 get no action sheet.
			if (item.type == 2) {
				ToastUtil.showToast(FangTaiActivity.this, "房间已下架，不可操作！");
			} else {
				// The entries offered depend on the room's state, and their order fixes the index
				// i that onActionSelected receives; states 2 and 5 share one list. In each list
				// the last entry matches no branch below, so choosing it starts nothing.
				String list[] = null;
				if (item.state == 1) {
					list = new String[] { "开房", "取消" };
				} else if (item.state == 2 || item.state == 5) {
					list = new String[] { "预定房", "取消" };
				} else if (item.state == 3) {
					list = new String[] { "转空房", "清扫二维码", "转为维修房", "取消" };
				} else if (item.state == 4) {
					list = new String[] { "转空房", "管理员二维码", "取消" };
				}

				ActionSheetDialog dialog = new ActionSheetDialog(
						FangTaiActivity.this, list);
				dialog.setOnItemSelectListener(new ActionSheetDialog.OnItemSelectListener() {
					// Shared by every branch and by openRoomDetail, each of which assigns it
					// before starting an activity.
					Intent intent = null;
					@Override
					public void onActionSelected(int i) {
						// States 1, 2 and 5 all open OrderActivity for index 0 with the same
						// extras, and the room itself goes along as roomData.
						if (item.state == 1 && i == 0) {
							intent = new Intent(FangTaiActivity.this,
									OrderActivity.class);
							intent.putExtra("roomId", item.id);
							intent.putExtra("hotelId", item.hotelId);
							intent.putExtra("price", item.price);
							intent.putExtra("roomData", item);
							startActivity(intent);
						}

						if (item.state == 2 || item.state == 5) {
							switch (i) {
							case 0:
								intent = new Intent(FangTaiActivity.this,
										OrderActivity.class);
								intent.putExtra("roomId", item.id);
								intent.putExtra("hotelId", item.hotelId);
								intent.putExtra("price", item.price);
								intent.putExtra("roomData", item);
								startActivity(intent);
								break;

							default:
								break;
							}
						}

						// For state 3, index 0 sets the room to state 1, index 1 asks for
						// confirmation before opening the unlock screen with type 1, and index 2
						// collects text that becomes roomRepair for a change to state 4.
						if (item.state == 3) {
							switch (i) {
							case 0:
								updateRoomState(item.id, 1, position,null);
								break;
							case 1:
								ConfirmDialog confirmDialog = new ConfirmDialog(
										FangTaiActivity.this, R.style.DialogView);
								confirmDialog
										.setMessageText("确认清扫房间？锁码有效时间30分钟，30分钟后将自动转为空房");
								confirmDialog.setConfirmText("确认");
								confirmDialog.setTitleText("温馨提示");
								confirmDialog.setCancelable(false);
								confirmDialog
										.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

											@Override
											public void onConfirm() {
												openRoomDetail(1,item);
											}
 
										});
								confirmDialog.show();
								break;
							case 2:
								InputDialog inputDialog = new InputDialog(FangTaiActivity.this,R.style.DialogView);
								inputDialog.setConfirmText("确认");
								inputDialog.setTitleText("系统提示");
								inputDialog.setCancelable(false);
								inputDialog.setOnSubmitListener(new InputDialog.OnSubmitListener() {
									
									@Override
									public void onSubmit(String content) {
										updateRoomState(item.id, 4, position,content);
									}
								});
								inputDialog.show();
								break;
							default:
								break;
							}
						}

						// For state 4, index 0 sets the room to state 1, and index 1 opens the
						// unlock screen with type 6 without a confirmation.
						if (item.state == 4) {
							switch (i) {
							case 0:
								updateRoomState(item.id, 1, position,null);
								break;
							case 1:
								openRoomDetail(6,item);
								break;
							default:
								break;
							}
						}

					}

					
					// Chooses the unlock screen by the room's deviceLockAccount: the exact value
					// new_switch selects DetaiActivityUnLockNewWeblView1, and any other value
					// selects DetailUnLookingActivity. The OrderEntity fields are read from the
					// clicked item, which every call also passes as room.
					final void openRoomDetail(int index,RoomEntity room){
						if(room.deviceLockAccount.equals("new_switch")){
							intent = new Intent(
									FangTaiActivity.this,
									DetaiActivityUnLockNewWeblView1.class);
						}else{
							intent = new Intent(
									FangTaiActivity.this,
									DetailUnLookingActivity.class);
						}
						OrderEntity orderEntity = new OrderEntity();
						orderEntity.roomNo = item.roomNo;
						orderEntity.roomId = item.id;
						orderEntity.roomEntity = item;
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");

						long currentTime = System.currentTimeMillis();
						long endTime;
						String beginTime = dateFormat.format(new Date(
								currentTime));
						// Both branches give a 30-minute window: an inTime of 14:00:00 yields an
						// outTime of 14:30:00, both formatted as yyyy-MM-dd HH:mm:ss.
						if (index == 1 || index == 20)
							endTime = currentTime + 30 * 60 * 1000;
						else
							endTime = currentTime + 30 * 60 * 1000;
						String finalTime = dateFormat.format(new Date(endTime));
						orderEntity.inTime = beginTime;
						orderEntity.outTime = finalTime;

						intent.putExtra("data", orderEntity);

						// type carries index: 1 from the cleaning confirmation or 6 from the
						// state-4 entry.
						intent.putExtra("type", index);

						startActivity(intent);
					}
				});
				dialog.show();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// pushEnabled is consumed here, and clearing it first means one raise of the flag triggers
		// one reload from page 1, which replaces the list.
		if (KyptApplication.pushEnabled) {
			KyptApplication.pushEnabled = false;
			pageNo = 1;
			loadRooms();
		}
	}

}
