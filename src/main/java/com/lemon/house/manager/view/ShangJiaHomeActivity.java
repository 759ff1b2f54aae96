/*
 * Merchant home screen that renders a merchant summary handed in through the launching intent as
 * balance and withdrawal text, a two-slice pie chart and a commodity list. Clicks open the
 * withdrawal, account-detail and room screens, or fetch monthly profit data and open the month
 * screen with it. Two seconds after creation it queries the server for a newer version and can
 * download and launch an APK installer through an inner AsyncTask. A withdrawal result from the
 * withdrawal screen adjusts the cached summary in place. A second back press within two seconds
 * finishes every activity tracked by the application.
 */
package com.lemon.house.manager.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.MerchantCommodityAdapter2;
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
import com.lemon.house.manager.http.common.AsyncTask;
import com.lemon.house.manager.response.MerchantResponse;
import com.lemon.house.manager.response.ShangJiaMonthResponse;
import com.lemon.house.manager.response.VersionResponse;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.MyListview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ShangJiaHomeActivity extends BaseActivity implements View.OnClickListener {

    private MyListview shangpinList;
    private TextView nameView;
    private TextView totalPriceView;
    private TextView tixianTotalView;
    private TextView dayMoneyView;
    private TextView tixianMoneyView;
    private TextView outRoomView;
    private TextView noRoomView;
    private RelativeLayout jinriLayout;
    private TextView tixianBtn;
    private TextView chakanBtn;
    private TextView tixianIngView;
    private ImageView yuebaoView;

    /**
     * Summary read from the "data" extra in onCreate; every view, the chart and the click handlers
     * read it, and onActivityResult mutates it.
     */
    private MerchantResponse merchantResponse;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private long lastBackPressTime = 0;
    private PieChart pieChart;
    /**
     * Created in ApkDownloadTask.onPreExecute and dismissed in installApk, so it is null until a
     * download starts.
     */
    private ProgressDialog downloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KyptApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_shanghuhome);

        // The extra and its data field must be present, since the title, refreshView and the chart
        // all dereference them at once.
        merchantResponse = (MerchantResponse) getIntent().getSerializableExtra(
                "data");
        setTitleBar("欢迎您：" + merchantResponse.data.name);
        // Views must be looked up before refreshView and initChart, which write to these fields.
        initViews();
        bindClickListeners();
        refreshView();
        initChart();
        backLayout.setVisibility(View.GONE);
        // The Handler is created on the main thread, so checkVersion runs there about 2000 ms
        // later rather than during first layout.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                checkVersion();
            }
        }, 2000);

    }

    private void initChart() {
        // With percent values on, each slice is drawn as its share of the total, and the
        // PercentFormatter set in setupPieChartData appends the percent sign.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setCenterText("今日报表");
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        // The legend is switched off before the data is set; the position and spacing applied
        // below go to the legend fetched again after setupPieChartData.
        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);
        setupPieChartData();
        legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);
    }

    private void initViews() {
        pieChart = (PieChart) findViewById(R.id.chart1);
        nameView = (TextView) findViewById(R.id.name);
        totalPriceView = (TextView) findViewById(R.id.totalPrice);
        tixianTotalView = (TextView) findViewById(R.id.tixianTotal);
        dayMoneyView = (TextView) findViewById(R.id.dayMoney);
        tixianMoneyView = (TextView) findViewById(R.id.tixianMoney);
        outRoomView = (TextView) findViewById(R.id.outRoom);
        noRoomView = (TextView) findViewById(R.id.noRoom);
        jinriLayout = (RelativeLayout) findViewById(R.id.jinri_lay);
        tixianBtn = (TextView) findViewById(R.id.tixian_btn);
        chakanBtn = (TextView) findViewById(R.id.chakan);
        yuebaoView = (ImageView) findViewById(R.id.yuebao);
        yuebaoView.setVisibility(View.VISIBLE);
        tixianIngView = (TextView) findViewById(R.id.tixianIng);
        shangpinList = (MyListview) findViewById(R.id.shangpin_list);
    }

    private void bindClickListeners() {
        jinriLayout.setOnClickListener(this);
        tixianBtn.setOnClickListener(this);
        chakanBtn.setOnClickListener(this);
        yuebaoView.setOnClickListener(this);
    }

    /**
     * Copies the summary into the text views and picks one of two layouts by backType: 1 shows
     * returned and remaining days and hides the room button, any other value shows opened and
     * remaining rooms and shows it.
     */
    private void refreshView() {

        // A pending withdrawal amount of exactly 0 hides the pending label; any other value,
        // including a negative one, shows it with the amount.
        if (merchantResponse.tixianIng == 0) {
            tixianIngView.setVisibility(View.GONE);
        } else {
            tixianIngView.setVisibility(View.VISIBLE);
            tixianIngView.setText("提现处理中：￥" + merchantResponse.tixianIng);
        }

        nameView.setText(merchantResponse.data.name);
        totalPriceView.setText("账户余额：" + merchantResponse.data.totalPrice);
        tixianTotalView.setText("已提现："
                + merchantResponse.tixianTotal);
        dayMoneyView.setText("收益：" + merchantResponse.dayMoney);
        tixianMoneyView.setText("提现：" + merchantResponse.tixianMoney);
        if (merchantResponse.data.backType == 1) {
            outRoomView.setText("已反" + merchantResponse.yifan + "天");
            noRoomView.setText("剩余" + merchantResponse.nofan + "天");
            chakanBtn.setVisibility(View.GONE);
        } else {
            outRoomView.setText("开出房间" + merchantResponse.outRoom);
            noRoomView.setText("剩余房间" + merchantResponse.noRoom);
            chakanBtn.setVisibility(View.VISIBLE);
        }


        // The adapter gets the same backType, so list rows follow the same mode as the header.
        shangpinList.setAdapter(new MerchantCommodityAdapter2(this,
                merchantResponse.mc, merchantResponse.data.backType));
    }

    /**
     * Builds two slices from the same field pair refreshView shows: yifan/nofan when backType is
     * 1, otherwise outRoom/noRoom.
     */
    private void setupPieChartData() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        if (merchantResponse.data.backType == 1) {
            double yifan = merchantResponse.yifan;
            double nofan = merchantResponse.nofan;
            // 0.01 is added to both values only when both are nonzero. For yifan 3 and nofan 7 the
            // slices become 3.01 and 7.01, about 30.04% and 69.96%. For yifan 0 and nofan 5 the
            // raw 0 and 5 are used, giving 0% and 100%.
            if (merchantResponse.yifan != 0 && merchantResponse.nofan != 0) {
                yifan = merchantResponse.yifan + 0.01;
                nofan = merchantResponse.nofan + 0.01;
            }
            entries.add(new PieEntry((float) yifan,
                    "已返"));
            entries.add(new PieEntry((float) nofan,
                    "剩余"));
        } else {
            double outRoom = merchantResponse.outRoom;
            double noRoom = merchantResponse.noRoom;
            if (merchantResponse.outRoom != 0 && merchantResponse.noRoom != 0) {
                outRoom = merchantResponse.outRoom + 0.01;
                noRoom = merchantResponse.noRoom + 0.01;
            }
            entries.add(new PieEntry((float) outRoom,
                    "开出"));
            entries.add(new PieEntry((float) noRoom,
                    "剩余"));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        pieChart.setData(data);
        // Passing null clears any highlighted slice left from earlier data, and invalidate redraws
        // the chart with the new data set.
        pieChart.highlightValues(null);
        pieChart.invalidate();


    }

    /**
     * Posts the merchant id, hotel ids and app version code as one JSON string in the "jsonStr"
     * form field, showing the inherited progressDialog while the request runs.
     */
    private void loadMonthData() {
        RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.MERCHANT_MONTH_PROFIT_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parmer = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("versionCode", AppUtils.getVersionCode(this));
            // Both ids come from shared preferences and default to an empty string when missing.
            jsonObject.put("merchantId", supplierPrefs.getString("userId", ""));
            jsonObject.put("versionType", 2);
            jsonObject.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parmer.add(new BasicNameValuePair("jsonStr", jsonObject.toString()));
        task.setParmer(parmer);
        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult result) {
                // A null result or payload is treated as a network failure. Otherwise the JSON is
                // parsed, code 200 opens the month screen with the parsed response, and any other
                // code toasts the server's text.
                if (result != null && result.resultObj != null) {
                    String jsonStr = (String) result.resultObj;
                    DebugLog.logError("json", jsonStr);
                    ShangJiaMonthResponse monthResponse = new Gson()
                            .fromJson(jsonStr, ShangJiaMonthResponse.class);
                    if (monthResponse.code == 200) {
                        Intent intent = new Intent(ShangJiaHomeActivity.this,
                                ShangHuMonthActivity.class);
                        intent.putExtra("data", monthResponse);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(ShangJiaHomeActivity.this, monthResponse.text);
                    }

                } else {
                    ToastUtil.show(ShangJiaHomeActivity.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * Asks the version endpoint for type 2 without a progress dialog; the reply is compared
     * against the installed version code.
     */
    private void checkVersion() {
        RequestTask task = new RequestTask(this, new JsonStrParser());
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.VERSION_QUERY_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parmer = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parmer.add(new BasicNameValuePair("jsonStr", jsonObject.toString()));
        task.setParmer(parmer);
        task.execute(param);
        DebugLog.logError("parms", jsonObject.toString());
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult result) {
                if (result != null && result.resultObj != null) {
                    VersionResponse response = new Gson().fromJson(
                            (String) result.resultObj, VersionResponse.class);
                    // The dialog appears whenever the first entry's version differs from the
                    // installed code, in either direction. It expects at least one entry in datas.
                    if (response.code == 200 && response.datas.get(0).version != AppUtils.getVersionCode(ShangJiaHomeActivity.this)) {
                        showUpdateDialog(response.datas.get(0).url,
                                response.datas.get(0).des);
                    }
                } else {
                    ToastUtil.show(ShangJiaHomeActivity.this, R.string.net_error);
                }
            }
        });

    }

    /**
     * Confirming starts ApkDownloadTask with the given URL; dismissing the dialog does nothing
     * further.
     */
    private void showUpdateDialog(final String url, String des) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.DialogView);
        confirmDialog.setContent(des);
        confirmDialog.setConfirmText("更新");
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                new ApkDownloadTask().execute(url);
            }
        });
        confirmDialog.show();
    }

    /**
     * Download pipeline: onPreExecute shows a non-cancelable horizontal progress dialog,
     * doInBackground writes the file, onProgressUpdate moves the bar, and onPostExecute hands the
     * outcome to installApk.
     */
    class ApkDownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * Returns null on success, or the exception text when the request or a stream fails;
         * installApk uses that to decide whether to install.
         */
        protected String downloadApk(String... params) {
            String apkUrl = params[0];
            InputStream is = null;
            OutputStream out = null;

            // 删除原有文件
            try {
                // Any earlier APK at the fixed path is removed first. Failures here are ignored,
                // because FileOutputStream below overwrites the file anyway.
                File apkFile = new File(AppConstants.APK_PATH);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
            } catch (Exception e) {

            }

            // 网络连接
            HttpClient httpClient = new DefaultHttpClient();
            downloadDialog.setProgress(0);
            HttpGet httpRequest = null;
            try {
                // A malformed URL is only logged, leaving httpRequest null for the execute call
                // below.
                URL url = new URI(apkUrl).toURL();
                httpRequest = new HttpGet(url.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                HttpResponse response = httpClient.execute(httpRequest);
                HttpEntity entity = response.getEntity();
                // Content length is taken from the response so each chunk can be turned into a 0
                // to 100 percentage.
                long length = entity.getContentLength();
                is = entity.getContent();

                byte[] buf = new byte[1024];
                int ch = -1;
                int count = 0;
                File apkFile = new File(AppConstants.APK_PATH);
                out = new FileOutputStream(apkFile);
                while ((ch = is.read(buf)) != -1) {
                    out.write(buf, 0, ch);
                    count += ch;
                    // The 100L literal makes the product a long, so counts above about 21 MB
                    // cannot overflow int. For example, 512000 bytes of 1024000 gives 51200000 /
                    // 1024000 = 50.
                    int p = (int) (count * 100L / length);
                    publishProgress(p);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                try {
                    if (out != null) {
                        out.flush();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadApk(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            installApk(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            downloadDialog = new ProgressDialog(ShangJiaHomeActivity.this);
            downloadDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setTitle(getResources().getString(
                    R.string.update_p_title));
            downloadDialog.setMessage(getResources().getString(
                    R.string.update_p_content));
            downloadDialog.setCancelable(false);
            downloadDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        /**
         * Dismisses the progress dialog first so it never outlives the task, whatever the outcome.
         */
        protected void installApk(String result) {
            super.onPostExecute(result);
            downloadDialog.dismiss();
            // a failed download (its error as the result) installs nothing
            if (result != null) {
                Toast.makeText(ShangJiaHomeActivity.this, getResources().getString(R.string.update_down), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // The file is made world-readable with chmod 644 before launch, so the package
                // installer can read it.
                String command = "chmod 644" + " " + AppConstants.APK_PATH;
                Runtime.getRuntime().exec(command);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A file URI with the APK MIME type opens the system installer; NEW_TASK starts it
                // in its own task. Any exception here shows the same download-failure toast as a
                // failed download.
                intent.setDataAndType(
                        Uri.fromFile(new File(AppConstants.APK_PATH)),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            } catch (Exception e) {

                Toast.makeText(
                        ShangJiaHomeActivity.this,
                        ShangJiaHomeActivity.this.getResources().getString(
                                R.string.update_down), Toast.LENGTH_LONG).show();
            }
        }

        protected void updateProgress(Integer[] progress) {
            downloadDialog.setProgress(progress[0]);
        }

    }

    /**
     * The result code is compared with the same constant used as the request code in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == TiXianActivity.resultCode) {
            if (data != null) {
                // The amount in "jine1" is parsed from text three times: it is subtracted from the
                // balance and added to both the withdrawn total and the pending amount. For a
                // balance of 500 and "200", the balance becomes 300 and pending grows by 200. Only
                // the balance and pending views are redrawn here.
                merchantResponse.data.totalPrice -= Double.parseDouble(data
                        .getStringExtra("jine1"));
                merchantResponse.tixianTotal += Double.parseDouble(data
                        .getStringExtra("jine1"));
                totalPriceView.setText("账户余额：" + merchantResponse.data.totalPrice);

                merchantResponse.tixianIng += Double.parseDouble(data.getStringExtra("jine1"));
                if (merchantResponse.tixianIng == 0) {
                    tixianIngView.setVisibility(View.GONE);
                } else {
                    tixianIngView.setVisibility(View.VISIBLE);
                    tixianIngView.setText("提现处理中：￥" + merchantResponse.tixianIng);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // A first press, or one more than 2000 ms after the last toast, only shows a toast and
        // records the time. A second press within 2000 ms clears the application's debug flag and
        // finishes every tracked activity, then this one.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            KyptApplication.debugMode = false;
            KyptApplication.getInstance().finishAllActivities();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tixian_btn:
                Intent intent = new Intent(ShangJiaHomeActivity.this, TiXianActivity.class);
                // Passes the current balance as "jine", a merchant marker of 1 and the merchant
                // data. The request code lets onActivityResult apply the returned amount.
                intent.putExtra("jine", merchantResponse.data.totalPrice);
                intent.putExtra("ismer", 1);
                intent.putExtra("data", merchantResponse.data);
                startActivityForResult(intent, TiXianActivity.resultCode);
                break;
            case R.id.jinri_lay:
                startActivity(new Intent(this, MerchantAccoutDetailActivity.class));
                break;
            case R.id.chakan:
                Intent roomsIntent = new Intent(ShangJiaHomeActivity.this, ShangHuRoomActivity.class);
                // The room lists are cast to Serializable to travel as extras. This button is
                // visible only when backType is not 1.
                roomsIntent.putExtra("outList", (Serializable) merchantResponse.outList);
                roomsIntent.putExtra("noList", (Serializable) merchantResponse.noList);
                startActivity(roomsIntent);
                break;
            case R.id.yuebao:
                loadMonthData();
                break;

            default:
                break;
        }
    }


}
