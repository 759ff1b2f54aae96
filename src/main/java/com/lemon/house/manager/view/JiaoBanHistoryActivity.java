/*
 * Shows the shift handover records for one chosen month as a paged pull-to-refresh list. pageNo
 * holds the paging state: pulling down resets it to 1, pulling up advances it, and picking a month
 * resets it and reloads. loadSuccessors then sends that page together with the month taken from
 * the date label. A failed or empty later page moves pageNo back, so the next pull-up asks for the
 * same page again. Tapping a record opens JiaoBanListActivity for it.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.SuccessorAdapter;
import com.lemon.house.manager.dialog.YearMonthDialog;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.SuccessorEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.SuccessorResponse;
import com.lemon.house.manager.widget.PullToRefresh;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看交班历史
 */
public class JiaoBanHistoryActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, PullToRefresh.OnRefreshListener{
	
	private SuccessorAdapter adapter;
	private TextView dateText;
	private RelativeLayout dateLayout;
	private PullToRefreshListView pullListView;
	private ListView listView;
	/**
	 * Page size and current 1-based page sent to the server. pageNo is raised before a pull-up
	 * load and lowered again when that load brings nothing.
	 */
	private int pageSize=10;
	private int pageNo=1;
	private int prevPageNo = 1;
	/**
	 * Last choice from the month dialog, passed back to it so it reopens on that month; both are 0
	 * before any choice.
	 */
	int selectedYear = 0;
	int selectedMonth = 0;
	YearMonthDialog datePicker = null;
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		pullListView = (PullToRefreshListView)findViewById(R.id.list);
		pullListView.setMode(PullToRefreshListView.MODE_BOTH);
		listView = pullListView.getRefreshableView();
		dateText = (TextView)findViewById(R.id.date);
		dateLayout = (RelativeLayout)findViewById(R.id.date_lay);
		// The label starts on the current month and also serves as the query value, so its
		// yyyy年MM月 format must match the parsing in loadSuccessors.
		dateText.setText(new SimpleDateFormat("yyyy年MM月").format(new Date()));
	}
	
	/**
	 * 初始化事件监听
	 */
	private void initListeners() {
		pullListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		dateLayout.setOnClickListener(this);
	}
	
	private void initAdapter() {		
		adapter = new SuccessorAdapter(this, new ArrayList<>());
		listView.setAdapter(adapter); 
		// The adapter must exist before the first load, because the result callback adds items to
		// it.
		refreshList();
	}
	
	/**
	 * 加载交班记录
	 */
	private void loadSuccessors() {
		pullListView.setRefreshing(true);
		RequestTask task = new RequestTask(this, new JsonStrParser());
		TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.HANDOVER_LIST_URL);      
        param.put("param_http_method", "POST");
        
        List<NameValuePair> parmers = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
		try {
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelIds", this.hotelPrefs.getString("hotelIds", ""));
			json.put("hid", this.hotelPrefs.getInt("hotelId", 0));
			// Turns the label's yyyy年MM月 text into yyyy-MM by replacing 年 with a dash and removing
			// 月.
			json.put("stime", dateText.getText().toString().replace("年", "-").replace("月", ""));
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmers.add(new BasicNameValuePair("jsonStr", json.toString()));
		DebugLog.logError("json", json.toString());
		task.setParmer(parmers);
        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {
			
			@Override
			public void onTaskFinished(TaskResult result) {
				// Stops the refresh indicator before any branch, so it ends on every outcome.
				pullListView.onRefreshComplete();
				if(result == null || result.resultObj == null) {
					// Undoes the pull-up increment so the same page is retried next time; page 1
					// is never lowered.
					if(pageNo > 1) {
						pageNo--;
					}
					ToastUtil.showToastRes(JiaoBanHistoryActivity.this, R.string.net_error);
					return;
				}
				DebugLog.logError("json", (String)result.resultObj);
				Gson gson = new Gson();
				SuccessorResponse response = gson.fromJson((String)result.resultObj, SuccessorResponse.class);
				if(response.code == 200) {
					// On an empty first page, a fresh empty-state view is inflated and the
					// previous one is removed from the list container, so repeated empty loads do
					// not stack views.
					if(response.successors != null && pageNo == 1 && response.successors.size() == 0) {
						View emptyView = LayoutInflater.from(JiaoBanHistoryActivity.this).inflate(R.layout.empty_lay, null);
						pullListView.removeView(listView.getEmptyView());
						pullListView.addView(emptyView);
	            		listView.setEmptyView(emptyView);	
	            	}
					if(response.successors != null && response.successors.size() > 0) {
						// Page 1 replaces the list contents; later pages append to it.
						if(pageNo == 1) {
							adapter.clear();
							adapter.addItems(response.successors);
						} else {
							adapter.addItems(response.successors);
						}
						/*未读单数量清零*/
	            		hotelPrefs.edit().putInt("inOrderNum", 0).putInt("outOrderNum", 0)
	            			.putInt("canelOrderNum", 0).commit();
					} else if(pageNo == 1) {
						adapter.clear();
	            	} else {
	            		// An empty later page means the last page was passed, so pageNo goes back
	            		// to the last page that had data.
	            		pageNo--;
	            		ToastUtil.showToast(JiaoBanHistoryActivity.this, "已到尾页！");
	            	}
				} else {
					if(pageNo > 1) {
						pageNo--;
					}
					ToastUtil.showToast(JiaoBanHistoryActivity.this, response.text);
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		switch(pullListView.getCurrentMode()){  
        case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:  // 下拉刷新，回到第一页
        	prevPageNo = pageNo;
        	pageNo = 1;
        	loadSuccessors();
        	break;
        case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:  // 上拉加载下一页
        	pageNo++;
        	loadSuccessors();
        	break;
		}
	}
	
	public void refreshList() {		
		// Waits 500 ms, then shows the pull-down header and loads page 1 in that mode.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pullListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
				pullListView.showRefreshing();
				pageNo = 1;
				loadSuccessors();
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.date_lay:
			datePicker = new YearMonthDialog(JiaoBanHistoryActivity.this, new YearMonthDialog.OnYearMonthSelectListener() {
				@Override
				public void onYearMonthSelected(String date) {
					selectedYear = datePicker.getSelectedYear();
					selectedMonth = datePicker.getSelectedMonth();

					// Takes characters 0 to 3 as the year and everything from index 5 as the
					// month, so the dialog's string needs a one-character separator at index 4.
					// The rebuilt label then drives the next query.
					dateText.setText(date.substring(0, 4) + "年" + date.substring(5) + "月");
					pageNo = 1;
					loadSuccessors();
				}
			}, selectedYear, selectedMonth);
	        datePicker.show();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoban_list);
		initView();
		initListeners();
		initAdapter();
		setTitleBar("交班历史");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SuccessorEntity successorEntity = (SuccessorEntity) adapter.getItem(position);
		Intent intent = new Intent(this, JiaoBanListActivity.class);
		intent.putExtra("data", successorEntity);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

}
