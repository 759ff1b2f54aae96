/*
 * Shows one reconciliation bill passed in by the caller, lets the user submit it and opens the
 * bill's payable orders. onCreate reads the serialized bill and the list position from the intent,
 * then finds views, binds listeners and fills the labels, so billEntity must be set before
 * bindData or any click. Each time the screen opens it also posts the bill id to the bill-detail
 * endpoint and, on code 200, lowers the "billNum" counter kept in hotelPrefs. Submitting posts
 * billState 3 and, on success, returns the position to the caller with RESULT_CODE and closes the
 * screen.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.CheckBillEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CaiWuDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView inMoneyView, outMoneyView, allMoneyView;	// textViews
	private TextView periodView;	// 对账周期
	private RelativeLayout payableLayout, refundLayout;	// 应付、退款
	private Button actionButton;	// 操作按钮
	private CheckBillEntity billEntity;	// 账单实体
	/**
	 * Row index received from the caller under the "postion" extra and handed back unchanged after
	 * a successful submit.
	 */
	private int position = 0;	// 页面位置
	/**
	 * Passed to setResult only after the server accepts the submit, together with the position, so
	 * the caller can tell which row changed.
	 */
	public static int RESULT_CODE = 6008;
	
	private void initViews(){
		inMoneyView = (TextView) findViewById(R.id.inMoney);
		outMoneyView = (TextView) findViewById(R.id.outMoney);
		allMoneyView = (TextView) findViewById(R.id.allMoney);
		periodView = (TextView) findViewById(R.id.duizhang_str);
		
		refundLayout = (RelativeLayout) findViewById(R.id.tuikuan_lay);
		payableLayout = (RelativeLayout) findViewById(R.id.yingfu_lay);
		actionButton = (Button) findViewById(R.id.btn);
	}
	
	// 数据绑定
	private void bindData(){
		// Both the incoming and the total labels show inMoney; outMoneyView is not filled by this
		// method.
		inMoneyView.setText("￥"+billEntity.inMoney);
		allMoneyView.setText("￥"+billEntity.inMoney);
		// Only bills in state 2 can be submitted. Any other state greys out and disables the
		// button, so onClick never reaches submitRefund for them.
		if(billEntity.billState != 2) {
			actionButton.setBackgroundResource(R.drawable.title_btn_bg_e);
			actionButton.setEnabled(false);
		}
		periodView.setText("对账周期："+billEntity.billTime);
	}
	
	// 事件绑定
	private void bindListeners(){
		actionButton.setOnClickListener(this);
		refundLayout.setOnClickListener(this);
		payableLayout.setOnClickListener(this);
	}
	
	// 减少账单数量
	private void reduceBillCount() {
		// No progress dialog is set here, so this request runs without blocking the screen.
		RequestTask task = new RequestTask(this, new JsonStrParser());
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.BILL_DETAIL_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("id", billEntity.id);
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
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.logError("json", (String) taskResult.resultObj);
					Gson gson = new Gson();
					BaseResponse response = gson.fromJson((String)taskResult.resultObj, 
							BaseResponse.class);
					// On code 200 the stored counter drops by one, e.g. 5 becomes 4; a missing
					// counter is read as 0 and becomes -1. Any other code or a null result is
					// ignored without a message.
					if (response.code == 200) {
						hotelPrefs.edit().putInt("billNum", hotelPrefs.getInt("billNum", 0)-1).commit();
					}
				}
			}
		});
	}
	
	// 提交账单状态
	private void submitRefund() {
		RequestTask task = new RequestTask(this, new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		param.put("param_url", AppConstants.BILL_STATE_UPDATE_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			// State 3 is the value this screen writes when the user submits the bill.
			json.put("billState", 3);
			json.put("id", billEntity.id);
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
				if (taskResult != null && taskResult.resultObj != null) {
					DebugLog.logError("json", (String) taskResult.resultObj);
					Gson gson = new Gson();
					BaseResponse response = gson.fromJson((String)taskResult.resultObj, 
							BaseResponse.class);
					// On success the caller gets the row position back and this screen closes, so
					// the caller is left to update its list.
					if (response.code == 200) {
						Intent intent = new Intent();
						intent.putExtra("postion", position);
						setResult(RESULT_CODE, intent);
						finish();
					}else {
						ToastUtil.show(CaiWuDetailActivity.this, response.text);
					}
				}else {
					// A null result or a null result object is reported as a network error.
					ToastUtil.show(CaiWuDetailActivity.this, R.string.net_error);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:	// 提交
			// Users whose stored roleId is 2 or 8 are refused with a toast before any request is
			// built.
			if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
				ToastUtil.show(this, "无操作权限");
				return;
			}
			submitRefund();
			break;
		case R.id.tuikuan_lay:
			ToastUtil.show(this, "暂无承担退款信息");
			break;
		case R.id.yingfu_lay:
			// The order list opens only when inOrder is neither null nor empty. The type "inOrder"
			// makes CaiWuOrderActivity take its payable branch.
			if (billEntity.inOrder != null && !billEntity.inOrder.equals("")) {
				Intent intent = new Intent(CaiWuDetailActivity.this, CaiWuOrderActivity.class);
				intent.putExtra("data", billEntity);
				intent.putExtra("type", "inOrder");
				startActivity(intent);
			}else {
				ToastUtil.show(this, "暂无相关订单详细");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caiwu_detail);
		setTitleBar("账单详情");
		// The bill has to be read before bindData runs two steps later, because bindData
		// dereferences it.
		billEntity = (CheckBillEntity) getIntent().getSerializableExtra("data");
		position = getIntent().getIntExtra("postion", 0);
		initViews();
		bindListeners();
		bindData();
		
		/*********  发送请求减少账单数量  **********/
		reduceBillCount();
	}
}
