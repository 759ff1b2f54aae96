/*
 * Collects feedback text and an optional contact field, checks them when the submit button is
 * pressed, and posts them to FEEDBACK_CREATE_URL as an unencrypted jsonStr form field.
 * submitFeedback is only reached from onClick after validation passes. Its callback closes the
 * screen when the reply code is 200 and otherwise shows the server's text.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText contentEdit;

    private EditText phoneEdit;

    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitleBar("意见反馈");
        KyptApplication.getInstance().addActivity(FeedBackActivity.this);
        contentEdit = (EditText) findViewById(R.id.content);
        phoneEdit = (EditText) findViewById(R.id.phone);
        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(FeedBackActivity.this);
    }

    /**
     * Reads both fields at call time, so it sends whatever is in the boxes when validation passed;
     * the inherited progressDialog is handed to the task.
     */
    private void submitFeedback() {
        RequestTask task = new RequestTask(FeedBackActivity.this,
                new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.FEEDBACK_CREATE_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parms = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("versionCode",
                    AppUtils.getVersionCode(FeedBackActivity.this));
            jsonObject.put("versionType", 2);
            jsonObject
                    .put("hotelIds",
                            hotelPrefs.getString("hotelIds", ""));
            // userId falls back to an empty string when absent, and type is always sent as 2.
            jsonObject.put("userId",hotelPrefs.getString("userId", ""));
            jsonObject.put("content", contentEdit.getText().toString());
            jsonObject.put("phone", phoneEdit.getText().toString());
            jsonObject.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parms.add(new BasicNameValuePair("jsonStr", jsonObject.toString()));
        task.setParmer(parms);
        task.execute(param);
        DebugLog.logError("parms", jsonObject.toString());
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult result) {
                if (result != null && result.resultObj != null) {
                    DebugLog.logError("json", (String) result.resultObj);
                    Gson gson = new Gson();
                    BaseResponse feedbackResponse = gson.fromJson(
                            (String) result.resultObj, BaseResponse.class);
                    // Success ends the activity after the toast; any other code keeps the screen
                    // open with the server's text, so the user can send again.
                    if (feedbackResponse.code == 200) {
                        ToastUtil.showToast(FeedBackActivity.this,
                                "您的建议就是我们最大的动力！");
                        finish();
                    } else {
                        ToastUtil.showToast(FeedBackActivity.this,
                                feedbackResponse.text);
                    }
                } else {
                    // A null result or body shows the network error string and leaves the input
                    // untouched.
                    ToastUtil
                            .showToast(FeedBackActivity.this, R.string.net_error);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ok_btn: {
                // Only an exactly empty string is rejected, so whitespace-only content passes and
                // is submitted.
                if (contentEdit.getText().toString().equals("")) {
                	ToastUtil.showToast(FeedBackActivity.this, "请输入内容");
                }
                else if (!phoneEdit.getText().toString().equals("")) {
                    // the optional contact field must be an e-mail address or a phone number
                    Pattern emailer = Pattern
                            .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                    Pattern phoner = Pattern
                            .compile(KyptApplication.phonePattern);
                    if (!(emailer.matcher(phoneEdit.getText().toString())
                            .matches() || phoner.matcher(
                            phoneEdit.getText().toString()).matches())) {
                        ToastUtil.showToast(FeedBackActivity.this,
                                "请输入正确的手机号或者邮箱！");
                    } else {
                        submitFeedback();
                    }
                } else {
                    // An empty contact field skips validation and submits right away.
                    submitFeedback();
                }
            }
            // The ok_btn case has no break and falls through to here, where it only breaks.
            default: {
                break;
            }
        }
    }
}
