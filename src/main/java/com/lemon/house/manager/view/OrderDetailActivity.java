/*
 * Shows one order's details to a hotel manager and offers the follow-up actions its state allows:
 * resending the unlock code, refunding and checking out, and copying the order number or invoice
 * fields. onCreate reads the order and room from the intent, then binds views and listeners. If an
 * order id is known, it fetches the order from the server first; otherwise it shows the passed-in
 * objects. showOrderDetail sets the visible fields and the main button's label, and onClick later
 * picks its action from that label. The unlock-code and refund requests send AES-wrapped JSON, and
 * the refund also expects an encrypted reply.
 */
package com.lemon.house.manager.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AesCipher;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.Base64;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.entity.ThirddealsEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.EditTextWithDel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set to the latest instance in onCreate, so other code can reach the open detail screen.
	 */
	public static Activity currentActivity;
	/**
	 * Passed to setResult after a successful refund, together with the list index, so the caller
	 * can update that row.
	 */
	public static int resultCode = 1002;
	public static String className = "com.lemon.house.view.OrderDetailActivity";
	private TextView hotelNameView;
	private TextView titleView, priceView, stateView;
	private TextView totalView;
	private TextView orderNoView;
	private TextView roomTitleView, addressView, startTimeView, endTimeView;
	private TextView guestCountView;
	private TextView linkNameView, phoneView;
	private TextView refundAmountView,refundAmountLabelView;
	private TextView orderTimeView, discountView, incomeView;
	private TextView refundTimeView;
	private TextView helpView;
	private Button okButton;
	/**
	 * Comes from the "pushID" extra, or from the passed order's id when an order object is given;
	 * zero means no server fetch.
	 */
	private int orderId;
	private int formFlag = 0;
	/**
	 * The "tuikuan" and "home_tuikuan" values switch the screen into refund mode. May be null when
	 * the extra is absent.
	 */
	private String type = "";

	private TextView invoiceNoView;
	private TextView invoiceNameView;
	private TextView invoiceDesView;
	private TextView invoiceNoCopyView;
	private TextView invoiceNameCopyView;
	private TextView invoiceDesCopyView;
	private LinearLayout editPhoneLayout;
	private EditTextWithDel editPhoneField;
	
	private View refundTimeLine,refundLayoutLine;
	private LinearLayout refundLayout;
	private LinearLayout incomeLayout;
	private LinearLayout invoiceLayout;
	OrderEntity order;
	RoomEntity room;
	private ScrollView scrollView;
	private String pushType = "";
	/**
	 * List position of this order in the calling screen, echoed back in the result intent after a
	 * refund.
	 */
	public int index = 0;
	/**
	 * Seconds left before the unlock code can be resent; reset to 60 on each successful send.
	 */
	int countdownSeconds = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail1);

		// Adding the activity to KyptApplication here and keeping the static reference lets
		// app-wide code reach or close it.
		KyptApplication.getInstance().addActivity(this);
		currentActivity = this;
		order = (OrderEntity) getIntent().getSerializableExtra("order");
		room = (RoomEntity) getIntent().getSerializableExtra("room");
		// A serialized order, when present, overrides the pushed id, so both entry paths end with
		// the same orderId.
		orderId = getIntent().getIntExtra("pushID", 0);
		if (order!=null) {
			orderId = order.id;
		}
		formFlag = getIntent().getIntExtra("formFlag", 0);
		type = getIntent().getStringExtra("type");
		index = getIntent().getIntExtra("index", 0);
		pushType = getIntent().getStringExtra("pushtype");
		setTitleBar("订单详情");

		bindViews();

		setClickListeners();

		// The else branch expects both the "order" and "room" extras to be non-null, because
		// showOrderDetail reads both without checks.
		if (orderId != 0) {
			loadOrderDetail();
		} else {
			showOrderDetail();
		}
	}
	
	/**
	 * Ticks once per second while counting down. A send at 60 shows 59 after one second; the tick
	 * that reaches 0 still shows "0s" and reposts. Only the next tick restores the send label and
	 * re-enables the button, about 61 seconds after the send.
	 */
	Runnable countdownRunnable=new Runnable() {
		@Override
		public void run() {
			if (countdownSeconds>0) {
				countdownSeconds--;
				okButton.setText("重新发送"+countdownSeconds+"s");
				new Handler().postDelayed(countdownRunnable, 1000);
			}else {
				okButton.setText("发送开锁码");
				new Handler().removeCallbacks(countdownRunnable);
				okButton.setEnabled(true);
			}
		}
	};
	
	/**
	 * Asks the server to send the unlock code to the phone typed in the edit field, not to the
	 * order's stored phone. The inner JSON is AES-encrypted into an "mwh" field, and that wrapper
	 * is posted as "jsonStr". The reply is read as plain JSON.
	 */
	private void sendUnlockCode(OrderEntity order) {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.SEND_MSG_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("versionCode", AppUtils.getVersionCode(this));
			jsonObj.put("versionType", 2);
			jsonObj.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			jsonObj.put("id", order.id);
			// The edit field starts out as the order's reservePhone, but the manager may change it
			// before sending.
			jsonObj.put("reservePhone", editPhoneField.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonMObj = new JSONObject();
		try {
			jsonMObj.put("mwh", AesCipher.getInstance().encrypt(jsonObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		BasicNameValuePair jsonBasic = new BasicNameValuePair("jsonStr",jsonMObj.toString());
		paramList.add(jsonBasic);
		task.setParmer(paramList);
		task.execute(param);
		DebugLog.logError("parms", jsonObj.toString());
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				// A null result or null body means the request failed, so the generic
				// network-error toast is shown.
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.logError("json", (String) taskResult.resultObj);
					Gson gson = new Gson();
					BaseResponse baseResponse = gson.fromJson((String) taskResult.resultObj, BaseResponse.class);
					if (baseResponse.code == 200) {
						ToastUtil.showToast(OrderDetailActivity.this, "发送成功");
						// The button is disabled and the countdown starts only after a 200 reply,
						// so a failed send can be retried at once.
						countdownSeconds=60;
						new Handler().postDelayed(countdownRunnable, 1000);
						okButton.setEnabled(false);
						// The help link becomes visible after the first successful send and then
						// stays visible.
						helpView.setVisibility(View.VISIBLE);
					} else {
						ToastUtil.showToast(OrderDetailActivity.this, baseResponse.getText());
					}
				} else {
					ToastUtil.showToast(OrderDetailActivity.this, R.string.net_error);
				}
			}
		});
	}

	/**
	 * Must run after order is read in onCreate, because it pre-fills the phone field from the
	 * passed order. After a server fetch, loadOrderDetail does that pre-fill again.
	 */
	private void bindViews() {
		hotelNameView = (TextView) findViewById(R.id.hotelName);
		titleView = (TextView) findViewById(R.id.title);
		priceView = (TextView) findViewById(R.id.price);
		stateView = (TextView) findViewById(R.id.state);
		totalView = (TextView) findViewById(R.id.total);
		orderNoView = (TextView) findViewById(R.id.orderNo);
		roomTitleView = (TextView) findViewById(R.id.title1);
		addressView = (TextView) findViewById(R.id.address);
		startTimeView = (TextView) findViewById(R.id.startTime);
		endTimeView = (TextView) findViewById(R.id.endTime);
		guestCountView = (TextView) findViewById(R.id.renshu_txt);
		linkNameView = (TextView) findViewById(R.id.linkName);
		phoneView = (TextView) findViewById(R.id.phone);
		refundAmountView = (TextView) findViewById(R.id.tuikuanjine);
		refundAmountLabelView=(TextView) findViewById(R.id.tuikuanjine_txt);

		invoiceNoView = (TextView) findViewById(R.id.invoiceNo);
		invoiceNameView = (TextView) findViewById(R.id.invoiceName);
		invoiceDesView = (TextView) findViewById(R.id.invoiceDes);

		invoiceNoCopyView = (TextView) findViewById(R.id.invoiceNo_fuzhi);
		invoiceNameCopyView = (TextView) findViewById(R.id.invoiceName_fuzhi);
		invoiceDesCopyView = (TextView) findViewById(R.id.invoiceDes_fuzhi);
		
		refundTimeView=(TextView) findViewById(R.id.tuiTime);
		refundTimeLine=(View) findViewById(R.id.tuiTime_line);
		// The refund-time row and its divider start hidden, and only states 5 and 6 show them.
		refundTimeView.setVisibility(View.GONE);
		refundTimeLine.setVisibility(View.GONE);
		
		refundLayout=(LinearLayout) findViewById(R.id.tuikuan_lay);
		refundLayoutLine=(View) findViewById(R.id.tuikuan_lay_line);
		
		incomeLayout=(LinearLayout) findViewById(R.id.shouyi_lay);
		incomeView=(TextView) findViewById(R.id.shouyi);

		invoiceLayout = (LinearLayout) findViewById(R.id.fapiao_lay);

		orderTimeView = (TextView) findViewById(R.id.time);
		discountView = (TextView) findViewById(R.id.youhui);
		helpView = (TextView) findViewById(R.id.help);
		okButton = (Button) findViewById(R.id.ok);
		scrollView = (ScrollView) findViewById(R.id.scr);
		editPhoneLayout=(LinearLayout) findViewById(R.id.edit_phone_lay);
		editPhoneField=(EditTextWithDel) findViewById(R.id.edit_phone);
		// Hidden by default; showOrderDetail shows it only for states 2 and 7 when the order has a
		// manager.
		editPhoneLayout.setVisibility(View.GONE);
		
		if (order!=null) {
			if (order.reservePhone!=null) {
				editPhoneField.setText(order.reservePhone);
			}
		}
	}

	/**
	 * Multiplier for the early-refund amount. It stays 1.0 unless a stored third-party deal
	 * matches the order's thirdId; if several match, the last one wins.
	 */
	private double discountPrice=1.0;

	private void setClickListeners() {
		okButton.setOnClickListener(this);
		addressView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		invoiceNoCopyView.setOnClickListener(this);
		invoiceNameCopyView.setOnClickListener(this);
		invoiceDesCopyView.setOnClickListener(this);
		orderNoView.setOnClickListener(this);
	}

	/**
	 * Fills every field from order and room, then picks the status text and the main button by
	 * orderState. The checks run in sequence, and later blocks can override earlier visibility:
	 * the managerId check hides the button, and refund mode then shows it again. onClick depends
	 * on the label set here.
	 */
	private void showOrderDetail() {
		String txt = "";
		// Builds the discount note from coupon, platform discount and points. Points are shown
		// divided by 20, so 200 points appear as 10. The parentheses and the view are used only
		// when some part is non-zero.
		if (order.couponPrice != 0) {
			txt = "优惠券抵扣￥" + order.couponPrice;
		}
		if (order.discount != 0) {
			txt += "\t平台优惠￥" + order.discount;
		}
		if (order.integral != 0) {
			if (txt.length() > 0) {
				txt += "，积分抵扣￥" + order.integral / 20;
			} else {
				txt += "积分抵扣￥" + order.integral / 20;
			}
		}
		if (txt.length() > 1) {
			txt = "(" + txt + ")";
			discountView.setText(txt);
			discountView.setVisibility(View.VISIBLE);
		} else {
			discountView.setVisibility(View.GONE);
		}

		invoiceLayout.setVisibility(View.GONE);
		// The invoice section appears only with a non-empty invoice title. Each copy link is
		// hidden when its field is empty, so a copy tap never meets an empty value.
		if (order.invoiceName != null && !order.invoiceName.equals("")) {
			invoiceLayout.setVisibility(View.VISIBLE);

			if (order.invoiceNo != null && !order.invoiceNo.equals("")) {
				invoiceNoView.setText("纳税人识别号：" + order.invoiceNo);
				invoiceNoCopyView.setVisibility(View.VISIBLE);
			} else {
				invoiceNoView.setText("纳税人识别号：暂无");
				invoiceNoCopyView.setVisibility(View.GONE);
			}
			if (order.invoiceName == null) {
				invoiceNameView.setText("发票抬头：暂无");
			} else {
				invoiceNameView.setText("发票抬头：" + order.invoiceName);
			}
			if (order.invoiceDes != null && !order.invoiceDes.equals("")) {
				invoiceDesView.setText(order.invoiceDes);
				invoiceDesCopyView.setVisibility(View.VISIBLE);
			} else {
				invoiceDesView.setText("暂无");
				invoiceDesCopyView.setVisibility(View.GONE);
			}
		}
		try {
			// Reads the third-party deal list saved in preferences as a Base64-encoded
			// Java-serialized List. A read or class failure is only logged, and discountPrice
			// keeps its earlier value.
			byte[] decode = Base64.decode(hotelPrefs.getString("thirddeals", null));
			ByteArrayInputStream bai = new ByteArrayInputStream(decode);
			ObjectInputStream ois = new ObjectInputStream(bai);
			@SuppressWarnings("unchecked")
			List<ThirddealsEntity> thirdDeals = (List<ThirddealsEntity>) ois.readObject();
			if (thirdDeals != null && thirdDeals.size() > 0) {
				for (int i = 0; i < thirdDeals.size(); i++) {
					if (order.thirdId == thirdDeals.get(i).thirdId) {
						discountPrice=thirdDeals.get(i).price;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		guestCountView.setText("入住人数：" + order.reserveNum + "人");
		// Keeps the first 16 characters of the check-in and check-out strings. Shorter strings
		// would make substring throw, and the order time likewise drops its last two characters.
		startTimeView.setText("入住：" + order.inTime.substring(0, 16));
		endTimeView.setText("离店：" + order.outTime.substring(0, 16));
		totalView.setText("￥" + order.price);
		orderTimeView.setText("订单时间：" + order.time.substring(0, order.time.length() - 2));
		hotelNameView.setText("名称：" + room.hotelName);
		orderNoView.setText("订单编号：" + order.orderId);
		okButton.setVisibility(View.GONE);
		String stateTxt = "";
		// State 1 shows one text when a manager is assigned and another when none is assigned. The
		// button stays hidden in both cases.
		if (order.orderState == 1) {
			if (order.managerId != 0) {
				stateTxt = "待确认";
				okButton.setText("确认开房");
				okButton.setVisibility(View.GONE);
			} else {
				stateTxt = "待支付";
			}
		}
		// States 2 and 7 are the only ones that show the unlock-code button and the phone field.
		if (order.orderState == 2) {
			stateTxt = "待入住";
			okButton.setText("发送开锁码");
			okButton.setVisibility(View.VISIBLE);
			editPhoneLayout.setVisibility(View.VISIBLE);
		}

		if (order.orderState == 3) {
			stateTxt = "已取消";
		}
		if (order.orderState == 4) {
			stateTxt = "待确认";
		}
		if (order.orderState == 5) {
			stateTxt = "已评论";
			refundTimeView.setText("实际退房时间：" + order.tuiTime);
			refundTimeView.setVisibility(View.VISIBLE);
			refundTimeLine.setVisibility(View.VISIBLE);
		}
		if (order.orderState == 6) {
			stateTxt = "待点评";
			refundTimeView.setText("实际退房时间：" + order.tuiTime);
			refundTimeView.setVisibility(View.VISIBLE);
			refundTimeLine.setVisibility(View.VISIBLE);
		}
		if (order.orderState == 7) {
			stateTxt = "入住中";
			okButton.setText("发送开锁码");
			okButton.setVisibility(View.VISIBLE);
			editPhoneLayout.setVisibility(View.VISIBLE);
		}
		// The refund row is reset to hidden before state 10 and the later tuiPrice and refund-mode
		// checks may show it again.
		refundLayout.setVisibility(View.GONE);
		refundLayoutLine.setVisibility(View.GONE);
		if (order.orderState == 10) {
			stateTxt = "已退单";
			refundLayout.setVisibility(View.VISIBLE);
			refundLayoutLine.setVisibility(View.VISIBLE);
			refundAmountView.setText("￥" + order.tuiPrice);
			refundAmountLabelView.setText("已退金额：");
		}

		// Orders with no manager never offer the unlock-code action, whatever their state.
		if (order.managerId == 0) {
			okButton.setVisibility(View.GONE);
			editPhoneLayout.setVisibility(View.GONE);
		}

		stateView.setText(stateTxt);
		linkNameView.setText("姓名：" + order.reserveName);
		phoneView.setText("联系电话：" + order.reservePhone);
		addressView.setText("地址：" + room.hotelAddress);
		roomTitleView.setText(room.title);

		// tuiPrice is a numeric string. Any non-zero value shows the refunded amount, even outside
		// state 10.
		if (Double.parseDouble(order.tuiPrice) != 0) {
			refundLayout.setVisibility(View.VISIBLE);
			refundLayoutLine.setVisibility(View.VISIBLE);
			refundAmountView.setText("￥" + order.tuiPrice);
			refundAmountLabelView.setText("已退金额：");
		}
		// Income is shown only for thirdId 0 or 6 in states 5 or 6. For orderDay 3, tuiDay 1 and
		// yuanPrice 100 it is (3-1)*(100-33) = 134. For a one-day order, tuiDay is ignored:
		// 1*(100-33) = 67.
		if ((order.thirdId==0||order.thirdId==6)&&(order.orderState==5||order.orderState==6)) {
			incomeLayout.setVisibility(View.VISIBLE);
			double income;
			if (order.orderDay>1) {
				income=(order.orderDay-order.tuiDay)*(order.yuanPrice-33);
			}else {
				income=order.orderDay*(order.yuanPrice-33);
			}
			incomeView.setText("￥"+income);
		}
		
		// Refund mode replaces the button with the refund action. By default it proposes the full
		// order price as the amount due.
		if (type!=null&&(type.equals("tuikuan")||type.equals("home_tuikuan"))) {
			refundLayout.setVisibility(View.VISIBLE);
			refundLayoutLine.setVisibility(View.VISIBLE);
			okButton.setText("退款退房");
			okButton.setVisibility(View.VISIBLE);
			editPhoneLayout.setVisibility(View.GONE);
			refundAmountView.setText("￥" + order.price);
			refundAmountLabelView.setText("应退金额：");
			// For a multi-day stay in state 7 more than 30 minutes after lockTime, the amount
			// becomes tuiDay*yuanPrice*discountPrice. For example, 2*100*0.9 = 180. A result of 0
			// hides the button, so a zero refund cannot be submitted.
			if (order.orderDay>1&&order.orderState==7) {
				if (AppUtils.minutesBetweenDateTimes(order.lockTime,AppUtils.formatDateTime(order.nowTime))>30) {
					double newPrice=order.tuiDay*order.yuanPrice;
					if (discountPrice!=0) {
						newPrice*=discountPrice;
					}
					refundAmountView.setText("￥" + newPrice);
					if (newPrice==0) {
						okButton.setVisibility(View.GONE);
					}
				}
			}
		}
		// Same-day stays clear the refund type
		if (order!=null) {
			// Compares only the first 10 characters of check-in and check-out.
			if (order.inTime.substring(0, 10).equals(order.outTime.substring(0, 10))) {
				type="";
			}
		}
	}

	/**
	 * Hides the scroll view until a reply arrives, so empty fields are never shown. Unlike the
	 * other requests, the JSON is posted unencrypted as "jsonStr", and the reply is parsed as
	 * plain JSON.
	 */
	private void loadOrderDetail() {
		scrollView.setVisibility(View.GONE);
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_DETAIL_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("versionCode", AppUtils.getVersionCode(this));
			jsonObj.put("versionType", 2);
			jsonObj.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			jsonObj.put("id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		BasicNameValuePair jsonBasic = new BasicNameValuePair("jsonStr", jsonObj.toString());
		paramList.add(jsonBasic);
		task.setParmer(paramList);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.logError("json", (String) taskResult.resultObj);
					scrollView.setVisibility(View.VISIBLE);
					Gson gson = new Gson();
					OrderResponse orderResponse = gson.fromJson((String) taskResult.resultObj, OrderResponse.class);
					if (orderResponse.code == 200) {
						// Replaces both order and room with the server copy, and the room comes
						// from the order's nested roomEntity. showOrderDetail is called only on
						// code 200.
						order = orderResponse.data;
						room = order.roomEntity;
						if (order!=null) {
							if (order.reservePhone!=null) {
								editPhoneField.setText(order.reservePhone);
							}
						}
						showOrderDetail();
					} else {
						ToastUtil.showToast(OrderDetailActivity.this, orderResponse.text);
					}
				} else {
					ToastUtil.showToast(OrderDetailActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.orderNo) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(order.orderId);
			ToastUtil.showToast(this, "已复制到粘贴板");
		}
		if (hotelPrefs.getInt("roleId", 0)!=2&&hotelPrefs.getInt("roleId", 0)!=8) {
			switch (v.getId()) {
			case R.id.ok:
				if (okButton.getText().toString().equals("发送开锁码")) {
					// The typed phone must be non-empty and must match
					// KyptApplication.phonePattern before a send is attempted.
					if (editPhoneField.getText().toString().equals("")) {
						ToastUtil.showToast(OrderDetailActivity.this, "请输入联系电话");
					}else if (!editPhoneField.getText().toString().equals("")) {
						Pattern pattern = Pattern.compile(KyptApplication.phonePattern);
						Matcher matcher=pattern.matcher(editPhoneField.getText().toString());
						if (matcher.matches()) {
							sendUnlockCode(order);
						}else {
							ToastUtil.showToast(this, "请输入正确的手机号！");		
						}
					}
				}else if (okButton.getText().toString().equals("退款退房")) {
					String str="确认退款退房？退款退房后订单将自动取消";
					// Multi-day stays in state 7 more than 30 minutes after lockTime get a
					// stronger early-checkout warning. The refund itself runs only after the
					// dialog is confirmed.
					if (order.orderDay>1&&order.orderState==7) {
						SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String longDate=dateFormat.format(new Date());
						if (AppUtils.minutesBetweenDateTimes(order.lockTime,longDate)>30) {
							str="客人退房时间未到！确定要退房并退余款吗？";
						}
					}
					final ConfirmDialog dlg = new ConfirmDialog(this,R.style.DialogView);
					dlg.setMessageText(str);
					dlg.setConfirmText("确认");
					dlg.setCancelable(false);
					dlg.setTitleText("系统提示");
					dlg.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							refundOrder();
						}
					});
					dlg.show();
				} else {
					// Fallback for other labels: a missing order time counts as now, so no timeout
					// shows. Otherwise, orders older than 15 minutes (900000 ms) get the timeout
					// toast.
					if (order.time == null || order.time.equals("")) {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						order.time = dateFormat.format(new Date());
					}
					long currentTime = System.currentTimeMillis();
					long orderTime = AppUtils.parseDateTimeToMillis(order.time);
					if (currentTime - orderTime > 1000 * 60 * 15) {
						ToastUtil.showToast(this, "订单已超时，请重新下单！");
					}
				}

				break;
			case R.id.help:
				Intent helpIntent = new Intent(OrderDetailActivity.this, HelpWechatActivity.class);
				startActivity(helpIntent);
				break;
			case R.id.invoiceNo_fuzhi:
				ClipboardManager cm_invoiceNo = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm_invoiceNo.setText(order.invoiceNo);
				ToastUtil.showToast(this, "已复制到粘贴板");
				break;
			case R.id.invoiceName_fuzhi:
				ClipboardManager cm_invoiceName = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm_invoiceName.setText(order.invoiceName);
				ToastUtil.showToast(this, "已复制到粘贴板");
				break;
			case R.id.invoiceDes_fuzhi:
				ClipboardManager cm_invoiceDes = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm_invoiceDes.setText(order.invoiceDes);
				ToastUtil.showToast(this, "已复制到粘贴板");
				break;
			default:
				break;
			}
		}else {
			ToastUtil.showToast(this, "无操作权限");
		}
		
	}

	/**
	 * Posts the order id and the logged-in manager's userId, AES-wrapped like the unlock request.
	 * The reply must also carry an encrypted "mwh" payload, which is decrypted before its code is
	 * checked. A missing payload shows the outer response text.
	 */
	private void refundOrder() {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.ORDER_REFUND_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("versionCode", AppUtils.getVersionCode(this));
			jsonObj.put("versionType", 2);
			jsonObj.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			jsonObj.put("id", order.id);
			jsonObj.put("managerId", hotelPrefs.getString("userId", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonMObj = new JSONObject();
		try {
			jsonMObj.put("mwh", AesCipher.getInstance().encrypt(jsonObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		BasicNameValuePair jsonBasic = new BasicNameValuePair("jsonStr", jsonMObj.toString());
		paramList.add(jsonBasic);
		task.setParmer(paramList);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {
			@Override
			public void onTaskFinished(TaskResult taskResult) {
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.logError("json", (String) taskResult.resultObj);
					Gson gson = new Gson();
					BaseResponse baseResponse = gson.fromJson((String) taskResult.resultObj, BaseResponse.class);
					if (baseResponse.mwh != null && !baseResponse.mwh.equals("")) {
						String aesJson = "";
						try {
							aesJson = AesCipher.getInstance().decrypt(baseResponse.mwh);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(OrderDetailActivity.this, R.string.net_error);
							// Returning here stops a failed decryption from reaching the JSON
							// parse of an empty string.
							return;
						}
						BaseResponse response = gson.fromJson(aesJson, BaseResponse.class);
						if (response.code == 200) {
							ToastUtil.showToast(OrderDetailActivity.this, "退款退房成功！");
							
							// The broadcast tells the order list which order was refunded and the
							// amount. "tui" is the shown amount with the currency sign removed, so
							// it matches any early-refund recalculation.
							Intent refundBroadcast = new Intent();
							refundBroadcast.setAction(OrderFragmentActivity.resultAction);
							refundBroadcast.putExtra("resultCode", OrderFragmentActivity.resultCodeRefund);
							refundBroadcast.putExtra("orderId", order.id);
							refundBroadcast.putExtra("tui", refundAmountView.getText().toString().replace("￥", ""));
							sendBroadcast(refundBroadcast);
							Intent intent = new Intent();
							intent.putExtra("index", index);
							// Sets the result before finish so the caller receives the index of
							// the refunded row.
							setResult(resultCode, intent);
							OrderDetailActivity.this.finish();
						} else {
							ToastUtil.showToast(OrderDetailActivity.this, response.text);
						}
					} else {
						ToastUtil.showToast(OrderDetailActivity.this, baseResponse.text);
					}
				} else {
					ToastUtil.showToast(OrderDetailActivity.this, R.string.net_error);
				}
			}
		});
	}
}
