/*
 * Searches orders by the text typed in the search box, lists them one page at a time in a
 * pull-to-refresh list, and lets the user act on each order. Row actions come from OrderAdapter's
 * listener and from the popup built in showOrderPopup; both lead to the same confirm, open and
 * request methods. Each request method posts a single "jsonStr" field and, when the reply has code
 * 200, changes the row's state through setOrderState at the row's position. pageNo is shared:
 * onRefresh, onClick and onActivityResult set it, and loadOrders moves it back when a later page
 * fails or comes back empty. bindViews must run before bindListeners and initAdapter, because both
 * read the fields it assigns.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.OrderAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AesCipher;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.EditTextWithDel;
import com.lemon.house.manager.widget.PullToRefresh;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单搜索
 */
public class SearchOrderActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefresh.OnRefreshListener{
	private LinearLayout backLayout;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private EditTextWithDel searchEdit;
	private TextView searchButton;
	private OrderAdapter orderAdapter;

	/**
	 * Replaced on every showOrderPopup call. The popup's click handlers dismiss whichever popup
	 * this field holds when they fire.
	 */
	private PopupWindow popupWindow;

	/**
	 * pageSize is sent unchanged with every query. pageNo is the 1-based page to load: a pull-up
	 * raises it before loadOrders runs, and a pull-down or a new search sets it back to 1.
	 */
	private int pageSize = 10;
	private int pageNo = 1;
	/**
	 * Set by a pull-down refresh to the page number in use just before pageNo is reset to 1.
	 */
	private int lastPageNo = 1;

	/**
	 * No orders load here. The list stays empty until the search button or a refresh gesture calls
	 * loadOrders.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_search);
		KyptApplication.getInstance().addActivity(this);
		bindViews();
		bindListeners();
		initAdapter();
	}
	/**
	 * 弹出框位置设置
	 * @param popWindow popWindow
	 * @param popupView popupBgView
	 * @param anchorView anchorView
	 */
	private void alignArrow(PopupWindow popWindow,View popupView,View anchorView) {
		// Lines both arrows up with the horizontal centre of the anchor. Example: popup left edge
		// at 100 px, anchor at 300 px and 80 px wide gives a centre of 340; with a 20 px arrow the
		// margin is 340 - 100 - 10 = 230. Screen positions are only valid once the popup has been
		// laid out, which is why showOrderPopup calls this from a layout listener.
		View upArrow = popupView.findViewById(R.id.up_arrow);
		View downArrow = popupView.findViewById(R.id.down_arrow);

		int[] location = new int[2];
		popupView.getLocationOnScreen(location);
		int left_popup = location[0];

		anchorView.getLocationOnScreen(location);
		int left_anchor = location[0] + anchorView.getWidth() / 2;
		int margin = (left_anchor - left_popup - upArrow.getWidth() / 2);

		// The up arrow shows when the popup sits below the anchor, and the down arrow when it was
		// placed above it.
		upArrow.setVisibility(popWindow.isAboveAnchor() ? View.INVISIBLE : View.VISIBLE);
		downArrow.setVisibility(popWindow.isAboveAnchor() ? View.VISIBLE : View.INVISIBLE);
		RelativeLayout.LayoutParams upParams = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
		upParams.leftMargin = margin;
		RelativeLayout.LayoutParams downParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
		downParams.leftMargin = margin;
	}

