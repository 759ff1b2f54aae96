/*
 * Shows the installed version name and, when the button is tapped, asks the server for the current
 * version record with a POST whose body is one JSON form field. If the first returned record's
 * version equals the local version code, a toast reports that the app is current; otherwise a
 * confirm dialog offers the returned description and, on confirm, downloads from the returned URL
 * through UserLoginActivity.ApkDownloadTask. onCreate must run findViews before setListeners,
 * since the listener is attached to the okButton that findViews looks up.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.VersionResponse;
import com.lemon.house.manager.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明: 关于我们
 *
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionText;
    private Button okButton;

    /**
     * Builds a fresh dialog on each call; setCancelable(false) disables cancelling, and the
     * confirm listener captures downUrl so the download starts with the URL from this response.
     */
    private void showUpdateDialog(final String downUrl, String text) {
        ConfirmDialog confirm = new ConfirmDialog(AboutActivity.this, R.style.DialogView);
        confirm.setMessage(text);
        confirm.setCancelable(false);
        confirm.setConfirmText("更新");
        confirm.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                // Runs the APK download as a separate task owned by this activity, passing the
                // single URL as its only argument.
                new UserLoginActivity.ApkDownloadTask(AboutActivity.this).execute(downUrl);
            }
        });
        confirm.show();
    }

    private void findViews() {
        // Both lookups depend on setContentView having already loaded activity_about, otherwise
        // they return null.
        versionText = (TextView) findViewById(R.id.about_txt);
        okButton = (Button) findViewById(R.id.about_ok);
    }

    private void setListeners() {
        okButton.setOnClickListener(this);
    }

    /**
     * If getVersionName throws, the exception is only printed and the text view keeps whatever
     * text the layout gave it.
     */
    private void showVersion() {
        try {
            versionText.setText("版本\t" + AppUtils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends type 2, versionType 2, the local versionCode and the stored hotelIds (empty string
     * when none was saved) as JSON in a single jsonStr form field, then compares the reply with
     * the local version code.
     */
    private void checkUpdate() {
        RequestTask task = new RequestTask(this, new JsonStrParser());
        // Shares the activity's progressDialog so the task can show progress while the request
        // runs.
        task.setProgressDialog(progressDialog);
        TaskParam params = new TaskParam();
        params.put("param_url", AppConstants.VERSION_QUERY_URL);
        params.put("param_http_method", "POST");
        List<NameValuePair> httpParams = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", 2);
            json.put("versionCode", AppUtils.getVersionCode(AboutActivity.this));
            json.put("versionType", 2);
            json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server receives the whole JSON object as the value of one form parameter rather than
        // as separate fields.
        httpParams.add(new BasicNameValuePair("jsonStr", json.toString()));
        task.setParmer(httpParams);
        task.execute(params);
        DebugLog.logError("parms",json.toString());
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult result) {
                // A null result or a null resultObj is treated as a network failure and falls
                // through to the net_error toast.
                if (result != null && result.resultObj != null) {
                    String jsonStr = (String) result.resultObj;
                    DebugLog.logError("json",jsonStr);
                    Gson gson = new Gson();
                    VersionResponse response = gson.fromJson(jsonStr, VersionResponse.class);
                    // Only code 200 counts as success; any other code shows the generic failure
                    // toast, and the success branch expects datas to hold at least one record.
                    if (response.code == 200) {
                        // Any difference counts as an update, not only a higher server number:
                        // with a local code of 15, a server version of 16 or 14 opens the dialog,
                        // and only 15 shows the toast.
                        if (response.datas.get(0).version == AppUtils.getVersionCode(AboutActivity.this)) {
                            ToastUtil.showMessage(AboutActivity.this, "已是最新版本");

                        } else {
                            // Passes the first record's url as the download target and its des as
                            // the dialog message.
                            showUpdateDialog(response.datas.get(0).url, response.datas.get(0).des);
                        }
                    } else {
                        ToastUtil.showMessage(AboutActivity.this, "操作失败！");
                    }
                } else {
                    ToastUtil.showMessageRes(AboutActivity.this, R.string.net_error);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only about_ok is wired to this listener, so every other id falls to the empty default.
        switch (v.getId()) {
            case R.id.about_ok:
                checkUpdate();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with the application instance before the layout is set.
        KyptApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_about);
        setTitleBar("关于我们");
        findViews();
        setListeners();
        showVersion();
    }
}
