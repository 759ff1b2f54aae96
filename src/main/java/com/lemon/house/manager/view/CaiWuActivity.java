/*
 * Shows the hotel's bill history under a header with the next reconciliation date and the bill
 * account, with year rows inserted between the bills. onCreate sets up the list; initHeader
 * creates the adapter, inflates the header and loads everything in one request, and
 * initClickListeners then wires the header's two layouts. The list stays hidden until the reply
 * arrives. A tapped bill row opens its detail screen for a result, and a matching result sets that
 * row's state to 3.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.CheckBillAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.CheckBillEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.CheckBillResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CaiWuActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView dateText;// 下次对账时间
	private TextView billNameText;// 账户名
	private TextView billNoText;// 账号
	private RelativeLayout reconcileLayout;// 对账
	private RelativeLayout receiptLayout;// 收款

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private CheckBillAdapter adapter;

	/**
	 * One very large page, so a single request brings all bills and no paging is offered.
	 */
	private int pageSize = 10000;
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caiwu);
		KyptApplication.getInstance().addActivity(this);
		setTitleBar("财务管理");
		initViews();
		// initHeader must run before initClickListeners, because the two layouts given listeners
		// there are only found in the header it inflates.
		initHeader();
		initClickListeners();
	}

	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// Mode 0 and no refresh listener: this list is filled once by requestCheckBills, not by
		// pulling.
		refreshListView.setMode(0);
		listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(this);
	}

	private void initClickListeners() {
		reconcileLayout.setOnClickListener(this);
		receiptLayout.setOnClickListener(this);
		findViewById(R.id.title_login_btn).setOnClickListener(this);
	}

	private void initHeader() {
		List<CheckBillEntity> billList = new ArrayList<CheckBillEntity>();
		adapter = new CheckBillAdapter(CaiWuActivity.this, billList);
		listView.setAdapter(adapter);

		View headview = LayoutInflater.from(this).inflate(
				R.layout.activity_caiwu_head, null);
		dateText = (TextView) headview.findViewById(R.id.xiaciduizhang);
		billNameText = (TextView) headview.findViewById(R.id.billName);
		billNoText = (TextView) headview.findViewById(R.id.billNo);
		reconcileLayout = (RelativeLayout) headview
				.findViewById(R.id.duizhang_lay);
		receiptLayout = (RelativeLayout) headview.findViewById(R.id.shoukuan_lay);
		listView.addHeaderView(headview);
		requestCheckBills();
	}

	private void requestCheckBills() {
		// The list stays hidden until the reply comes back; the handler shows it again whatever
		// the result.
		listView.setVisibility(View.GONE);
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam taskParam = new TaskParam();
		taskParam.put("param_url", AppConstants.BILL_QUERY_URL);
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
		DebugLog.logError("parms", json.toString());
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				refreshListView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", result.resultObj.toString());
					Gson gson = new Gson();
					CheckBillResponse response = gson.fromJson(
							(String) result.resultObj,
							CheckBillResponse.class);
					if (response.code == 200) {
						if (response.datas.size() > 0) {
							if (pageNo == 1) {
								adapter.clear();
								// The literal only supplies a length: the first seven characters
								// of the week range are dropped and the rest is shown.
								dateText.setText(AppUtils.getCurrentWeekRange()
										.substring("08月29日至".length()));
								// Account name and number are taken from the first bill.
								billNameText.setText(response.datas.get(0).billName);
								billNoText.setText(response.datas.get(0).billNo);
								
								String title = "";
								// Inserts a year row (type 1) before the first bill of each new
								// year, using the first four characters of createTime. Inserting
								// at i shifts the current bill to i+1, whose year then matches
								// title, so it gets no second row; the loop bound rereads the
								// growing size each pass. Example: bills from 2016, 2016, 2015
								// become a 2016 row, two bills, a 2015 row, one bill.
								for (int i = 0; i < response.datas.size(); i++) {
									String year = response.datas.get(i).createTime
											.substring(0, 4);
									if(!title.equals(year)){
										title = year;
										CheckBillEntity item = new CheckBillEntity();
										item.type = 1;
										item.createTime = title;
										// 添加数据
										response.datas.add(i, item);
									}
								}
								adapter.addItems(response.datas);
							} else {
								adapter.addItems(response.datas);
							}
						} else {
							if (pageNo == 1) {
								ToastUtil.show(CaiWuActivity.this, "暂无数据！");
								adapter.clear();
							} else {
								ToastUtil.show(CaiWuActivity.this, "已到尾页！");
							}
						}
					} else {
						ToastUtil.show(CaiWuActivity.this, response.text);
					}
				} else {
					ToastUtil.show(CaiWuActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == CaiWuDetailActivity.RESULT_CODE) {
			// The row index comes back under the same postion key used when the detail screen was
			// opened.
			int position = data.getIntExtra("postion", 0);
			adapter.setBillState(position, 3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The reconcile case has no statements or break, so it falls through and both layouts open
		// the same screen.
		case R.id.duizhang_lay:// 对账
			
		case R.id.shoukuan_lay:// 收款
			Intent intent = new Intent(this, CaiWuDuiZhangXinxiActivity.class);
			startActivity(intent);
			break;
		case R.id.title_login_btn:
			startActivity(new Intent(this, AccoutActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header view, so adapter rows start at list position 1 and are read
		// with position - 1.
		if (position == 0) {
			return;
		}
		Intent intent = new Intent(this, CaiWuDetailActivity.class);
		intent.putExtra("data", (CheckBillEntity) adapter.getItem(position - 1));
		intent.putExtra("postion", position - 1);
		// type 1 marks a year header row
		if(((CheckBillEntity) adapter.getItem(position - 1)).type != 1){
			// RESULT_CODE also serves as the request code here.
			startActivityForResult(intent, CaiWuDetailActivity.RESULT_CODE);
		}
	}
}
