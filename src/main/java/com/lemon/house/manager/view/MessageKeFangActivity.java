/*
 * Shows a paged list of room entries posted back from AppConstants.UNLOOK_LIST_URL and lets the
 * user start a 30-minute unlock-and-clean window for one of them. Pull-down gestures reload page 1
 * and pull-up gestures request the next page; both go through loadRooms, which reads the shared
 * pageNo and either fills the adapter or steps pageNo back on failure. Tapping an entry shows a
 * confirm dialog and then opens DetailUnLookingActivity. When that screen returns its result code,
 * onActivityResult stamps the tapped entry with a new time window and redraws the list.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.RoomUnlockingAdapter;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.entity.RoomUnlockingEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.RoomUnlockingResponse;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.PullToRefresh;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 消息管理页面
 */
public class MessageKeFangActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefresh.OnRefreshListener {
	private PullToRefreshListView refreshListView;// 列表View
	private ListView listView;// 监听列表
	private RoomUnlockingAdapter adapter;

	/**
	 * Sent as pageSize and compared with the returned count: a page with fewer than 10 entries is
	 * treated as the last one.
	 */
	private int pageSize = 10;
	/**
	 * 1-based page that loadRooms requests; onRefresh sets or advances it before each call, and a
	 * failed load of a later page steps it back.
	 */
	private int pageNo = 1;
	private int previousPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitleBar("消息管理");
		initViews();
		initData();
		initList();
	}

	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// Both gestures are enabled here, and onRefresh tells them apart by reading the current
		// mode.
		refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
	}

	private void initList() {
		View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_lay,
				null);
		// The empty view is added to the refresh widget so it is part of the layout, and the inner
		// ListView shows it whenever the adapter has no items.
		refreshListView.addView(emptyView);
		listView.setEmptyView(emptyView);
		adapter = new RoomUnlockingAdapter(this, new ArrayList<RoomUnlockingEntity>());
		listView.setAdapter(adapter);
		// The first load requests page 1 with pull-down as the current mode.
		refreshListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
		loadRooms();
	}

	private void loadRooms() {
		// Only page 1 shows the spinner from code; a later page is requested by a pull-up gesture,
		// which already shows its own indicator.
		if (pageNo == 1) {
			refreshListView.setRefreshing(true);
		}
		RequestTask task = new RequestTask(this, new JsonStrParser());
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.UNLOOK_LIST_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parmer = new ArrayList<>();
		JSONObject json = new JSONObject();
		// hotelIds and roomsId come from preferences and are sent as empty strings when absent; a
		// JSONException only prints a stack trace, and the request is still sent.
		try {
			json.put("versionCode",
					AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString(
					"hotelIds", ""));
			json.put("roomIds", supplierPrefs.getString("roomsId",""));
			json.put("msgType", 1);
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON body travels as one form field named jsonStr.
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);
		task.execute(param);
		DebugLog.logError("params", json.toString());
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult result) {
				// The refresh indicator is stopped on every outcome, including failures.
				refreshListView.onRefreshComplete();
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", (String) result.resultObj);
					RoomUnlockingResponse response = new Gson()
							.fromJson((String) result.resultObj,
									RoomUnlockingResponse.class);
					if (response.code == 200) {
						if (response.datas.size() > 0) {
							// Page 1 replaces the adapter contents and later pages append, so a
							// pull-down refresh drops pages loaded earlier.
							if (pageNo == 1) {
								adapter.clear();
								adapter.addItems(response.datas);
							} else {
								adapter.addItems(response.datas);
							}
							// A short page ends paging, so the list mode is changed and no further
							// page is requested.
							if (response.datas.size() < pageSize) {
								refreshListView
										.setMode(0);
							}
						} else {
							// An empty page leaves only pull-down; on page 1 it also clears the
							// list so the empty view shows.
							refreshListView
									.setMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
							if (pageNo == 1) {
								adapter.clear();
							} else {
								ToastUtil.show(
										MessageKeFangActivity.this, "已到尾页！");
							}
						}
					} else {
						// Stepping back keeps the next pull-up on the same page: if page 3 fails,
						// pageNo returns to 2 and the next pull-up asks for 3 again.
						if (pageNo > 1)
							pageNo--;
						ToastUtil.show(
								MessageKeFangActivity.this, response.text);
					}
				} else {
					if (pageNo > 1)
						pageNo--;
					ToastUtil.show(MessageKeFangActivity.this,	R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		switch (refreshListView.getCurrentMode()) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:// 刷新首页
			previousPageNo = pageNo;
			// A refresh always restarts from page 1. Loading more advances pageNo before the
			// request, and loadRooms lowers it again when that page fails.
			pageNo = 1;
			loadRooms();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:// 加载下一页
			pageNo++;
			loadRooms();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		final RoomUnlockingEntity entity = (RoomUnlockingEntity) adapter.getItem(position);
			// An entry with no lockURL gets the first cleaning prompt and decrements the static
			// counter on HomeKeFangActivity when confirmed; otherwise a repeat is offered only
			// while its endTime is still in the future.
			if (entity.lockURL == null) {
				final ConfirmDialog dialog = new ConfirmDialog(
						this, R.style.DialogView);
				dialog.setMessage(entity.roomTitle+"，是否立即清扫？");
				dialog.setCancelable(false);
				dialog.setConfirmText("开锁清扫");
				dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

					@Override
					public void onConfirm() {
						openUnlockDetail(entity, position);
						HomeKeFangActivity.qingSao--;
					}
				});
				dialog.show();
			} else {
				long endTime = AppUtils
						.parseDateTimeToMillis(entity.endTime);
				if (endTime > System.currentTimeMillis()) {
					final ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogView);
					dialog.setMessage("是否确定再次开锁清扫？");
					dialog.setCancelable(false);
					dialog.setConfirmText("开锁清扫");
					dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							openUnlockDetail(entity, position);
						}
					});
					dialog.show();
				} else {
					ToastUtil.show(this, "此请求已处理完成");
				}
			}
	}

	/**
	 * Builds the order passed to the detail screen. It copies the room and lock fields and sets a
	 * window from now to 30 minutes later (30 * 60 * 1000 = 1,800,000 ms), so 10:00:00 gives
	 * inTime 10:00:00 and outTime 10:30:00.
	 */
	private void openUnlockDetail(RoomUnlockingEntity entity, int position) {
		Intent intent = new Intent(MessageKeFangActivity.this, DetailUnLookingActivity.class);
		OrderEntity orderEntity = new OrderEntity();
		orderEntity.roomNo = entity.roomNo;
		orderEntity.roomId = entity.roomId;
		orderEntity.id = entity.id;
		RoomEntity room = new RoomEntity();
		room.id = entity.roomId;
		room.roomNo = entity.roomNo;
		room.lockBuilding = entity.lockBuilding;
		room.lockColony = entity.lockColony;
		room.lockFloor = entity.lockFloor;
		orderEntity.roomEntity = room;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long current = System.currentTimeMillis();
		long inmillis = current;
		long outmillis = current + 30 * 60 * 1000;
		String inTime = format.format(new Date(inmillis));
		String outTime = format.format(new Date(outmillis));
		orderEntity.inTime = inTime;
		orderEntity.outTime = outTime;
		intent.putExtra("data", orderEntity);
		// The list position travels with the request so the result can name which entry to update.
		intent.putExtra("type", 300);
		intent.putExtra("position", position);
		startActivityForResult(intent, 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, and the position is read back from the result intent,
		// defaulting to 0.
		if (resultCode == DetailUnLookingActivity.RESULT_CODE) {
			int position = data.getIntExtra("position", 0);
			((RoomUnlockingEntity) adapter.getItem(position)).lockURL="dsadsd";
			// The tapped entry gets a non-null lockURL and a window from now to 30 minutes later,
			// so tapping it again before endTime takes the repeat-unlock branch.
			Calendar c = Calendar.getInstance();

			((RoomUnlockingEntity) adapter.getItem(position)).startTime= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
			c.add(Calendar.MINUTE, 30);// 通过add方法达到相加的目的
			((RoomUnlockingEntity) adapter.getItem(position)).endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
			// The entries were changed in place, so the list must be told to redraw.
			adapter.notifyDataSetChanged();
		}
	}
}
