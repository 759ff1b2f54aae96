/*
 * Lists check-in report entries for the hotel as a paged, pull-to-refresh list, and lets a row
 * button set that entry's state to 2. onCreate wires the views and listeners, then initAdapter
 * hooks the row button to removeBaoBei and loads page 1 through requestBaoBeiList. Both requests
 * post one JSON form field and parse the reply with Gson. The list request pages by moving pageNo
 * forward before sending and stepping it back when a later page is empty or the request fails. A
 * row tap opens the order detail for that entry.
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
import com.lemon.house.manager.adapter.CardBaoBeiAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.CardBaoBeiEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.response.CardBaoBeiResponse;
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

public class BaoBeiListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefresh.OnRefreshListener {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private CardBaoBeiAdapter adapter;

	private int pageSize = 10;
	/**
	 * Page last requested; pull-up raises it before the request, and the reply handler lowers it
	 * again when that page yields nothing. Example: page 2 shown, pull-up asks for 3, an empty
	 * reply puts pageNo back to 2.
	 */
	private int pageNo = 1;
	private int lastPageNo = 1;

	/**
	 * Posts the row's id with state 2. Only on a 200 reply does it set that adapter row to state 2
	 * and lower the saved baobeiNum counter by one, so the count drops once per confirmed change.
	 * The final position keeps the reply tied to the row that was tapped.
	 */
	private void removeBaoBei(CardBaoBeiEntity entity, final int position) {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam taskParam = new TaskParam();
		taskParam.put("param_url", AppConstants.CARD_UPDATE_URL);
		taskParam.put("param_http_method", "POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("id", entity.id);
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("versionType", 2);
			json.put("state", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);
		task.execute(taskParam);
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				refreshListView.onRefreshComplete();
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", (String) result.resultObj);
					Gson gson = new Gson();
					BaseResponse response = gson.fromJson(
							(String) result.resultObj,
							BaseResponse.class);
					if (response.code == 200) {
						adapter.setItemState(position, 2);
						// commit writes the new count to storage before returning.
						hotelPrefs
								.edit()
								.putInt("baobeiNum",
										hotelPrefs.getInt("baobeiNum", 0) - 1)
								.commit();
					} else {
						ToastUtil.show(BaoBeiListActivity.this, response.text);
					}
				} else {
					ToastUtil.show(BaoBeiListActivity.this, R.string.net_error);
				}
			}
		});
	}

	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.list);
		refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
		listView = refreshListView.getRefreshableView();
	}

	private void initListeners() {
		refreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initAdapter() {
		View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_lay,
				null);
		// The empty placeholder goes into the refresh list itself and is shown by the list view
		// whenever the adapter has no rows.
		refreshListView.addView(emptyView);
		listView.setEmptyView(emptyView);
		List<CardBaoBeiEntity> entityList = new ArrayList<CardBaoBeiEntity>();
		adapter = new CardBaoBeiAdapter(this, entityList);
		listView.setAdapter(adapter);
		adapter.setOnButtonClickListener(new CardBaoBeiAdapter.OnButtonClickListener() {

			@Override
			public void onButtonClick(CardBaoBeiEntity entity, int position) {
				removeBaoBei(entity, position);
			}
		});
		setTitleBar("入住报备");
		requestBaoBeiList();
	}

	private void requestBaoBeiList() {
		// Shows the pull indicator for every load, including the first, instead of a progress
		// dialog; the reply handler ends it.
		refreshListView.setRefreshing(true);
		RequestTask task = new RequestTask(this, new JsonStrParser());
		TaskParam taskParam = new TaskParam();
		taskParam.put("param_url", AppConstants.CARD_QUERY_URL);
		taskParam.put("param_http_method", "POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);
		task.execute(taskParam);
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				refreshListView.onRefreshComplete();
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", (String) result.resultObj);
					Gson gson = new Gson();
					CardBaoBeiResponse response = gson.fromJson(
							(String) result.resultObj,
							CardBaoBeiResponse.class);
					if (response.code == 200) {
						if (response.datas.size() > 0) {
							// Page 1 replaces the rows; any later page appends to them.
							if (pageNo == 1) {
								adapter.clear();
								adapter.addItems(response.datas);
							} else {
								adapter.addItems(response.datas);
							}
						} else {
							if (pageNo == 1) {
								adapter.clear();
							} else {
								// An empty later page undoes the pull-up increment so the next
								// pull-up asks for the same page number again.
								pageNo--;
								ToastUtil.show(BaoBeiListActivity.this,
										"已到尾页！");
							}
						}
					} else {
						// On an error reply or a network failure the increment is undone too, but
						// page 1 is kept since it is the lowest page.
						if (pageNo > 1) {
							pageNo--;
						}
						ToastUtil.show(BaoBeiListActivity.this, response.text);
					}
				} else {
					if (pageNo > 1) {
						pageNo--;
					}
					ToastUtil.show(BaoBeiListActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-down resets to page 1; pull-up moves to the next page before loading.
		switch (refreshListView.getCurrentMode()) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
			lastPageNo = pageNo;
			pageNo = 1;
			requestBaoBeiList();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
			pageNo++;
			requestBaoBeiList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_m);
		KyptApplication.getInstance().addActivity(this);
		initViews();
		initListeners();
		initAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header row is added to this list, so the tapped position indexes the adapter
		// directly; the entry's orderId is passed under the key pushID.
		CardBaoBeiEntity entity = (CardBaoBeiEntity) adapter.getItem(position);
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("pushID", entity.orderId);
		startActivity(intent);
	}
}
