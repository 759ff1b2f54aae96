/*
 * Shows the hotel's messages as a paged, pull-to-refresh list and opens the linked order when a
 * message is tapped. initAdapter sets an empty view and an empty adapter and loads page 1.
 * onRefresh resets or advances pageNo, and loadData's listener replaces or appends rows. On
 * failure pageNo steps back by one instead of using a saved page. A tap updates the stored message
 * count and the row's state before it starts the order screen.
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
import com.lemon.house.manager.adapter.MessageAdapter;
import com.lemon.house.manager.entity.MessageEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.MessageResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.widget.PullToRefreshBase;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener ,PullToRefreshBase.OnRefreshListener{

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private MessageAdapter adapter;
	/**
	 * Rows per request; fewer rows back than this ends paging.
	 */
	private int pageSize = 10;
	private int pageNo = 1;
	private int previousPage = 1;

	private void bindViews()
	{
		refreshListView = (PullToRefreshListView)findViewById(R.id.list);
		refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
		listView = refreshListView.getRefreshableView();

		refreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	private void setupExtras()
	{

	}

	private void initAdapter(){
		// The empty view is added to refreshListView so it is part of the layout, and setEmptyView
		// makes the ListView show it while the adapter has no rows.
		View view = LayoutInflater.from(this).inflate(R.layout.empty_lay,null);
		refreshListView.addView(view);
		listView.setEmptyView(view);
		adapter = new MessageAdapter(this,new ArrayList<MessageEntity>());
		listView.setAdapter(adapter);
		refreshListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
		loadData();
	}

	private void loadData() {
		// The refreshing indicator is shown by code only for page 1; a pull-up shows its own
		// indicator through the pull gesture.
		if(pageNo == 1) {
			refreshListView.setRefreshing(true);
		}
		RequestTask task = new RequestTask(this,new JsonStrParser());
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.MESSAGE_PAGE_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> paramer = new ArrayList<NameValuePair>();

		// Besides the hotel ids, this request sends the single stored hotelId, with 0 as the
		// default, and the JSON goes out as the jsonStr field.
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("versionCode",AppUtils.getVersionCode(this));
			jsonParam.put("versionType",2);
			jsonParam.put("hotelIds",hotelPrefs.getString("hotelIds",""));
			jsonParam.put("hotelId",hotelPrefs.getInt("hotelId", 0));
			jsonParam.put("pageNo",pageNo);
			jsonParam.put("pageSize",pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		paramer.add(new BasicNameValuePair("jsonStr", jsonParam.toString()));
		task.setParmer(paramer);
		task.execute(param);

		task.setTaskFinishedListener(new ITaskFinishedListener(){
			@Override
			public void onTaskFinished(TaskResult result)
			{
				// The indicator is ended on every outcome before the reply is checked.
				refreshListView.onRefreshComplete();
				if(result != null&&result.resultObj!=null){
					DebugLog.logError("json", (String)result.resultObj);
					Gson gson = new Gson();
					MessageResponse response = gson.fromJson((String)result.resultObj,MessageResponse.class);
					if(response.code == 200){
						if(response.datas.size()>0){
							// Page 1 replaces the messages and later pages append; unlike the
							// merchant lists, no toast is shown for an empty first page, because
							// the empty view shows instead.
							if(pageNo == 1){
								adapter.clear();
								adapter.addItems(response.datas);
							}else{
								adapter.addItems(response.datas);
							}
							// Example: with pageSize 10, a reply of 3 rows is short, so the mode
							// is changed to stop further paging.
							if(response.datas.size()<pageSize){
								refreshListView.setMode(0);
							}
						}else{
							refreshListView.setMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
							if(pageNo == 1){
								adapter.clear();
							}else{
								ToastUtil.show(MessageActivity.this, "已到尾页！");
							}
						}
					}else{
						// Steps back one page but never below 1: a failed pull-up from 2 to 3
						// returns pageNo to 2, and a failed pull-down stays at 1.
						if(pageNo > 1)
							pageNo--;
						ToastUtil.show(MessageActivity.this, response.text);
					}
				}else{
					if(pageNo > 1)
						pageNo--;
					ToastUtil.showRes(MessageActivity.this, R.string.net_error);
				}
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each tap lowers the stored msgNum by one, counting from 0 when none is stored, and then
		// sets state 2 on the tapped row.
		hotelPrefs.edit().putInt("msgNum", hotelPrefs.getInt("msgNum", 0)-1).commit();
		adapter.setItemState(2,position);
		MessageEntity message = (MessageEntity)adapter.getItem(position);
		Intent intent = new Intent(this,OrderDetailActivity.class);
		// The message's dataId is passed as pushID to the order detail screen.
		intent.putExtra("pushID",message.dataId);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitleBar("消息管理");
		bindViews();
		setupExtras();
		// initAdapter comes after bindViews because it uses listView and refreshListView and
		// starts the first load.
		initAdapter();
	}

	@Override
	public void onRefresh() {
		switch(refreshListView.getCurrentMode()){
			case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
				// Pull-down always reloads from page 1.
				previousPage = pageNo;
				pageNo = 1;
				loadData();
				break;
			case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
				// a failed page is asked for again: loadData lowers pageNo when it fails
				pageNo++;
				loadData();
				break;
			default:
				break;
		}
	}
}
