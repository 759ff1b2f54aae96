/*
 * Lists the merchant's commodity detail entries page by page, loaded from the server and refreshed
 * by pulling down or up. onCreate binds the list, and initAdapter attaches an empty adapter and
 * fires the first request. onRefresh sets pageNo from the pull direction before each call to
 * loadData. The request listener clears, appends or keeps rows based on the page number and the
 * reply size. pageNo and previousPage are shared by these methods, so a failed request can return
 * to the page shown before.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.MerchantCommodityAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.MerchantCommodityEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.MerchantCommodityResponse;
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

public class MerchantCommodityDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener{

		public static int requestCode = 201;
		private PullToRefreshListView refreshListView;
		private ListView listView;
		private MerchantCommodityAdapter adapter;
		/**
		 * Rows per page; a reply shorter than this marks the end of the list.
		 */
		private int pageSize = 10;
		private int pageNo = 1;
		/**
		 * Holds pageNo as it was before onRefresh last changed it, for rollback when a request
		 * fails.
		 */
		private int previousPage = 1;

		private void bindViews()
		{
			refreshListView = (PullToRefreshListView)findViewById(R.id.list);
			// Both pull directions start enabled here, before any page has loaded.
			refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
			listView = refreshListView.getRefreshableView();

			refreshListView.setOnRefreshListener(this);
			listView.setOnItemClickListener(this);
		}

		private void setupExtras()
		{

		}

		private void initAdapter()
		{
			List<MerchantCommodityEntity> data = new ArrayList<MerchantCommodityEntity>();
			adapter = new MerchantCommodityAdapter(this, data);
			listView.setAdapter(adapter);
			// The first load is treated as a pull-down, so it asks for page 1.
			refreshListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
			loadData();
		}

		private void loadData(){
			refreshListView.setRefreshing(true);
			// No progress dialog is attached to this task; only the list's refreshing indicator
			// shows the load.
			RequestTask task = new RequestTask(this,new JsonStrParser());
			TaskParam param = new TaskParam();
			param.put("param_url", AppConstants.MERCHANT_CUSTOMER_DETAIL_URL);
			param.put("param_http_method", "POST");
			List<NameValuePair> paramer = new ArrayList<NameValuePair>();

			// The JSON carries the version, the stored hotel ids, the merchant id and the paging
			// values, and it is sent as the single jsonStr field; a JSONException is only printed,
			// and the request still goes out.
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("versionCode",AppUtils.getVersionCode(this));
				jsonParam.put("versionType",2);
				jsonParam.put("hotelIds",hotelPrefs.getString("hotelIds",""));
				jsonParam.put("merchantId",supplierPrefs.getString("userId",""));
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
					// The refreshing indicator is ended before the reply is examined, so it stops
					// even when the request fails.
					refreshListView.onRefreshComplete();
					if(result != null&&result.resultObj!=null){
						DebugLog.logError("json", result.resultObj.toString());
						Gson gson = new Gson();
						MerchantCommodityResponse resResult = gson.fromJson((String)result.resultObj,MerchantCommodityResponse.class);
						if(resResult.code == 200){
							if(resResult.datas.size()>0){
								// A first page replaces the adapter's rows and turns both pull
								// directions on again; later pages add to them.
								if(pageNo == 1){
									refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
									refreshListView.setVisibility(View.VISIBLE);
									adapter.clear();
									adapter.addItems(resResult.datas);
								}else{
									adapter.addItems(resResult.datas);
								}
								// Example with pageSize 10: 4 rows come back, 4 is less than 10,
								// and the mode is changed so no further page is asked for.
								if(resResult.datas.size()<pageSize){
									refreshListView.setMode(0);
								}
							}else{
								// No rows: only pull-down stays possible; page 1 empties the list
								// with a no-data toast, and a later page keeps the rows with a
								// last-page toast.
								refreshListView.setMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
								if(pageNo == 1){
									ToastUtil.show(MerchantCommodityDetailActivity.this, "暂无数据！");
									adapter.clear();
								}else{
									ToastUtil.show(MerchantCommodityDetailActivity.this, "已到尾页！");
								}
							}
						}else{
							// Failure restores the page in use before the refresh, so a failed
							// page 5 request leaves pageNo at 4 if the user was on page 4.
							pageNo = previousPage;
							ToastUtil.show(MerchantCommodityDetailActivity.this, resResult.text);
						}
					}else{
						pageNo = previousPage;
						ToastUtil.showRes(MerchantCommodityDetailActivity.this, R.string.net_error);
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
			// Pull-down restarts at page 1 and pull-up moves to the next page; either way the old
			// number goes to previousPage first.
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
			setContentView(R.layout.activity_main);
			KyptApplication.getInstance().addActivity(this);
			setTitleBar("商品明细");
			// initAdapter starts loading through refreshListView, so bindViews has to come first.
			bindViews();
			initAdapter();
			setupExtras();
		}
	}
