/*
 * Shows the merchant's profit entries for the day as a paged list that loads from the server on
 * pull-down and pull-up. onCreate binds the views and then initAdapter starts the first load.
 * onRefresh picks the page from the pull direction and calls loadData. loadData posts the page
 * request, and its listener fills or extends the adapter. The fields pageNo and previousPage carry
 * the paging state between these calls, and a failed request puts pageNo back to previousPage.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.MerchantProfitAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.MerchantProfitEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.MerchantProfitResponse;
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

public class MerchantAccoutDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener{

	public static int requestCode = 201;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private MerchantProfitAdapter adapter;
	/**
	 * Number of rows asked for in each request; a reply with fewer rows than this is taken as the
	 * last page.
	 */
	private int pageSize = 10;
	private int pageNo = 1;
	/**
	 * The page number in force before the latest onRefresh changed pageNo, kept so a failed
	 * request can put it back.
	 */
	private int previousPage = 1;

	private void bindViews()
	{
		refreshListView = (PullToRefreshListView)findViewById(R.id.list);
		refreshListView.setMode(0);
		listView = refreshListView.getRefreshableView();

		refreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	private void setupExtras()
	{

	}

	private void initAdapter()
	{
		List<MerchantProfitEntity> data = new ArrayList<MerchantProfitEntity>();
		adapter = new MerchantProfitAdapter(this, data);
		listView.setAdapter(adapter);
		// The current mode is set to pull-down so the first load counts as a refresh of page 1.
		refreshListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
		loadData();
	}

	private void loadData(){
		// Shows the refreshing indicator; the listener ends it with onRefreshComplete on every
		// outcome.
		refreshListView.setRefreshing(true);
		RequestTask task = new RequestTask(this,new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.MERCHANT_PROFIT_LIST_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> paramer = new ArrayList<NameValuePair>();

		// The whole request goes out as one form field, jsonStr, holding this JSON object; a
		// JSONException only prints its trace, and the request is still sent with the keys added
		// so far.
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("versionCode",AppUtils.getVersionCode(this));
			jsonParam.put("versionType",2);
			jsonParam.put("hotelIds",hotelPrefs.getString("hotelIds",""));
			jsonParam.put("merchantId",supplierPrefs.getString("userId",""));
			jsonParam.put("timeType",1);
			jsonParam.put("pageNo",pageNo);
			jsonParam.put("pageSize",pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		paramer.add(new BasicNameValuePair("jsonStr", jsonParam.toString()));
		task.setParmer(paramer);
		task.execute(param);
		DebugLog.logError("parms", jsonParam.toString());
		task.setTaskFinishedListener(new ITaskFinishedListener(){
			@Override
			public void onTaskFinished(TaskResult result)
			{
				refreshListView.onRefreshComplete();
				if(result != null&&result.resultObj!=null){
					DebugLog.logError("json", result.resultObj.toString());
					Gson gson = new Gson();
					MerchantProfitResponse resResult = gson.fromJson((String)result.resultObj,MerchantProfitResponse.class);
					if(resResult.code == 200){
						if(resResult.datas.size()>0){
							// Page 1 replaces what is shown and turns on both pull directions
							// again; any later page is appended.
							if(pageNo == 1){
								refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
								refreshListView.setVisibility(View.VISIBLE);
								adapter.clear();
								adapter.addItems(resResult.datas);
							}else{
								adapter.addItems(resResult.datas);
							}
							// With pageSize 10, a reply of 7 rows is short, so the mode is changed
							// to stop further paging; a reply of exactly 10 leaves paging on, and
							// the next, empty reply then gives the last-page toast.
							if(resResult.datas.size()<pageSize){
								refreshListView.setMode(0);
							}
						}else{
							// An empty page leaves only pull-down enabled; on page 1 the list is
							// cleared, and on a later page the rows already shown are kept.
							refreshListView.setMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
							if(pageNo == 1){
								ToastUtil.show(MerchantAccoutDetailActivity.this, "暂无数据！");
								adapter.clear();
							}else{
								ToastUtil.show(MerchantAccoutDetailActivity.this, "已到尾页！");
							}
						}
					}else{
						// A non-200 code puts back the page from before the refresh, so the next
						// pull-up asks for the failed page again; the server's text is shown.
						pageNo = previousPage;
						ToastUtil.show(MerchantAccoutDetailActivity.this, resResult.text);
					}
				}else{
					pageNo = previousPage;
					ToastUtil.showRes(MerchantAccoutDetailActivity.this, R.string.net_error);
				}
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRefresh() {
		// Example: on page 3, a pull-down stores 3 in previousPage and loads page 1, and a pull-up
		// stores 3 and loads page 4; any other mode does nothing.
		switch(refreshListView.getCurrentMode()){
			case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
				previousPage = pageNo;
				pageNo = 1;
				loadData();
				break;
			case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
				previousPage = pageNo;
				pageNo++;
				loadData();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindViews must run before initAdapter, which uses listView and starts the first load.
		setContentView(R.layout.activity_main);
		KyptApplication.getInstance().addActivity(this);
		setTitleBar("今日明细");
		bindViews();
		initAdapter();
		setupExtras();
	}
}
