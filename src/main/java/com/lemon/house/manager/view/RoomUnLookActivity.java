/*
 * Shows paged unlocking records for one room, taken from the "roomId" extra, or 0 when it is
 * absent. loadRecords posts the current pageNo and pageSize, and on a 200 reply it replaces the
 * rows for page 1 or appends them for later pages. onRefresh sets the page before each call.
 * pageNo and lastPageNo together let a failed load fall back to the page that was shown before.
 * The pull mode narrows to pull-down once a page comes back empty, and widens again when page 1
 * has rows.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.UnlockedRoomAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.RoomUnlockingEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.RoomUnlockingResponse;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.manager.widget.PullToRefresh;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomUnLookActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefresh.OnRefreshListener {
	private PullToRefreshListView refreshList;
	private ListView listView;
	private UnlockedRoomAdapter adapter;
	private Button titleButton;
	private int roomId;
	private int pageSize = 10;
	private int pageNo = 1;
	/**
	 * This is the page that pageNo is set back to when a request fails or gets a non-200 reply.
	 */
	private int lastPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		KyptApplication.getInstance().addActivity(this);
		roomId = getIntent().getIntExtra("roomId", 0);
		setTitleBar("开锁记录");
		initViews();
		initAdapter();
		initListeners();
	}

	private void initViews() {
		titleButton = (Button) findViewById(R.id.title_login_btn);
		titleButton.setText("添加");
		titleButton.setVisibility(View.GONE);
		refreshList = (PullToRefreshListView) findViewById(R.id.list);
		refreshList.setMode(PullToRefreshListView.MODE_BOTH);
		listView = refreshList.getRefreshableView();
		refreshList.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initAdapter() {
		ArrayList<RoomUnlockingEntity> datas = new ArrayList<RoomUnlockingEntity>();
		adapter = new UnlockedRoomAdapter(RoomUnLookActivity.this, datas);
		listView.setAdapter(adapter);
		// The first load runs with the default pageNo of 1, so its rows replace the empty list.
		refreshList.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
		loadRecords();
	}

	private void loadRecords() {
		// The refresh indicator is turned on here and turned off by onRefreshComplete in the
		// handler, which runs on every outcome.
		refreshList.setRefreshing(true);
		RequestTask task = new RequestTask(this,
				new JsonStrParser());
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.UNLOOK_LIST_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> prams = new ArrayList<NameValuePair>();

		JSONObject json = new JSONObject();
		try {
			json.put("versionCode",
					AppUtils.getVersionCode(RoomUnLookActivity.this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("roomId", roomId);
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prams.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(prams);
		task.execute(param);
		DebugLog.logError("parms", json.toString());

		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				refreshList.onRefreshComplete();
				if (result != null && result.resultObj != null) {
					RoomUnlockingResponse response = new Gson().fromJson(
							(String) result.resultObj, RoomUnlockingResponse.class);
					if(response.code == 200){
						if(response.datas.size() > 0){
							if(pageNo == 1){
								refreshList.setMode(PullToRefreshListView.MODE_BOTH);
								refreshList.setVisibility(View.VISIBLE);
								adapter.clearRooms();
								adapter.addRooms(response.datas);
							}else{
								adapter.addRooms(response.datas);
							}
						}else{
							// An empty page narrows the list to pull-down only, so no further
							// pull-up is possible. Example: an empty page 3 shows the end-of-list
							// toast and keeps the rows from pages 1 and 2. The next pull-down
							// loads page 1, and if that page has rows both modes come back.
							refreshList.setMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
							if(pageNo == 1){
								ToastUtil.showToast(RoomUnLookActivity.this,"暂无数据！");
								adapter.clearRooms();
							}else{
								ToastUtil.showToast(RoomUnLookActivity.this,"已到尾页！");
							}

						}
					}else{
						// Example: from page 2, a pull-up sets lastPageNo to 2 and pageNo to 3. If
						// that request then fails, pageNo returns to 2, so the next pull-up asks
						// for page 3 again.
						pageNo = lastPageNo;
						ToastUtil.showToast(RoomUnLookActivity.this,response.text);
					}
				}else{
					pageNo = lastPageNo;
					ToastUtil.showToast(RoomUnLookActivity.this,R.string.net_error);
				}
			}
		});
	}

	private void initListeners() {
	}

	@Override
	public void onRefresh() {
		// 1：下拉刷新，2：上拉加载更多
		switch (refreshList.getCurrentMode()) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
			// Keeping the old page means a failed refresh puts pageNo back to it, and the rows
			// already shown are left untouched.
			lastPageNo = pageNo;
			pageNo = 1;
			loadRecords();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
			// pageNo rises before the request is sent; a failed request sets it back to
			// lastPageNo.
			lastPageNo = pageNo;
			pageNo += 1;
			loadRecords();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
