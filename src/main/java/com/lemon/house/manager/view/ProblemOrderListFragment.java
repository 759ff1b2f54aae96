/*
 * Lists the current hotel's orders together with their problem-handling records, and opens
 * ProblemBackActivity for the rows the adapter marks as selected. Loading takes two chained POST
 * requests. loadOrders fetches orders with state 0, and only a 200 reply that has rows, or that
 * comes while pageNo is above 1, leads loadProblemOrders to fetch the handling records and pass
 * both lists to the adapter. One progress dialog covers both requests. The activity stores itself
 * in a static field so the report screen can finish it.
 */
package com.lemon.house.manager.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.OrderProblemAdapter;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.response.ProblemOrderResponse;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.manager.widget.PullToRefresh;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemOrderListFragment extends BaseActivity implements
		PullToRefresh.OnRefreshListener {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private OrderProblemAdapter adapter;
	private Button reportButton;
	private int pageSize = 10;
	/**
	 * This is read only by the response handlers, where 1 means replace the adapter rows and any
	 * higher value means append. Both requests send a fixed pageNo of 1 and a pageSize of 50.
	 */
	private int pageNo = 1;
	private int lastPageNo = 1;
	/**
	 * Holds the live instance, set at the end of onCreate, and is read by ProblemBackActivity to
	 * close this screen after a successful report.
	 */
	public static Activity listActivity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_problem);
		setTitleBar("订单处理");
		initViews();
		initListeners();
		initAdapter();

		listActivity = this;
	}

	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.list);
		refreshListView.setMode(0);
		listView = refreshListView.getRefreshableView();
		reportButton = (Button) findViewById(R.id.ok);
	}

	private void initListeners() {
		refreshListView.setOnRefreshListener(this);
		reportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent  = new Intent(ProblemOrderListFragment.this,ProblemBackActivity.class);

				// The adapter's selectedIds and selectedOrderNos go out as the "checkStr" and
				// "checkOrderStr" extras that ProblemBackActivity reads in onCreate.
				intent.putExtra("checkStr",adapter.selectedIds);
				intent.putExtra("checkOrderStr",adapter.selectedOrderNos);
				startActivity(intent);
			}
		});
	}

	private void initAdapter() {
		// The list starts empty so the ListView already has an adapter before loadOrders fills it.
		adapter = new OrderProblemAdapter(this, new ArrayList<>());
		listView.setAdapter(adapter);
		loadOrders();
	}

	private void loadOrders() {
		// The dialog shown here stays up while the second request runs, and is dismissed when
		// either request ends the load.
		progressDialog.showDialog();
		RequestTask task = new RequestTask(this, new JsonStrParser());
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_QUERY_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();

		try {
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("state", 0);
			json.put("pageNo", 1);
			json.put("pageSize", 50);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.add(new BasicNameValuePair("jsonStr", json.toString()));
		DebugLog.logError("json", json.toString());

		task.setParmer(params);
		task.execute(param);

		task.setTaskFinishedListener(new ITaskFinishedListener() {
			public void onTaskFinished(TaskResult result) {
				// onRefreshComplete runs on every outcome, so the pull header resets even when the
				// request fails.
				refreshListView.onRefreshComplete();
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", (String) result.resultObj);
					OrderResponse response = new Gson().fromJson((String) result.resultObj, OrderResponse.class);
					//如果返回码为200则调用异步加载方法，否则保留在当前页面
					if(response.code == 200){

						// An empty first page ends the load here, so the dialog is dismissed now
						// because the second request will not run. The empty layout is added to
						// the ListView's parent because setEmptyView only toggles visibility and
						// needs the view to be in the hierarchy already.
						if(pageNo == 1 && response.datas.size() == 0){
							progressDialog.dismiss();
							View view=LayoutInflater.from(ProblemOrderListFragment.this).inflate(R.layout.empty_lay, null);
							((ViewGroup) listView.getParent()).addView(view);
							listView.setEmptyView(view);
						}else{
							// The order response is passed along so the second handler can pair
							// the orders with the handling records.
							loadProblemOrders(response);
						}
					}else{
						progressDialog.dismiss();
						ToastUtil.showToast(ProblemOrderListFragment.this,response.text);
					}
				}else{
					progressDialog.dismiss();
					ToastUtil.showToast(ProblemOrderListFragment.this,R.string.net_error);
				}
			}
		});
	}

	/**
	 * Sends the same request body as loadOrders minus "state", to the handle-query URL. The
	 * orderResponse argument must come from a successful loadOrders call, since its datas list is
	 * read here.
	 */
	private void loadProblemOrders(final OrderResponse orderResponse) {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_QUERY_HANDLE_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();

		try {
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("pageNo", 1);
			json.put("pageSize", 50);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.add(new BasicNameValuePair("jsonStr", json.toString()));
		DebugLog.logError("json", json.toString());

		task.setParmer(params);
		task.execute(param);

		task.setTaskFinishedListener(new ITaskFinishedListener() {
			public void onTaskFinished(TaskResult result) {
				refreshListView.onRefreshComplete();
				// This dismissal ends the dialog that loadOrders opened, whatever the outcome.
				progressDialog.dismiss();
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", (String) result.resultObj);
					ProblemOrderResponse response = new Gson().fromJson((String) result.resultObj, ProblemOrderResponse.class);
					if(response.code == 200){
						// Example: pageNo 1 with 3 orders clears the rows and then adds those 3
						// orders with their handling records. pageNo 2 with 0 orders shows the
						// end-of-list toast and keeps the current rows.
						if(orderResponse.datas.size() > 0){
							if(pageNo == 1){
								adapter.clearOrders();
								adapter.addOrders(orderResponse.datas,response.datas);
							}else {
								adapter.addOrders(orderResponse.datas,response.datas);
							}
						}else{
							if(pageNo == 1){
								adapter.clearOrders();
							}else{
								ToastUtil.showToast(ProblemOrderListFragment.this,"已到尾页！");
							}

						}
					}else{
						ToastUtil.showToast(ProblemOrderListFragment.this,response.text);
					}
				}else{
					ToastUtil.showToast(ProblemOrderListFragment.this,R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// 1：下拉刷新，2：上拉加载更多
		switch (refreshListView.getCurrentMode()) {
			case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
				// A pull-down sets pageNo to 1 so the handlers clear the rows and replace them,
				// and lastPageNo keeps the page that was shown before.
				lastPageNo = pageNo;
				pageNo = 1;
				loadOrders();
				break;
			case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
				// A pull-up raises pageNo, which makes the handlers append the rows instead of
				// replacing them.
				pageNo += 1;
				loadOrders();
				break;
		}
	}
}
