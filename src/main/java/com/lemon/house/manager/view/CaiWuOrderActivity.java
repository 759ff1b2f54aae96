/*
 * Lists the orders behind one side of a bill that the caller passes in. The "type" extra picks the
 * side: "inOrder" uses inMoney and the inOrder ids, and anything else, null included, uses
 * outMoney and the outOrder ids. The comma-separated ids are posted to the order-by-id endpoint,
 * and any orders returned are appended to the OrderAdapter. Pull-down resets pageIndex to 1 and
 * pull-up raises it before each new request, but pageIndex only decides how an empty reply is
 * treated, since the request body carries no page fields. Tapping a row or any of its action
 * buttons opens OrderDetailActivity for that order.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.OrderAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.CheckBillEntity;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.widget.PullToRefreshBase;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CaiWuOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	
	private String orderType;	// 订单详细类型 inOrder：应付，其他：退款
	private String orderIds;	// 订单ids
	private CheckBillEntity billEntity;	// 账单实体
	private TextView descView, priceView, orderCountView;
	private int pageSize = 10;
	private int pageIndex = 1;
	private int previousPage = pageIndex;
	private PullToRefreshListView refreshListView;
	private ListView orderListView;
	private OrderAdapter orderAdapter;
	
	private void initViews(){
		refreshListView = (PullToRefreshListView) findViewById(R.id.list);
		refreshListView.setMode(0);
		orderListView = refreshListView.getRefreshableView();
		descView = (TextView) findViewById(R.id.desc);
		priceView = (TextView) findViewById(R.id.price);
		orderCountView = (TextView) findViewById(R.id.dingdanshu);
	}
	
	private void bindListeners(){
		refreshListView.setOnRefreshListener(this);
		orderListView.setOnItemClickListener(this);
	}
	
	private void initData(){
		orderAdapter = new OrderAdapter(this, new ArrayList<OrderEntity>());
		orderListView.setAdapter(orderAdapter);
		// Every row button opens the order, as a tap on the row does.
		orderAdapter.setListener(new OrderAdapter.OrderActionListener() {
			// Passing null for parent and view works because onItemClick reads only the position.
			public void confirmOpen(OrderEntity order, int position) { onItemClick(null, null, position, 0); }
			public void cancelOrder(OrderEntity order, int position) { onItemClick(null, null, position, 0); }
			public void extendStay(OrderEntity order, int position) { onItemClick(null, null, position, 0); }
			public void refund(OrderEntity order, int position) { onItemClick(null, null, position, 0); }
			public void checkIn(OrderEntity order, int position) { onItemClick(null, null, position, 0); }
			public void checkOut(OrderEntity order, int position) { onItemClick(null, null, position, 0); }
			public void verifyIdentity(OrderEntity order, int position) { onItemClick(null, null, position, 0); }
			public void changeRoom(OrderEntity order, int position) { onItemClick(null, null, position, 0); }
			public void resendLockCode(OrderEntity order, int position) { onItemClick(null, null, position, 0); }
			public void showMoreMenu(OrderEntity order, int position, View anchor, List<String> names, List<String> texts) { onItemClick(null, null, position, 0); }
		});
		// A null or unrecognised type falls through to the refund branch.
		if(orderType != null && orderType.equals("inOrder")){
			setTitleBar("应付金额");
			descView.setText("应付金额");
			priceView.setText("￥"+billEntity.inMoney);
			// The count is the number of comma-separated ids, e.g. "12,15,20" gives 3. An empty
			// string still counts as 1, because split returns one empty element.
			orderCountView.setText("订单数:"+billEntity.inOrder.split(",").length);
			orderIds = billEntity.inOrder;
		}else{
			setTitleBar("退款金额");
			descView.setText("退款金额");
			priceView.setText("￥"+billEntity.outMoney);
			orderCountView.setText("订单数:"+billEntity.outOrder.split(",").length);
			orderIds = billEntity.outOrder;
		}
		// The first load is started from initData, after the adapter and orderIds are in place,
		// because the request body reads orderIds.
		requestOrders();
	}
	
	private void requestOrders(){
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_BY_ID_QUERY_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("orderIds", orderIds);
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);

		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				// The pull indicator is released first, so it stops on every outcome, failures
				// included.
				refreshListView.onRefreshComplete();
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.logError("json", (String) taskResult.resultObj);
					Gson gson = new Gson();
					OrderResponse response = gson.fromJson((String)taskResult.resultObj, 
							OrderResponse.class);
					if (response.code == 200) {
						// Every non-empty reply goes through addOrders, which adds to the current
						// rows, including the reply to a pull-down request with pageIndex 1.
						if (response.datas.size() > 0){
							orderAdapter.addOrders(response.datas);
						}else{
							// An empty reply on page 1 empties the list. On a later page it only
							// shows a last-page toast and leaves the rows as they are.
							if (pageIndex == 1){
								orderAdapter.clear();
							}else {
								ToastUtil.show(CaiWuOrderActivity.this, "已到尾页！");
							}
						}
					}else {
						ToastUtil.show(CaiWuOrderActivity.this, response.text);
					}
				}else {
					ToastUtil.show(CaiWuOrderActivity.this, R.string.net_error);
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_caiwu);
		KyptApplication.getInstance().addActivity(this);
		
		billEntity = (CheckBillEntity) getIntent().getSerializableExtra("data");
		orderType = getIntent().getStringExtra("type");
		initViews();
		bindListeners();
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as the adapter index, both for real row taps and for the
		// row-button callbacks above.
		OrderEntity orderEntity = (OrderEntity) orderAdapter.getItem(position);
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("order", orderEntity);
		// The order's room is sent as its own "room" extra alongside the whole order.
		intent.putExtra("room", orderEntity.roomEntity);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		int currentMode = refreshListView.getCurrentMode();
		switch (currentMode) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
			// The current page is saved before resetting to 1, and the request is then sent again
			// for the same orderIds.
			previousPage = pageIndex;
			pageIndex = 1;
			requestOrders();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
			// The page is raised before requesting. Only an empty reply on a page above 1 produces
			// the last-page toast.
			pageIndex++;
			requestOrders();
			break;
		default:
			break;
		}
	}
}
