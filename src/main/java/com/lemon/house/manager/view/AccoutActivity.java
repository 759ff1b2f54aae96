/*
 * Shows the account balance fetched from the server and links to four other screens: detail,
 * withdrawal, messages and orders. requestAccount hides the root layout, POSTs the stored hotel id
 * and version data as one JSON form field, then shows the layout again and stores the reply's
 * totalProfit in balance. balance is the state shared across the flow: the withdraw screen
 * receives it, and when that screen returns an amount, onActivityResult subtracts it locally and
 * redraws the figure without a new request.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.CheckBillEntity;
import com.lemon.house.manager.entity.MerchantEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.HotelResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明: 我的账号
 *
 */

public class AccoutActivity extends BaseActivity implements View.OnClickListener {
    private TextView totalPriceView;
    private LinearLayout rootLayout;
    private TextView detailView;
    private TextView withdrawView;
    private TextView messageView;
    private TextView orderView;

    /**
     * Last known balance, 0 until the first reply arrives; a tap on tixian before then passes 0 to
     * the withdraw screen.
     */
    private double balance;

    private void findViews() {
        totalPriceView = (TextView) findViewById(R.id.totalPrice);
        detailView = (TextView) findViewById(R.id.mingxi);
        withdrawView = (TextView) findViewById(R.id.tixian);
        messageView = (TextView) findViewById(R.id.xiaoxi);
        orderView = (TextView) findViewById(R.id.dingdan);
        rootLayout = (LinearLayout) findViewById(R.id.root);
    }

    /**
     * Loading consists of the single account request.
     */
    private void loadData() {
        requestAccount();
    }

    private void setListeners() {
        detailView.setOnClickListener(this);
        withdrawView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        orderView.setOnClickListener(this);
    }

    /**
     * Posts hotelId (0 when none is stored), versionCode, versionType 2 and hotelIds (empty string
     * when unset) inside one jsonStr field, and fills balance and totalPriceView from the
     * HotelResponse.
     */
    private void requestAccount() {
        // The content stays hidden while the request runs, so a half-filled screen is never shown.
        rootLayout.setVisibility(View.GONE);
        RequestTask task = new RequestTask(AccoutActivity.this, new JsonStrParser());
        // Reuses the shared progressDialog from the base activity to show progress during the
        // request.
        task.setProgressDialog(progressDialog);
        TaskParam params = new TaskParam();
        params.put("param_url", AppConstants.MANAGER_ACCOUNT_URL);
        params.put("param_http_method", "POST");
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("hotelId", hotelPrefs.getInt("hotelId", 0));
            json.put("versionCode", AppUtils.getVersionCode(AccoutActivity.this));
            json.put("versionType", 2);
            json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpParams.add(new BasicNameValuePair("jsonStr", json.toString()));
        task.setParmer(httpParams);
        task.execute(params);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult result) {
                // Makes the layout visible again before checking the outcome, so the screen
                // reappears even when the request fails.
                rootLayout.setVisibility(View.VISIBLE);
                if (result != null && result.resultObj != null) {
                    String jsonStr = (String) result.resultObj;
                    DebugLog.logError("json", jsonStr);
                    Gson gson = new Gson();
                    HotelResponse response = gson.fromJson(jsonStr, HotelResponse.class);
                    // On code 200 the server's totalProfit becomes both the stored balance and the
                    // text shown, such as 1250.5 shown as "1250.5"; any other code shows the
                    // server-supplied text in a toast.
                    if (response.code == 200) {
                        // balance must be set here as well as displayed, because the withdraw tap
                        // and onActivityResult both read it later.
                        balance = response.data.totalProfit;
                        totalPriceView.setText(response.data.totalProfit + "");
                    } else {
                        ToastUtil.showMessage(AccoutActivity.this, response.text);
                    }
                } else {
                    ToastUtil.showMessageRes(AccoutActivity.this, R.string.net_error);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, and a null Intent is ignored.
        if (resultCode == TiXianActivity.resultCode && data != null) {
            // Subtracts the returned amount from the cached balance: with a balance of 500.0 and
            // jine1 of "120.5", the screen then shows 379.5. A missing or non-numeric jine1 makes
            // parseDouble throw.
            balance -= Double.parseDouble(data.getStringExtra("jine1"));
            totalPriceView.setText(balance + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mingxi:// 明细
                startActivity(new Intent(AccoutActivity.this, AccoutDetailActivity.class));
                break;
            case R.id.tixian:// 提现
                Intent intent = new Intent(AccoutActivity.this, TiXianActivity.class);
                // The balance travels as a double extra under the key jine.
                intent.putExtra("jine", balance);
                // Builds the card details from hotel preferences, each falling back to an empty
                // string when not stored, and passes them under the key data.
                MerchantEntity card = new MerchantEntity();
                card.cardMan = hotelPrefs.getString("cardMan", "");
                card.cardFrom = hotelPrefs.getString("cardFrom", "");
                card.cardNo = hotelPrefs.getString("cardNo", "");
                intent.putExtra("data", card);
                // Uses TiXianActivity.resultCode as the request code too, and starts for a result
                // so onActivityResult receives the withdrawn amount.
                startActivityForResult(intent, TiXianActivity.resultCode);
                break;
            case R.id.xiaoxi:// 消息
                startActivity(new Intent(AccoutActivity.this, MessageActivity.class));
                break;
            case R.id.dingdan:// 订单
                Intent orderIntent = new Intent(AccoutActivity.this, CaiWuOrderActivity.class);
                // Sends an empty inOrder on a new CheckBillEntity together with type inOrder, so
                // the order screen gets a bill object and a type string.
                CheckBillEntity bill = new CheckBillEntity();
                bill.inOrder = "";
                orderIntent.putExtra("data", bill);
                orderIntent.putExtra("type", "inOrder");
                startActivity(orderIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, whose lookups would otherwise return null.
        setContentView(R.layout.activity_account);
        setTitleBar("余额");
        findViews();
        setListeners();
        // The request starts only after the listeners are attached, and its reply writes into
        // views that findViews has already assigned.
        loadData();
    }
}
