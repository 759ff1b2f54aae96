/*
 * Shows the room records for the ids passed in the extra "idss" in a pull-to-refresh list that
 * pages both ways. loadRooms sends pageNo and pageSize and fills RoomAdapter2. onRefresh moves
 * pageNo before each load and remembers the old value in previousPage, which the callback restores
 * when the request or the server fails. The first page is loaded from initAdapter, after initViews
 * has set up the list.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.RoomAdapter2;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.RoomResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.widget.PullToRefresh;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TongJiRoomListActivity extends BaseActivity implements
		PullToRefresh.OnRefreshListener {
	private PullToRefreshListView listView;
	private RoomAdapter2 roomAdapter;
	private ListView innerListView;
	private int pageSize = 100;
	private int pageNo = 1;
	/**
	 * The page in effect before the latest change in onRefresh, kept so a failed load can fall
	 * back to it.
	 */
	private int previousPage = 1;

	private String roomIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		KyptApplication.getInstance().addActivity(this);
		roomIds = getIntent().getStringExtra("idss");
		setTitleBar("开房记录");
		initViews();
		initAdapter();
		bindListeners();
	}

	/**
	 * 初始化控件
	 * */
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// MODE_BOTH allows both pulling down and pulling up; onRefresh tells them apart through
		// getCurrentMode.
		listView.setMode(PullToRefreshListView.MODE_BOTH);
		innerListView = listView.getRefreshableView();
		listView.setOnRefreshListener(this);
	}

	private void bindListeners() {

	}

	/**
	 * 初始化适配器
	 * */
	private void initAdapter() {
		List<RoomEntity> data = new ArrayList<RoomEntity>();
		roomAdapter = new RoomAdapter2(this, data);
		innerListView.setAdapter(roomAdapter);
		// The first load runs here directly rather than through onRefresh, with pageNo still 1.
		listView.setCurrentMode(0);
		loadRooms();
	}

	private void loadRooms() {
		// The refresh indicator is shown for every load, including the first, and
		// onRefreshComplete at the top of the callback stops it whatever the outcome.
		listView.setRefreshing(true);
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.PHONE_ROOM_LIST_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		JSONObject jo = new JSONObject();
		try {
			jo.put("versionCode", AppUtils.getVersionCode(this));
			jo.put("versionType", 2);
			jo.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			jo.put("idss", roomIds);
			jo.put("pageNo", pageNo);
			jo.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parames.add(new BasicNameValuePair("jsonStr", jo.toString()));
		task.setParmer(parames);
		task.execute(param);
		DebugLog.logError("parms", jo.toString());
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult result) {
				listView.onRefreshComplete();
				if (result != null && result.resultObj != null) {
					RoomResponse response = new Gson()
							.fromJson((String) result.resultObj, RoomResponse.class);
					if (response.code == 200) {
						// A first page with rows replaces the list and a later page appends. An
						// empty first page clears the list with a no-data toast, while an empty
						// later page keeps what is shown and reports the last page.
						if (response.datas.size() > 0) {
							if (pageNo == 1) {
								roomAdapter.clear();
								roomAdapter.addRooms(response.datas);
							} else {
								roomAdapter.addRooms(response.datas);
							}
						} else {
							if (pageNo == 1) {
								ToastUtil.show(TongJiRoomListActivity.this, "暂无数据！");
								roomAdapter.clear();
							} else {
								ToastUtil.show(TongJiRoomListActivity.this, "已到尾页！");
							}
						}
					} else {
						// Example: pulling up on page 3 sets previousPage to 3 and pageNo to 4. A
						// non-200 reply or a network error resets pageNo to 3, so the next pull-up
						// asks for page 4 again.
						pageNo = previousPage;
						ToastUtil.show(TongJiRoomListActivity.this, response.text);
					}
				} else {
					pageNo = previousPage;
					ToastUtil.show(TongJiRoomListActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		switch (listView.getCurrentMode()) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
			// reload from the first page
			previousPage = pageNo;
			pageNo = 1;
			loadRooms();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
			// load the next page
			previousPage = pageNo;
			pageNo++;
			loadRooms();
			break;
		default:
			break;
		}
	}
}
