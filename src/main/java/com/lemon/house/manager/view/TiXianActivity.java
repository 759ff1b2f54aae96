/*
 * Withdrawal form that shows the bank card of the MerchantEntity passed in, checks the typed
 * amount against the limit from the extra "jine", and posts it. The "ismer" extra picks the
 * endpoint. A 200 reply returns the trimmed amount under "jine1" with this class's resultCode and
 * closes the screen; any other outcome leaves it open with a toast.
 */
package com.lemon.house.manager.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.MerchantEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TiXianActivity extends BaseActivity implements View.OnClickListener {
    private EditText amountInput;
    private Button submitButton;
    private TextView holderNameView;
    private TextView bankNameView;
    private TextView cardNumberView;

    /**
     * Comes from the extra "jine", which callers put as a float or as a double.
     */
    private double maxAmount;
    /**
     * Read from the "data" extra in onCreate before initViews, which fills the three card fields
     * from cardMan, cardFrom and cardNo.
     */
    private MerchantEntity merchant;
    public static int resultCode = 3001;
    /**
     * Comes from the extra "ismer": 1 posts to MERCHANT_WITHDRAW_URL, and any other value,
     * including the default 0, posts to MANAGER_WITHDRAW_URL.
     */
    private int userType;

    private void initViews() {
        amountInput = (EditText) findViewById(R.id.edit_name);
        submitButton = (Button) findViewById(R.id.login);
        submitButton.setVisibility(View.VISIBLE);
        holderNameView = (TextView) findViewById(R.id.kaihuming);
        bankNameView = (TextView) findViewById(R.id.kaihuhang);
        cardNumberView = (TextView) findViewById(R.id.kaihuzhanghao);
        holderNameView.setText(merchant.cardMan);
        bankNameView.setText(merchant.cardFrom);
        cardNumberView.setText(merchant.cardNo);
    }

    /**
     * 设置监听器
     * */
    private void bindListeners() {
        submitButton.setOnClickListener(this);
    }

    /**
     * Builds the request from prefs and the input field and does no validation of its own, so it
     * relies on the checks in onClick having run first.
     */
    public void submitWithdraw() {
        RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", userType == 1 ? AppConstants.MERCHANT_WITHDRAW_URL : AppConstants.MANAGER_WITHDRAW_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        JSONObject jo = new JSONObject();
        // hotelId and hotelName come from hotelPrefs while merchantId comes from supplierPrefs,
        // and profit is sent as the trimmed text, not as a number.
        try {
            jo.put("hotelId", hotelPrefs.getInt("hotelId", 0));
            jo.put("hotelName", hotelPrefs.getString("hotelname", ""));
            jo.put("profit", amountInput.getText().toString().trim());
            jo.put("merchantId", supplierPrefs.getString("userId", ""));
            jo.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parames.add(new BasicNameValuePair("jsonStr", jo.toString()));
        task.setParmer(parames);
        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                if (result != null && result.resultObj != null) {
                    DebugLog.logError("json", (String) result.resultObj);
                    BaseResponse response = new Gson().fromJson(
                            (String) result.resultObj, BaseResponse.class);
                    if (response.code == 200) {
                        ToastUtil.show(TiXianActivity.this,
                                "提现成功，3-5个工作日会转入您的账户");
                        Intent intent = new Intent();
                        // The amount is read again from the field when the reply arrives, trimmed,
                        // and returned as a string.
                        intent.putExtra("jine1", amountInput.getText().toString().trim());
                        setResult(resultCode, intent);
                        finish();
                    } else {
                        ToastUtil.show(TiXianActivity.this, response.text);
                    }
                } else {
                    ToastUtil.show(TiXianActivity.this, R.string.net_error);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // The checks run in order. Empty text or a lone "." is stopped first, since
                // Double.parseDouble throws on either. Then an amount above maxAmount is refused:
                // with a limit of 500.0, "600" shows the limit toast, while "500" is not greater
                // and is submitted.
                if (amountInput.getText().toString().equals("") || amountInput.getText().toString().equals(".")) {
                    ToastUtil.show(this, "请输入提现金额");
                } else if (!amountInput.getText().toString().equals("") && Double.parseDouble(amountInput.getText().toString()) > maxAmount) {
                    ToastUtil.show(this, "最大提现金额为" + maxAmount);
                } else {
                    submitWithdraw();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        // A float is widened to a double, so 0.1f becomes 0.10000000149011612, and that value
        // appears in the limit toast.
        maxAmount = ((Number) getIntent().getSerializableExtra("jine")).doubleValue();
        userType = getIntent().getIntExtra("ismer", 0);
        merchant = (MerchantEntity) getIntent().getSerializableExtra("data");
        initViews();
        setTitleBar("提现");
        bindListeners();
        KyptApplication.getInstance().addActivity(this);
    }

}