	/**
	 * Opens the detail screen with the order and its room, without asking for a result, so this
	 * list is not updated when that screen closes.
	 */
	private void openDetail(OrderEntity order){
		Intent intent = new Intent(SearchOrderActivity.this,
				OrderDetailActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("room", order.roomEntity);
		startActivity(intent);
	}

	/**
	 * Nothing is sent until the user confirms. On confirm, requestUploadGuest marks the row at
	 * position with state 2 if it succeeds.
	 */
	private void confirmUploadGuest(final OrderEntity order, final int position){
		ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogView);
		dialog.setMessage("客人信息已上传至公安网？");
		dialog.setConfirmText("已上传");
		dialog.setCancelable(false);
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				requestUploadGuest(order, position);
			}
		});
		dialog.show();
	}
	/**
	 * Started without a result, so this screen's row is not updated when the room-change screen
	 * returns.
	 */
	private void openExchangeRoom(OrderEntity order){
		Intent intent = new Intent(SearchOrderActivity.this, HuanfangActivity.class);
		intent.putExtra("data", order);
		startActivity(intent);
	}
	/**
	 * On confirm, requestCheckOut sets the row at position to state 6 if it succeeds.
	 */
	private void confirmCheckOut(final OrderEntity order,final int position){
		ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogView);
		dialog.setMessage("确认退房？");
		dialog.setConfirmText("退房");
		dialog.setCancelable(false);
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				requestCheckOut(order, position);
			}
		});
		dialog.show();
	}

	/**
	 * The request code is the same constant that onActivityResult compares with the result code.
	 * Any other result code returned from this screen reloads page 1.
	 */
	private void openRenew(OrderEntity order){
		Intent intent = new Intent(SearchOrderActivity.this, OrderActivity.class);
		intent.putExtra("orderUpdate", order);
		intent.putExtra("price", order.roomPrice);
		intent.putExtra("xuzhu", true);
		startActivityForResult(intent, OrderDetailActivity.resultCode);
	}
	/**
	 * Passes index so the detail screen can send it back. onActivityResult then sets that row to
	 * state 10 when the result code matches.
	 */
	private void openRefund(OrderEntity order, int index){
		Intent intent = new Intent(SearchOrderActivity.this,
				OrderDetailActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("room", order.roomEntity);
		intent.putExtra("type", "tuikuan");
		intent.putExtra("formFlag", 1);//从搜索页面打开
		intent.putExtra("index", index);
		startActivityForResult(intent, OrderDetailActivity.resultCode);
	}
	/**
	 * On confirm, requestSendUnlockCode sets the row to state 2 and shows a toast if the server
	 * accepts the change.
	 */
	private void confirmOpenRoom(final OrderEntity order,final int position){
		ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogView);
		dialog.setMessage("订单创建成功，确认开房？");
		dialog.setConfirmText("确认开房");
		dialog.setCancelable(false);
		dialog.setDialogTitle("温馨提示");
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				requestSendUnlockCode(order, position);
			}
		});
		dialog.show();
	}
	/**
	 * On confirm, requestImmediateCheckIn sets the row to state 7 if it succeeds.
	 */
	private void confirmImmediateCheckIn(final OrderEntity order,final int position){
		ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogView);
		dialog.setMessage("确定此订单修改为立即入住？");
		dialog.setConfirmText("确认");
		dialog.setCancelable(false);
		dialog.setDialogTitle("温馨提示");
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				requestImmediateCheckIn(order, position);
			}
		});
		dialog.show();
	}
	/**
	 * The payload holds roomId and orderId, is encrypted with AesCipher and sent under "mwh". If
	 * encryption throws, the exception is only printed and jsonStr is sent without that key.
	 */
	private void requestUploadGuest(OrderEntity order,final int position){
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_UPDATE_URL);

		param.put("param_http_method",
				"POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();

		JSONObject payload = new JSONObject();
		try {
			payload.put("roomId", order.roomId);
			payload.put("orderId", order.orderId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		final JSONObject json = new JSONObject();
		try {
			json.put("mwh", AesCipher.getInstance().encrypt(payload.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				// A missing result or a missing resultObj is shown as a network error, and the row
				// is left unchanged.
				if (taskResult != null && null != taskResult.resultObj) {
					DebugLog.logError("json", (String) taskResult.resultObj);

					BaseResponse response = new Gson().fromJson(
							(String) taskResult.resultObj, BaseResponse.class);
					// The reply has two layers. If the outer mwh is non-empty, it is decrypted and
					// parsed again, and that inner code decides the outcome; otherwise the outer
					// text is shown as the message.
					if(response.mwh!=null&&!response.mwh.equals("")){
						String deString = "";
						try {
							// If decryption fails, a network-error toast is shown and the method
							// returns before the row is touched.
							deString = AesCipher.getInstance().decrypt(response.mwh);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
							return;
						}
						BaseResponse baseResponse = new Gson().fromJson(deString,
								BaseResponse.class);
						if(baseResponse.code == 200){
							orderAdapter.setOrderState(2, position);
						}else{
							ToastUtil.show(SearchOrderActivity.this, baseResponse.text);
						}
					}else{
						ToastUtil.show(SearchOrderActivity.this, response.text);
					}
				} else {
					ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
				}
			}
		});
	}
	/**
	 * 取消订单
	 */
	private void requestCancelOrder(final OrderEntity order,final int position){
		// Sends at once with no confirm dialog, from both the adapter's cancelOrder action and the
		// popup's "quxiao" button. The order is identified by order.id, not orderId. On success
		// the row is set to state 3.
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_CANCEL_URL);

		param.put("param_http_method",
				"POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();

		JSONObject payload = new JSONObject();
		try {
			payload.put("versionCode", AppUtils.getVersionCode(this));
			payload.put("versionType", 2);
			payload.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			payload.put("id", order.id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		final JSONObject json = new JSONObject();
		try {
			json.put("mwh", AesCipher.getInstance().encrypt(payload.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && null != taskResult.resultObj) {
					DebugLog.logError("json", (String) taskResult.resultObj);

					BaseResponse response = new Gson().fromJson(
							(String) taskResult.resultObj, BaseResponse.class);
					if(response.mwh!=null&&!response.mwh.equals("")){
						String deString = "";
						try {
							deString = AesCipher.getInstance().decrypt(response.mwh);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
							return;
						}
						BaseResponse baseResponse = new Gson().fromJson(deString,
								BaseResponse.class);
						if(baseResponse.code == 200){
							orderAdapter.setOrderState(3, position);
						}else{
							ToastUtil.show(SearchOrderActivity.this, baseResponse.text);
						}
					}else{
						ToastUtil.show(SearchOrderActivity.this, response.text);
					}
				} else {
					ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
				}
			}
		});
	}

	/**
	 * The list starts in mode 0. onClick switches it to MODE_BOTH once a search is run. listView
	 * is the inner ListView that gets the adapter and item clicks.
	 */
	private void bindViews() {
		backLayout = (LinearLayout) findViewById(R.id.back_lay);
		searchEdit = (EditTextWithDel) findViewById(R.id.edit_search);
		searchButton = (TextView) findViewById(R.id.title_search_btn);
		refreshListView = (PullToRefreshListView) findViewById(R.id.list);
		refreshListView.setMode(0);
		listView = refreshListView.getRefreshableView();
	}

	/**
	 * Sends room, order id and hotel ids in the encrypted "mwh" form and reads the reply in the
	 * same two layers as requestUploadGuest. On success the row is set to state 6.
	 */
	private void requestCheckOut(OrderEntity order,final int position){
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_CHECKOUT_URL);

		param.put("param_http_method",
				"POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();

		JSONObject payload = new JSONObject();
		try {
			payload.put("versionCode", AppUtils.getVersionCode(this));
			payload.put("versionType", 2);
			payload.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			payload.put("roomId", order.roomId);
			payload.put("id", order.id);
			payload.put("hotelId", order.hotelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final JSONObject json = new JSONObject();
		try {
			json.put("mwh", AesCipher.getInstance().encrypt(payload.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && null != taskResult.resultObj) {
					DebugLog.logError("json", (String) taskResult.resultObj);

					BaseResponse response = new Gson().fromJson(
							(String) taskResult.resultObj, BaseResponse.class);
					if(response.mwh!=null&&!response.mwh.equals("")){
						String deString = "";
						try {
							deString = AesCipher.getInstance().decrypt(response.mwh);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
							return;
						}
						BaseResponse baseResponse = new Gson().fromJson(deString,
								BaseResponse.class);
						if(baseResponse.code == 200){
							orderAdapter.setOrderState(6, position);
						}else{
							ToastUtil.show(SearchOrderActivity.this, baseResponse.text);
						}
					}else{
						ToastUtil.show(SearchOrderActivity.this, response.text);
					}
				} else {
					ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
				}
			}
		});
	}

	private void bindListeners() {
		refreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		searchButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	/**
	 * Unlike the other actions, the payload holds only the order id and is sent as plain JSON. The
	 * reply is read in one layer: code 200 sets the row to state 7 and shows a toast, and any
	 * other code shows the reply text.
	 */
	private void requestImmediateCheckIn(OrderEntity order,final int position){
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_RESERVE_CHECK_URL);

		param.put("param_http_method",
				"POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();

		JSONObject json = new JSONObject();
		try {
			json.put("id", order.id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && null != taskResult.resultObj) {
					DebugLog.logError("json", (String) taskResult.resultObj);

					BaseResponse response = new Gson().fromJson(
							(String) taskResult.resultObj, BaseResponse.class);
					if(response.code == 200){
						orderAdapter.setOrderState(7, position);
						ToastUtil.show(SearchOrderActivity.this, "已修改！");
					}else{
						ToastUtil.show(SearchOrderActivity.this, response.getText());
					}
				} else {
					ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
				}
			}
		});
	}

	/**
	 * The adapter starts with an empty list that loadOrders fills. Each row action is routed to a
	 * handler: some open a confirm dialog, some open another screen, cancelOrder sends at once,
	 * and resendLockCode only opens the order details.
	 */
	private void initAdapter() {
		// 初始化数据
		orderAdapter = new OrderAdapter(this, new ArrayList<OrderEntity>());
		listView.setAdapter(orderAdapter);
		orderAdapter.setListener(new OrderAdapter.OrderActionListener() {

			@Override
			public void checkIn(OrderEntity order, int position) {
				confirmImmediateCheckIn(order, position);
			}

			@Override
			public void changeRoom(OrderEntity order,int position) {
				openExchangeRoom(order);
			}

			@Override
			public void checkOut(OrderEntity order,int position) {
				confirmCheckOut(order,position);
			}

			@Override
			public void verifyIdentity(OrderEntity order,int position) {
				confirmUploadGuest(order,position);
			}

			@Override
			public void refund(OrderEntity order, int position) {
				openRefund(order, position);
			}

			@Override
			public void extendStay(OrderEntity order,int position) {
				openRenew(order);
			}

			@Override
			public void cancelOrder(OrderEntity order,int position) {
				requestCancelOrder(order,position);
			}

			@Override
			public void confirmOpen(OrderEntity order,int position) {
				confirmOpenRoom(order,position);
			}

			@Override
			public void resendLockCode(OrderEntity order,int position) {
				openDetail(order);
			}
			@Override
			public void showMoreMenu(OrderEntity order, int position, View anchorView,List<String> tags,List<String> texts) {
				showOrderPopup(anchorView, null, tags, order, position,texts);
			}
		});
		// Sets the current mode so that a refresh gesture starts out as a pull-down, which
		// onRefresh handles by reloading page 1.
		refreshListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
	}

	/**
	 * payType is always sent as "3", together with the order's room, times, manager and hotel. The
	 * decrypted inner reply is parsed as OrderResponse. Code 200 sets the row to state 2 and shows
	 * a toast; any other inner code shows no message.
	 */
	private void requestSendUnlockCode(OrderEntity order,final int position) {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_MODIFY_URL);

		param.put("param_http_method",
				"POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();

		JSONObject payload = new JSONObject();
		try {
			payload.put("versionCode", AppUtils.getVersionCode(this));
			payload.put("versionType", 2);
			payload.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			payload.put("roomId", order.roomId);
			payload.put("orderId", order.orderId);
			payload.put("inTime", order.inTime);
			payload.put("outTime", order.outTime);
			payload.put("managerId", order.managerId);
			payload.put("payType", "3");
			payload.put("hotelId", order.hotelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final JSONObject json = new JSONObject();
		try {
			json.put("mwh", AesCipher.getInstance().encrypt(payload.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && null != taskResult.resultObj) {
					DebugLog.logError("json", (String) taskResult.resultObj);

					BaseResponse response = new Gson().fromJson(
							(String) taskResult.resultObj, BaseResponse.class);
					if(response.mwh!=null&&!response.mwh.equals("")){
						String deString = "";
						try {
							deString = AesCipher.getInstance().decrypt(response.mwh);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
							return;
						}
						OrderResponse orderResponse = new Gson().fromJson(deString,
								OrderResponse.class);
						if (orderResponse.code == 200) {
							orderAdapter.setOrderState(2, position);
							ToastUtil.show(SearchOrderActivity.this, "短信开锁码已发送！");
						}
					}else{
						ToastUtil.show(SearchOrderActivity.this, response.text);
					}
				} else {
					ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
				}
			}
		});
	}

	/**
	 * The query is plain JSON with the trimmed search text as reservePhone, the hotel ids and the
	 * hotelId from prefs (0 if missing), plus the page fields. The list's refresh indicator is
	 * shown instead of the progress dialog the action requests use.
	 */
	private void loadOrders() {
		refreshListView.setRefreshing(true);
		RequestTask task = new RequestTask(this, new JsonStrParser());
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_QUERY_URL);
		param.put("param_http_method",
				"POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();

		JSONObject json = new JSONObject();
		try {
			json.put("versionCode", AppUtils.getVersionCode(this));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			json.put("reservePhone", searchEdit.getText().toString().trim());
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", json.toString()));
		task.setParmer(parmer);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				// The indicator is stopped before any branch runs, so it ends whether the query
				// succeeds or fails.
				refreshListView.onRefreshComplete();
				if (taskResult != null && null != taskResult.resultObj) {
					DebugLog.logError("json", (String) taskResult.resultObj);

					OrderResponse ordersResponse = new Gson().fromJson(
							(String) taskResult.resultObj, OrderResponse.class);
					// Page 1 replaces the list and later pages are appended. Example: on page 2, a
					// pull-up raises pageNo to 3; if page 3 comes back empty, pageNo returns to 2
					// and a last-page toast is shown.
					if (ordersResponse.code == 200) {
						if (ordersResponse.datas.size() > 0) {
							if (pageNo == 1) {
								orderAdapter.clear();
								orderAdapter.addOrders(ordersResponse.datas);
							} else {
								orderAdapter.addOrders(ordersResponse.datas);
							}
						} else {
							if (pageNo == 1) {
								orderAdapter.clear();
							} else {
								// An empty later page leaves the list as it is and goes back to
								// the last page loaded.
								pageNo--;
								ToastUtil.show(SearchOrderActivity.this, "已到尾页！");
							}
						}
					} else {
						// Moving back after a failed later page means the next pull-up asks for
						// the same page again. Page 1 is never moved below 1.
						if (pageNo > 1)
							pageNo--;
						ToastUtil.show(SearchOrderActivity.this, ordersResponse.text);
					}
				} else {
					if (pageNo > 1)
						pageNo--;
					ToastUtil.show(SearchOrderActivity.this, R.string.net_error);
				}
			}
		});
	}
	/**
	 * show order view popup
	 * @param anchorView 外层控件
	 * @return PopupWindow
	 */
	public PopupWindow showOrderPopup(final View anchorView,View.OnClickListener editListener,List<String> tags,final OrderEntity order,final int position,final List<String> texts) {
		// 一个自定义的布局，作为显示的内容
		final View popupView = LayoutInflater.from(anchorView.getContext()).inflate(
				R.layout.item_pop, null);
		// Every child of btn_lay must be a TextView with a non-null tag, or the cast or toString
		// fails. Children whose tag is in tags are shown with a label and handler; the rest are
		// set to GONE.
		final LinearLayout buttonLayout = (LinearLayout)popupView.findViewById(R.id.btn_lay);
		for (int i = 0; i < buttonLayout.getChildCount(); i++) {
			final TextView button = (TextView)buttonLayout.getChildAt(i);
			if(tags.contains(button.getTag().toString())){
				// The label is taken from texts at the child index i, not at the tag's position
				// in tags. So texts must follow the child order of btn_lay, with
				// an entry for every index up to the last shown button.
				button.setText(texts.get(i));
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each check runs on its own, so with distinct tags exactly one action
						// fires. The popup is dismissed after the action starts.
						if(button.getTag().equals("huanfang_btn")){//换房
							openExchangeRoom(order);
						}
						if(button.getTag().equals("zhifu")){//支付
							confirmOpenRoom(order, position);
						}
						if(button.getTag().equals("lijiruzhu_btn")){//立即入住
							confirmImmediateCheckIn(order, position);
						}
						if(button.getTag().equals("btn")){//查看
							openDetail(order);
						}
						if(button.getTag().equals("tuikuan_btn")){//退款
							openRefund(order, position);
						}
						if(button.getTag().equals("tuifang_btn")){//退房
							confirmCheckOut(order, position);
						}
						if(button.getTag().equals("xuzhu_btn")){//续住
							openRenew(order);
						}
						if(button.getTag().equals("shenhe_btn")){//审核
							confirmUploadGuest(order, position);
						}
						if(button.getTag().equals("quxiao")){//取消
							requestCancelOrder(order, position);
						}
						popupWindow.dismiss();
					}
				});
			}else{
				button.setVisibility(View.GONE);
			}
		}
		// measure(0, 0) measures with an unspecified size, which gives the content's natural width
		// and height. Those values size the window.
		popupView.measure(0, 0);
		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), popupView.getMeasuredHeight(),false);
		// 点击弹出框任意区域
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// The listener removes itself after its first call, so the arrows are placed once, after
		// the popup's first layout.
		ViewTreeObserver vto = popupView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				alignArrow(popupWindow, popupView, anchorView);
				popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// Sets a background drawable, which PopupWindow needs on older platform releases before
		// outside touches can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		// 设置好参数之后再show
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// The popup does not take focus, so key events such as back still reach the activity.
		popupWindow.setFocusable(false);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截PopupWindow不消失
			}
		});
		// Drops below the anchor, or is placed above it when there is no room below. alignArrow
		// reads that choice through isAboveAnchor.
		popupWindow.showAsDropDown(anchorView);
		return popupWindow;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Does the same as openDetail for the tapped row, with no result expected.
		OrderEntity order = (OrderEntity) orderAdapter.getItem(position);
		Intent intent = new Intent(SearchOrderActivity.this,
				OrderDetailActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("room", order.roomEntity);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// A pull-down sets pageNo back to 1 and a pull-up moves it to the next page. Any other
		// mode is ignored and nothing loads.
		switch (refreshListView.getCurrentMode()) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:// 下拉刷新
			lastPageNo = pageNo;
			pageNo = 1;
			loadOrders();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:// 加载更多
			pageNo++;
			loadOrders();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A matching result code sets the row at the returned index to state 10. If the index
		// extra is missing, row 0 is used. If data is null, the exception is caught and only
		// printed.
		if(resultCode == OrderDetailActivity.resultCode){
			try {
				int index = data.getIntExtra("index", 0);
				orderAdapter.setOrderState(10, index);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Every other result code, including a cancel from the renew screen, reloads page 1
			// with the current search text.
			pageNo = 1;
			loadOrders();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_lay:
			finish();
			break;
		case R.id.title_search_btn:
			// A blank search is rejected with a toast and pageNo is not changed. Otherwise both
			// refresh directions are enabled and page 1 is loaded.
			if (searchEdit.getText().toString().trim().equals("")) {
				ToastUtil.show(this, "请输入查询条件");
			} else {
				refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
				pageNo = 1;
				loadOrders();
			}
			break;
		}
	}
}
