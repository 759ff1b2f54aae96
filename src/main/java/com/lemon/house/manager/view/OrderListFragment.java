/*
 * A fragment that lists orders page by page for one order state, read from the "key" argument, and
 * runs staff actions on each row. A pull down reloads page 1 and a pull up asks for the next page;
 * the shared pageNo field is raised or reset before loadOrders and rolled back when a page fails
 * or comes back empty. Row actions from OrderAdapter pass a role check, then open another screen
 * or show a confirm dialog that posts a request. Most of these requests are wrapped in an
 * AesCipher-encrypted "mwh" envelope. On success the row's state is changed in the adapter by
 * position rather than by reloading the list. Setup must run in order: onCreateView reads the
 * argument, then onActivityCreated builds the views, listeners and adapter.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.lemon.house.manager.widget.PullToRefresh;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefresh.OnRefreshListener{
	/**
	 * Value of the "key" argument, sent as "state" in every list query; 0 also makes initAdapter
	 * load the list without waiting for a pull.
	 */
	private int orderState;
	private PullToRefreshListView refreshListView;
	private View rootView;
	private ListView listView;
   /**
    * Fixed number of orders asked for per request.
    */
   private int pageSize = 10;
	private OrderAdapter orderAdapter;
	/**
	 * 1-based page currently requested; onRefresh and refreshOrdersDelayed set it, and loadOrders
	 * lowers it again on failure, never below 1.
	 */
	private int pageNo = 1;
	/**
	 * Holds pageNo as it was just before a pull down reset it to 1.
	 */
	private int lastPageNo = 1;
	/**
	 * The popup most recently built by showActionPopup; its button and content listeners dismiss
	 * through this field, so it must refer to the popup now on screen.
	 */
	PopupWindow actionPopup = null;

	private void initViews() {
		refreshListView = (PullToRefreshListView)rootView.findViewById(R.id.list);
		// MODE_BOTH turns on both pull directions, so onRefresh can receive either the pull-down
		// or the pull-up mode.
		refreshListView.setMode(PullToRefreshListView.MODE_BOTH);
		listView = refreshListView.getRefreshableView();
		rootView.findViewById(R.id.title1).setVisibility(View.GONE);
		
	}

	/**
	 * Needs refreshListView and listView, so it must run after initViews.
	 */
	private void bindListeners() {
		refreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initAdapter() {
		// The adapter starts with an empty list; rows arrive only through loadOrders.
		orderAdapter = new OrderAdapter(getActivity(),new ArrayList<OrderEntity>());
		listView.setAdapter(orderAdapter);
		orderAdapter.setListener(new OrderAdapter.OrderActionListener()
		{
			@Override
			public void resendLockCode(OrderEntity order, int position)
			{
				// Users whose roleId in hotelPrefs is 2 or 8 get a toast and nothing else; any
				// other value, including the default 0, goes on to the order detail screen.
				if(hotelPrefs.getInt("roleId", 0)==2||hotelPrefs.getInt("roleId", 0)==8)
				{
					ToastUtil.show(getActivity(),"无操作权限");
				}
				else
				openOrderDetail(order);
			}

			@Override
			public void showMoreMenu(OrderEntity entity, int position,
					View anchorView, List<String> tags, List<String> texts)
			{
				// tags choose which popup buttons appear and texts give their labels; the position
				// is passed through so a later action can update that row.
				if(hotelPrefs.getInt("roleId", 0)==2||hotelPrefs.getInt("roleId", 0)==8)
				{
					ToastUtil.show(getActivity(),"无操作权限");
				}
				else
				showActionPopup(anchorView, null, tags,entity,position,texts);
			}

			@Override
			public void cancelOrder(OrderEntity order, int position)
			{
				if(hotelPrefs.getInt("roleId", 0)==2||hotelPrefs.getInt("roleId", 0)==8)
				{
					ToastUtil.show(getActivity(),"无操作权限");
				}else{
					// The outer class name is needed because this listener method is itself called
					// cancelOrder; an unqualified call would call this method again.
					OrderListFragment.this.cancelOrder(order, position);
				}
			}

			@Override
			public void confirmOpen(OrderEntity order, int position)
			{
				if(hotelPrefs.getInt("roleId", 0)==2||hotelPrefs.getInt("roleId", 0)==8)
				{
					ToastUtil.show(getActivity(),"无操作权限");
				}
				else
				confirmOpenRoom(order,position);
			}

			@Override
			public void verifyIdentity(OrderEntity order, int position)
			{
				if(hotelPrefs.getInt("roleId", 0)==2||hotelPrefs.getInt("roleId", 0)==8)
				{
					ToastUtil.show(getActivity(),"无操作权限");
				}
				else
				confirmUploadGuestInfo(order, position);
			}

			@Override
			public void changeRoom(OrderEntity order, int position)
			{
				if(hotelPrefs.getInt("roleId", 0)==2||hotelPrefs.getInt("roleId", 0)==8)
				{
					ToastUtil.show(getActivity(),"无操作权限");
				}
				else
				openRoomChange(order);
			}

			@Override
			public void refund(OrderEntity order, int position)
			{
				if(hotelPrefs.getInt("roleId", 0)==2||hotelPrefs.getInt("roleId", 0)==8)
				{
					ToastUtil.show(getActivity(),"无操作权限");
				}
				else
				openRefundDetail(order);
			}

			@Override
			public void checkOut(OrderEntity order, int position)
			{
				if(hotelPrefs.getInt("roleId", 0)==2||hotelPrefs.getInt("roleId", 0)==8)
				{
					ToastUtil.show(getActivity(),"无操作权限");
				}else{
					confirmCheckout(order,position);
					}
			}
			@Override
			public void checkIn(OrderEntity order, int position) {
				// Goes straight to the confirm dialog for immediate check-in.
				confirmCheckIn(order,position);
			}

			@Override
			public void extendStay(OrderEntity order, int position)
			{
				if(hotelPrefs.getInt("roleId", 0)==2||hotelPrefs.getInt("roleId", 0)==8)
				{
					ToastUtil.show(getActivity(),"无操作权限");
				}
				else
				openOrderUpdate(order);
			}
		});
		// Only state 0 loads automatically, after a short delay; lists for other states stay empty
		// until the user pulls.
		if(orderState==0)
			refreshOrdersDelayed();
	}

	private void loadOrders() {
		// Shows the refresh header while the request runs; the callback below hides it again.
		refreshListView.setRefreshing(true);
		
		RequestTask task = new RequestTask(getActivity(), new JsonStrParser());
		TaskParam param = new TaskParam();

		param.put("param_url", AppConstants.ORDER_MANAGER_QUERY_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		// The query is plain JSON, not wrapped in an envelope: app version, hotel ids, state and
		// paging, posted as the form field jsonStr.
		try {
			json.put("versionCode", AppUtils.getVersionCode(getActivity()));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("hotelId", hotelPrefs.getInt("hotelId", 0));
			json.put("state", orderState);
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("jsonStr",json.toString()));
		DebugLog.log("json",json.toString());

		task.setParmer(params);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult taskResult) {
				// Runs first so the refresh header stops on every outcome, including failure.
				refreshListView.onRefreshComplete();
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.log("json", (String)taskResult.resultObj);
					// The whole body is parsed as an OrderResponse; response.datas is read as the
					// list of orders on this page.
					OrderResponse response = new Gson().fromJson((String) taskResult.resultObj, OrderResponse.class);
					if (response.code==200) {
						// On an empty first page the empty view is set and the adapter is cleared
						// below. An empty later page shows a toast, and pageNo goes back to the
						// last page loaded, as after a failed load.
						if(pageNo==1&&response.datas.size()==0&&listView.getEmptyView()==null){
							View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_lay, null);
							((ViewGroup) listView.getParent()).addView(emptyView);
							listView.setEmptyView(emptyView);
						}
						// Page 1 replaces the rows and later pages append. For example, with 20
						// rows shown, page 3 adds its up to 10 orders below them.
						if(response.datas.size()>0){
							if(pageNo==1)
							{
								orderAdapter.clear();
								orderAdapter.addOrders(response.datas);
							}else{
								orderAdapter.addOrders(response.datas);
							}
							
							// Each successful non-empty load sets these three stored counters back
							// to 0, and commit writes them at once.
							hotelPrefs.edit().putInt("inOrderNum", 0).putInt("outOrderNum", 0).putInt("canelOrderNum", 0).commit();
						}
						else{
							if(pageNo==1)
								orderAdapter.clear();
							else {
								// Example: a pull up moved pageNo from 2 to 3 and page 3 is empty,
								// so pageNo returns to 2 and the next pull up asks for page 3
								// again.
								pageNo--;
								ToastUtil.show(getActivity(), "已到尾页！");
							}
						}
					} else {
						// A server error keeps pageNo at the last good page but never lets it drop
						// below 1.
						if(pageNo>1)
							pageNo--;
						ToastUtil.show(getActivity(), response.text);
					}
				}else {
					// A null result counts as a network failure and gets the same rollback.
					if(pageNo>1)
						pageNo--;
					ToastUtil.show(getActivity(),R.string.net_error);
				}
			}
		});
	}
	/**
	 * Moves the popup's arrows so they point at the horizontal centre of the anchor; it needs real
	 * on-screen positions and widths, so it only works after layout.
	 */
	private void adjustPopupArrow(PopupWindow popWin, View popV, View anchor)
	{
		View up = popV.findViewById(R.id.up_arrow);
		View down = popV.findViewById(R.id.down_arrow);

		int[] location = new int[2];
		popV.getLocationOnScreen(location);
		int left = location[0];
		anchor.getLocationOnScreen(location);
		// The offset is relative to the popup's left edge. Example: popup left 100, anchor left
		// 300, anchor width 80 and arrow width 20 give 300 - 100 + 40 - 10 = 230.
		int pos = location[0] - left + anchor.getWidth() / 2 - up.getWidth() / 2;

		// A popup below its anchor shows the up arrow and a popup above it shows the down arrow;
		// both get the same margin, so either one lines up.
		up.setVisibility(popWin.isAboveAnchor() ? View.INVISIBLE : View.VISIBLE);
		down.setVisibility(popWin.isAboveAnchor() ? View.VISIBLE : View.INVISIBLE);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) up
				.getLayoutParams();
		layoutParams.leftMargin = pos;

		layoutParams = (RelativeLayout.LayoutParams) down.getLayoutParams();
		layoutParams.leftMargin = pos;
	}
	private void openOrderDetail(OrderEntity order)
	{
		// The order and its room are passed as separate extras, "order" and "room".
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		intent.putExtra("order",order);
		intent.putExtra("room", order.roomEntity);
		startActivity(intent);
	}
	private void confirmUploadGuestInfo(final OrderEntity order, final int position)
	{
		// The dialog cannot be cancelled by the back key or an outside tap; the upload starts only
		// from the confirm button.
		ConfirmDialog dlg = new ConfirmDialog(getActivity(), R.style.DialogView);
		dlg.setMessage("客人信息已上传至公安网？");
		dlg.setConfirmText("已上传");
		dlg.setCancelable(false);
		dlg.setOnConfirmListener(new ConfirmDialog.OnConfirmListener()
		{
			@Override
			public void onConfirm()
			{
				uploadGuestInfo(order,position);
			}
		});
		dlg.show();
	}
	private void openRoomChange(OrderEntity order)
	{
		Intent intent = new Intent(getActivity(), HuanfangActivity.class);
		intent.putExtra("data", order);
		startActivity(intent);
	}
	private void confirmCheckout(final OrderEntity order, final int position)
	{
		// managerId 0 picks the longer message, which marks the order as a guest's own; any other
		// value gives the short prompt.
		String txt= order.managerId!=0?"确认退房？":"此单为客人订单，确认客人退房？";
		ConfirmDialog dlg = new ConfirmDialog(getActivity(), R.style.DialogView);
		dlg.setMessage(txt);
		dlg.setConfirmText("退房");
		dlg.setCancelable(false);
		dlg.setOnConfirmListener(new ConfirmDialog.OnConfirmListener()
		{
			@Override
			public void onConfirm()
			{
				checkOut(order,position);
			}
		});
		dlg.show();
	}
	private void openRefundDetail(OrderEntity order)
	{
		// Opens the same detail screen as openOrderDetail, with the extra type "tuikuan" and
		// formFlag 1 added.
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("room", order.roomEntity);
		intent.putExtra("type", "tuikuan");
		intent.putExtra("formFlag", 1);
		startActivity(intent);
		
	}
	private void confirmOpenRoom(final OrderEntity order, final int position)
	{
		// Confirming this dialog calls sendUnlockCodeSms for the row.
		ConfirmDialog dlg = new ConfirmDialog(getActivity(), R.style.DialogView);
		dlg.setMessage("订单创建成功，确认开房？");
		dlg.setConfirmText("确认开房");
		dlg.setCancelable(false);
		dlg.setTitle("温馨提示");
		dlg.setOnConfirmListener(new ConfirmDialog.OnConfirmListener()
		{
			@Override
			public void onConfirm()
			{
				sendUnlockCodeSms(order,position);
			}
		});
		dlg.show();
	}
	private void openOrderUpdate(OrderEntity order)
	{
		Intent intent = new Intent(getActivity(), OrderActivity.class);
		intent.putExtra("orderUpdate", order);
		intent.putExtra("price", order.roomPrice);
		intent.putExtra("xuzhu", true);
		
		// Started for a result, with OrderDetailActivity.resultCode as the request code; the
		// "xuzhu" flag and the room price go with the order.
		startActivityForResult(intent, OrderDetailActivity.resultCode);
	}
	private void confirmCheckIn(final OrderEntity order, final int position)
	{
		// Confirming this dialog calls modifyOrder for the row.
		ConfirmDialog dlg = new ConfirmDialog(getActivity(), R.style.DialogView);
		dlg.setMessage("确定此订单修改为立即入住？");
		dlg.setConfirmText("确认");
		dlg.setCancelable(false);
		dlg.setTitle("温馨提示");
		dlg.setOnConfirmListener(new ConfirmDialog.OnConfirmListener()
		{
			@Override
			public void onConfirm()
			{
				modifyOrder(order,position);
			}
		});
		dlg.show();
	}
	private void uploadGuestInfo(final OrderEntity orderEntity, final int position)
	{
		RequestTask task = new RequestTask(getActivity(), new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_UPDATE_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("roomId",  orderEntity.roomId);
			json.put("orderId",orderEntity.orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//mwh加密数据
				JSONObject envelope = new JSONObject();//客户端请求参数模型
				try{
					// The whole request JSON is encrypted as one string and sent as the envelope's
					// only field, "mwh". If encryption throws, the envelope is posted without that
					// field.
					envelope.put("mwh", AesCipher.getInstance().encrypt(json.toString()));
				}catch (Exception e){
					e.printStackTrace();
				}
			//mwh加密数据完毕
		params.add(new BasicNameValuePair("jsonStr",envelope.toString()));
		task.setParmer(params);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.log("json", (String)taskResult.resultObj);
					BaseResponse response = new Gson().fromJson((String) taskResult.resultObj, BaseResponse.class);
					// A reply with a non-empty mwh is decrypted and parsed again as the real
					// response; a reply without it shows the outer text.
					if (response.mwh != null && !response.mwh.equals("")) {

						String mwhParam = "";
						try {
							mwhParam = AesCipher.getInstance().decrypt(response.mwh);//接收到的解密参数
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(),R.string.net_error);
							// A reply that cannot be decrypted gets the network error toast, and
							// return skips the parsing below.
							return;
						}

						BaseResponse response_json = new Gson().fromJson(mwhParam, BaseResponse.class);//mwh解密后解析的数据实体

						if (response_json.code == 200) {
							orderAdapter.setOrderState(2, position);
						} else {
							ToastUtil.show(getActivity(), response_json.text);
						}
					} else {
						ToastUtil.show(getActivity(), response.text);
					}
				}else {
					ToastUtil.show(getActivity(),R.string.net_error);
				}

			}
		});
	}
	private void cancelOrder(final OrderEntity order, final int position)
	{
		RequestTask task = new RequestTask(getActivity(), new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_CANCEL_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("versionCode", AppUtils.getVersionCode(getActivity()));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("id", order.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//mwh加密数据
		JSONObject envelope = new JSONObject();//客户端请求参数模型
		try{
			envelope.put("mwh", AesCipher.getInstance().encrypt(json.toString()));
		}catch (Exception e){
			e.printStackTrace();
		}
		//mwh加密数据完毕
		params.add(new BasicNameValuePair("jsonStr",envelope.toString()));
		task.setParmer(params);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.log("json", (String)taskResult.resultObj);
					BaseResponse response = new Gson().fromJson((String) taskResult.resultObj, BaseResponse.class);
					if (response.mwh != null && !response.mwh.equals("")) {

						String mwhParam = "";
						try {
							mwhParam = AesCipher.getInstance().decrypt(response.mwh);//接收到的解密参数
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(),R.string.net_error);
							return;
						}

						BaseResponse response_json = new Gson().fromJson(mwhParam, BaseResponse.class);//mwh解密后解析的数据实体
						if (response_json.code == 200) {
							orderAdapter.setOrderState(3, position);
						} else {
							ToastUtil.show(getActivity(), response_json.text);
						}
					} else {
						ToastUtil.show(getActivity(), response.text);
					}
				}else {
					ToastUtil.show(getActivity(),R.string.net_error);
				}
			}
					
		});
		
	
	}
	private void checkOut(final OrderEntity order, final int position)
	{
		RequestTask task = new RequestTask(getActivity(), new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_CHECKOUT_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("versionCode", AppUtils.getVersionCode(getActivity()));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("roomId",order.roomId);
			json.put("id", order.id);
			json.put("hotelId", order.hotelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//mwh加密数据
		JSONObject envelope = new JSONObject();//客户端请求参数模型
		try{
			envelope.put("mwh", AesCipher.getInstance().encrypt(json.toString()));
		}catch (Exception e){
			e.printStackTrace();
		}
		//mwh加密数据完毕
		params.add(new BasicNameValuePair("jsonStr",envelope.toString()));
		task.setParmer(params);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.log("json", (String)taskResult.resultObj);
					BaseResponse response = new Gson().fromJson((String) taskResult.resultObj, BaseResponse.class);
					if (response.mwh != null && !response.mwh.equals("")) {

						String mwhParam = "";
						try {
							mwhParam = AesCipher.getInstance().decrypt(response.mwh);//接收到的解密参数
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(),R.string.net_error);
							return;
						}

						BaseResponse response_json = new Gson().fromJson(mwhParam, BaseResponse.class);//mwh解密后解析的数据实体
						if (response_json.code == 200) {
							orderAdapter.setOrderState(6, position);
						} else {
							ToastUtil.show(getActivity(), response_json.text);
						}
					} else {
						ToastUtil.show(getActivity(), response.text);
					}
				}else {
					ToastUtil.show(getActivity(),R.string.net_error);
				}
			}
					
		});
		
	
	}
	private void sendUnlockCodeSms(final OrderEntity order, final int position)
	{
		RequestTask task = new RequestTask(getActivity(), new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_MODIFY_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("versionCode", AppUtils.getVersionCode(getActivity()));
			json.put("versionType", 2);
			json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			json.put("roomId", order.roomId);
			json.put("orderId", order.orderId);
			// Each of these keys is absent on the new object, so accumulate stores a single value
			// just as put would.
			json.accumulate("inTime", order.inTime);
			json.accumulate("outTime", order.outTime);
			json.put("managerId", order.managerId);
			// payType is always sent as the string "3".
			json.accumulate("payType", "3");
			json.put("hotelId",order.hotelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//mwh加密数据
		JSONObject envelope = new JSONObject();//客户端请求参数模型
		try{
			envelope.put("mwh", AesCipher.getInstance().encrypt(json.toString()));
		}catch (Exception e){
			e.printStackTrace();
		}
		//mwh加密数据完毕
		params.add(new BasicNameValuePair("jsonStr",envelope.toString()));
		task.setParmer(params);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.log("json", (String)taskResult.resultObj);
					BaseResponse response = new Gson().fromJson((String) taskResult.resultObj, BaseResponse.class);
					if (response.mwh != null && !response.mwh.equals("")) {

						String mwhParam = "";
						try {
							mwhParam = AesCipher.getInstance().decrypt(response.mwh);//接收到的解密参数
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(),R.string.net_error);
							return;
						}

						//mwh解密后解析的数据实体
						OrderResponse response_json = new Gson().fromJson(mwhParam, OrderResponse.class);
						if(response_json.code==200){
							orderAdapter.setOrderState(2, position);
							ToastUtil.show(getActivity(), "短信开锁码已发送！");
				
						}
					} else {
						ToastUtil.show(getActivity(), response.text);
					}
				}else {
					ToastUtil.show(getActivity(),R.string.net_error);
				}

			}
					
		});
	}
	private void modifyOrder(final OrderEntity order, final int position)
	{
		RequestTask task = new RequestTask(getActivity(), new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url",AppConstants.ORDER_RESERVE_CHECK_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("id", order.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("jsonStr",json.toString()));
		task.setParmer(params);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.log("json", (String)taskResult.resultObj);
					BaseResponse response = new Gson().fromJson((String) taskResult.resultObj, BaseResponse.class);
					if (response.code==200) {
						// Success marks the row as state 7.
						orderAdapter.setOrderState(7, position);
						ToastUtil.show(getActivity(), "已修改！");
					} else {
						ToastUtil.show(getActivity(), response.getText());
					}
				}else {
					ToastUtil.show(getActivity(),R.string.net_error);
				}

			}
					
		});
	
	}
	/**
	 * Reloads page 1 after 500 ms. The Handler is bound to the calling thread's Looper, so the
	 * call must come from a thread that has one, such as the main thread in initAdapter.
	 */
	public void refreshOrdersDelayed()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Switches to pull-down mode so the header shows; pageNo is then reset so
				// loadOrders replaces the list.
				refreshListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
				refreshListView.refresh();
				pageNo = 1;
				loadOrders();
			}
		}, 500);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_order_m, null);
		// Needs an arguments Bundle; a missing "key" reads as 0, which selects the automatic first
		// load.
		orderState = getArguments().getInt("key");
		return rootView;
	}
	/**
	 * Builds and shows a popup of action buttons under the anchor. Each button fires the matching
	 * action for this order, then dismisses the popup.
	 */
	public PopupWindow showActionPopup(View anchor, View.OnClickListener clickListener, List<String> tags, final OrderEntity order, final int position, List<String> texts)
	{
		final View contentView = LayoutInflater.from(anchor.getContext()).inflate(
				R.layout.item_pop, null);
		LinearLayout linearLayout = (LinearLayout) contentView
				.findViewById(R.id.btn_lay);
		for (int i = 0; i < linearLayout.getChildCount(); i++) 
		{
			// Each child of btn_lay is a TextView whose tag names its action; a tag not in tags
			// hides that button.
			final TextView btn = (TextView) linearLayout.getChildAt(i);
			if (tags.contains(btn.getTag().toString())) {
				// Labels are taken by child index, not by index in tags. If child 3 is shown it
				// uses texts.get(3), so texts must line up with the child order.
				btn.setText(texts.get(i));
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag chooses the action; after any match, including no match, the
						// popup closes.
						if(btn.getTag().equals("huanfang_btn")){
							openRoomChange(order);
							
						}
						if(btn.getTag().equals("zhifu")){
							confirmOpenRoom(order,position);	
						}
						if(btn.getTag().equals("lijiruzhu_btn")){
							confirmCheckIn(order,position);
						}
						if(btn.getTag().equals("btn")){
							openOrderDetail(order);
						}
						if(btn.getTag().equals("tuikuan_btn")){
							openRefundDetail(order);
						}
						if(btn.getTag().equals("tuifang_btn")){
							confirmCheckout(order,position);
						}
						if(btn.getTag().equals("xuzhu_btn")){
							openOrderUpdate(order);
						}
						if(btn.getTag().equals("shenhe_btn")){
							confirmUploadGuestInfo(order,position);
						}
						if(btn.getTag().equals("quxiao")){
							cancelOrder(order,position);
						}
						actionPopup.dismiss();
					}
				});
			} else {
				btn.setVisibility(View.GONE);
			}
		}
		// A measure spec of 0 means UNSPECIFIED, so the popup is sized to fit its visible buttons.
		contentView.measure(0, 0);
		actionPopup = new PopupWindow(contentView,
				contentView.getMeasuredWidth(),
				contentView.getMeasuredHeight(), false);

		// A tap on the popup outside its buttons only dismisses it.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionPopup.dismiss();
			}
		});

		// The arrow needs laid-out positions, so it is placed on the first layout pass; the
		// listener then removes itself so it runs only once.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						adjustPopupArrow(actionPopup, contentView, anchor);
						contentView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		// Setting a background drawable lets outside touches dismiss the popup. It is not
		// focusable, so it does not take key focus from the window.
		actionPopup.setBackgroundDrawable(new ColorDrawable());
		actionPopup.setOutsideTouchable(true);
		actionPopup.setTouchable(true);
		actionPopup.setFocusable(false);
		actionPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the popup's normal handling.
				return false;
			}
		});
		// The popup opens below the anchor, or above it when there is no room; isAboveAnchor tells
		// adjustPopupArrow which arrow to show.
		actionPopup.showAsDropDown(anchor);
		return actionPopup;
	}
	
	public void refreshOrderItem(int orderId, int state, String refundPrice)
	{
		// Called from outside the fragment; the adapter exists only after onActivityCreated, so
		// earlier calls do nothing.
		if (orderAdapter != null)
		{
			orderAdapter.updateOrderStateAndRefund(orderId, state, refundPrice);
		}
	}
	public void refreshOrderItemDetail(int orderId, int roomId, String roomName,
			String roomNo)
	{
		// Same guard as refreshOrderItem; this passes the new room details for the order with
		// orderId to the adapter.
		if (orderAdapter != null)
		{
			orderAdapter.updateRoom(orderId, roomId, roomName,roomNo);
		}
	}

	@Override
	public void onRefresh() {
		// 1: pulled from the start (reload first page), 2: pulled from the end (next page)
		switch (refreshListView.getCurrentMode()) {
		case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
				// Saves the current page before the reset to 1.
				lastPageNo = pageNo;
				pageNo = 1;
				loadOrders();
			break;
		case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
					// pageNo is raised before the request, so the server is asked for the next
					// page; loadOrders lowers it again when that page fails or is empty.
					pageNo++;
				loadOrders();
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: views first, then the listeners that use them, then the adapter,
		// which may start the first load.
		initViews();
		bindListeners();
		initAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row opens the detail screen with its order and room; this path has no role
		// check.
		OrderEntity entity=(OrderEntity) orderAdapter.getItem(position);
		Intent intent =new Intent(getActivity(), OrderDetailActivity.class);
		intent.putExtra("order", entity);
		intent.putExtra("room", entity.roomEntity);
		startActivity(intent);
	}
}
