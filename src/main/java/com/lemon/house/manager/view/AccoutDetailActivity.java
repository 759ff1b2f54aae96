/*
 * Shows a hotel's account entries as a paged, pull-to-refresh list with totals, filtered by entry
 * type. onCreate builds the views, starts the first load through initAdapter, then fills the
 * filter choices. The filter popup, pull-down and pull-up each change the shared stateFilter,
 * pageNo and lastPageNo fields and call requestAccountList again. Its callback parses the reply
 * with Gson, updates the totals, and then replaces or appends rows depending on whether page 1 was
 * requested. On any failure pageNo is rolled back to lastPageNo.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.HotelProfitAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.AccoutTypeEntity;
import com.lemon.house.manager.entity.HotelProfitEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.HotelProfitResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.widget.PullToRefresh;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.manager.widget.calendar.CalendarDay;
import com.lemon.house.manager.widget.calendar.CalendarPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccoutDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefresh.OnRefreshListener {
	private ImageView filterButton;
	private TextView guestText;// 客人
	private TextView frontDeskText;// 前台
	private TextView refundText;// 退款
	private TextView withdrawText;// 提现
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private HotelProfitAdapter adapter;
	/**
	 * Rows asked for per request; a reply with fewer rows than this is taken as the last page.
	 */
	private int pageSize = 10;
	private int pageNo = 1;
	/**
	 * Page shown before the current request; every request path saves pageNo here first so a
	 * failed reply can restore it. Example: on page 3 a pull-up sets lastPageNo 3 and pageNo 4; if
	 * the network fails, pageNo goes back to 3.
	 */
	private int lastPageNo = 1;
	/**
	 * Filter choices for the popup, filled in onCreate; a popup position indexes straight into
	 * this list to pick the type.
	 */
	List<AccoutTypeEntity> accountTypes = new ArrayList<AccoutTypeEntity>();
	private int stateFilter = 0;// 全部(默认)：0，1、前台单；2、客人单； 3、提现；5退款
	public static int REQUEST_CODE = 201;

	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.list);
		refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		filterButton = (ImageView) findViewById(R.id.guolv);
		filterButton.setVisibility(View.VISIBLE);
		filterButton.setOnClickListener(this);
		guestText = (TextView) findViewById(R.id.app);
		frontDeskText = (TextView) findViewById(R.id.manager);
		refundText = (TextView) findViewById(R.id.zhichu);
		withdrawText = (TextView) findViewById(R.id.tixian);
	}

	private void initExtra() {
	}

	private void initAdapter() {
		// Adds the empty placeholder to the list's parent layout so the list view can show it
		// whenever the adapter has no rows. The adapter then starts empty and page 1 is loaded in
		// pull-down mode.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_lay,
				null);
		((ViewGroup) refreshListView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		List<HotelProfitEntity> entityList = new ArrayList<HotelProfitEntity>();
		adapter = new HotelProfitAdapter(AccoutDetailActivity.this, entityList);
		listView.setAdapter(adapter);
		refreshListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
		requestAccountList();
	}

	/**
	 * Builds and posts one list request for the current stateFilter and pageNo; all paging and
	 * total display happen in the listener below.
	 */
	private void requestAccountList() {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam taskParam = new TaskParam();
		taskParam.put("param_url", AppConstants.MANAGER_ACCOUNT_DETAIL_URL);
		taskParam.put("param_http_method", "POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			if (stateFilter != 0) {
				json.put("state", stateFilter);
			}
			// Refund filter 5 is not sent as is: the second put replaces the state 5 written just
			// above, so the request carries type 2 with state 1.
			if (stateFilter == 5) {
				json.put("type", 2);
				json.put("state", 1);
			}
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
				// Stops the refresh indicator first, whatever the outcome, so a failed reply does
				// not leave the list refreshing.
				refreshListView.onRefreshComplete();
				if (result != null && result.resultObj != null) {
					DebugLog.logError("json", result.resultObj.toString());
					Gson gson = new Gson();
					HotelProfitResponse response = gson.fromJson(
							(String) result.resultObj,
							HotelProfitResponse.class);
					if (response.code == 200) {
						// 当筛选类型为0：全部时，分别显示客人、前台、退款、提现总和
						if (stateFilter == 0) {
							guestText.setText("来自客人：￥" + response.app);
							frontDeskText.setText("来自前台：￥" + response.manager);
							refundText.setText("退款：￥" + response.zhichu);
							withdrawText.setText("提现：￥" + response.tixian);
							guestText.setVisibility(View.VISIBLE);
							frontDeskText.setVisibility(View.VISIBLE);
							refundText.setVisibility(View.VISIBLE);
							withdrawText.setVisibility(View.VISIBLE);
						} else {
							// With a filter set, only one total is shown, in guestText, and it is
							// picked by the filter: for example stateFilter 3 shows
							// response.tixian and 5 shows response.zhichu. The other three labels
							// are hidden.
							double sum = 0.0;
							if (stateFilter == 2) {
								sum = response.app;
							}
							if (stateFilter == 1) {
								sum = response.manager;
							}
							if (stateFilter == 3) {
								sum = response.tixian;
							}
							if (stateFilter == 5) {
								sum = response.zhichu;
							}
							guestText.setText("总金额：￥" + sum);
							guestText.setVisibility(View.VISIBLE);
							frontDeskText.setVisibility(View.GONE);
							refundText.setVisibility(View.GONE);
							withdrawText.setVisibility(View.GONE);
						}

						if (response.datas.size() > 0) {
							if (pageNo == 1) {
								refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
								refreshListView.setVisibility(View.VISIBLE);
								adapter.clear();
								adapter.addItems(response.datas);
							} else {
								adapter.addItems(response.datas);
							}
							// A short page means nothing follows, e.g. 7 rows with pageSize 10, so
							// the list is put in mode 0 instead of offering another pull-up.
							if (response.datas.size() < pageSize) {
								refreshListView.setMode(0);
							}
						} else {
							// An empty reply leaves only pull-down. On page 1 the list is cleared
							// so the empty view shows; on a later page a last-page toast is shown.
							refreshListView.setMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
							if (pageNo == 1) {
								adapter.clear();
							} else {
								ToastUtil.show(AccoutDetailActivity.this,
										"已到尾页！");
							}
						}

					} else {
						// The server refused the request, so the page counter goes back to the
						// page still on screen.
						pageNo = lastPageNo;
						ToastUtil.show(AccoutDetailActivity.this,
								response.text);
					}
				} else {
					pageNo = lastPageNo;
					ToastUtil.show(AccoutDetailActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// The pull direction decides the page: pull-down reloads page 1, pull-up asks for the next
		// one, and both save the current page first for rollback.
		switch (refreshListView.getCurrentMode()) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
			lastPageNo = pageNo;
			pageNo = 1;
			requestAccountList();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
			lastPageNo = pageNo;
			pageNo++;
			requestAccountList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guolv:// 点击筛选按钮
			CalendarPopupWindow window = new CalendarPopupWindow(this,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setItems(this, accountTypes);
			window.show(v);
			window.setOnDateSelectListener(new CalendarPopupWindow.OnCalendarDateSelectListener() {

				@Override
				public void onSelect(CalendarDay date, int position) {
					adapter.clear();
					stateFilter = accountTypes.get(position).type;
					lastPageNo = 1;
					pageNo = 1;
					requestAccountList();
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accout);
		KyptApplication.getInstance().addActivity(this);
		setTitleBar("账户明细");
		initViews();
		initAdapter();
		initExtra();
		// The order added here is the order of the popup, so positions 0 to 4 map to types 2, 1,
		// 5, 3 and 0. The list is only read when the filter button is tapped, so filling it after
		// initAdapter's request is enough.
		AccoutTypeEntity guestType = new AccoutTypeEntity();
		guestType.text = "客人单";
		guestType.type = 2;
		accountTypes.add(guestType);
		AccoutTypeEntity frontDeskType = new AccoutTypeEntity();
		frontDeskType.text = "前台单";
		frontDeskType.type = 1;
		accountTypes.add(frontDeskType);
		AccoutTypeEntity refundType = new AccoutTypeEntity();
		refundType.text = "退款单";
		refundType.type = 5;
		accountTypes.add(refundType);

		AccoutTypeEntity withdrawType = new AccoutTypeEntity();
		withdrawType.text = "提现";
		withdrawType.type = 3;
		accountTypes.add(withdrawType);
		AccoutTypeEntity allType = new AccoutTypeEntity();
		allType.text = "全部";
		allType.type = 0;
		accountTypes.add(allType);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
