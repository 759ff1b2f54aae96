/*
 * Lists room details for the room ids handed over in the intent's "outList" and "noList" extras.
 * On creation it binds the pull-to-refresh list and attaches an empty RoomSaleAdapter that also
 * receives both id lists. It then posts one request whose JSON body carries the merged ids and the
 * stored userId. The callback either fills the adapter, clears it or shows a toast, and in every
 * case it ends the refresh indicator.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.RoomSaleAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.RoomResponse;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShangHuRoomActivity extends BaseActivity {

	public static int requestCode = 201;

	private ListView listView;
	private RoomSaleAdapter adapter;
	private PullToRefreshListView refreshListView;

	public List<Integer> outIds, noIds;

	private int pageSize = 100;
	private int pageNo = 1, pageCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		KyptApplication.getInstance().addActivity(this);
		setTitleBar("房态明细");
		// These casts are unchecked. Both extras must be present, because requestRooms calls
		// addAll on each list and a null list throws NullPointerException.
		outIds = (List<Integer>) getIntent().getSerializableExtra("outList");
		noIds = (List<Integer>) getIntent().getSerializableExtra("noList");

		bindViews();
		setupAdapter();
		initExtras();
	}

	private void initExtras() {

	}

	private void bindViews() {
		refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.list);
		refreshListView.setMode(0);
		// The adapter is set on the inner ListView returned by the wrapper, not on the wrapper
		// itself.
		listView = refreshListView.getRefreshableView();

	}

	private void setupAdapter() {
		List<RoomEntity> list = new ArrayList<RoomEntity>();
		adapter = new RoomSaleAdapter(this, list, outIds,noIds);
		listView.setAdapter(adapter);
		refreshListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
		requestRooms();
	}

	private void requestRooms() {
		// Shows the refresh indicator; the callback turns it off whatever the outcome.
		refreshListView.setRefreshing(true);
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(this.progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ROOM_LIST_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The ids are merged with the out ids first and the no ids after, into one list. Ids
		// present in both lists appear twice.
		List<Integer> allIds = new ArrayList<Integer>();
		allIds.addAll(outIds);
		allIds.addAll(noIds);
		RoomRequest request = new RoomRequest();
		request.a = allIds;
		request.b=supplierPrefs.getString("userId","");
		// Gson encodes the request as an object with keys a and b, which is sent as the single
		// form field jsonStr.
		list.add(new BasicNameValuePair("jsonStr", new Gson().toJson(request)));
		task.setParmer(list);
		task.execute(param);

		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				refreshListView.onRefreshComplete();
				// A null result or a null payload is treated as a network failure.
				if (result != null && result.resultObj != null) {
					RoomResponse response = new Gson()
							.fromJson((String) result.resultObj,
									RoomResponse.class);
					if (response.code == 200) {
						if (response.datas.size() > 0) {
							// The first page replaces whatever the adapter shows, while later
							// pages are appended to it.
							if (pageNo == 1) {
								adapter.clearRooms();
								adapter.addRooms(response.datas);
							} else {
								adapter.addRooms(response.datas);
							}
						} else {
							// An empty first page also clears the list, so rooms from an earlier
							// load do not stay visible.
							if (pageNo == 1) {
								ToastUtil.show(ShangHuRoomActivity.this,
										"暂无数据！");
								adapter.clearRooms();
							} else {
								ToastUtil.show(ShangHuRoomActivity.this,
										"已到尾页！");
							}
						}
					} else {
						// Any code other than 200 shows the server's text message instead of
						// touching the list.
						ToastUtil.show(ShangHuRoomActivity.this,
								response.text);
					}
				} else {
					ToastUtil.show(ShangHuRoomActivity.this, R.string.net_error);
				}
			}
		});
	}

	// field names are the JSON keys sent to the server
	class RoomRequest implements Serializable{
		public List<Integer> a;
		public String b;
	}
}
