/*
 * Shows a hotel's order report for one week or one month, splitting platform orders from
 * front-desk orders into totals, two lists and a pie chart. The segmented control sets viewMode;
 * the arrows and the date pickers move weekOffset (week mode) or calendar and dateText (month
 * mode). Every such change ends in requestReport, which posts the period and hotel ids and fills
 * all the views from the reply. In month mode the period is read back from dateText, so dateText
 * must always hold the "yyyy年MM月" form. A reply with a file URL reveals a title-bar button that
 * downloads it through the system DownloadManager.
 */
package com.lemon.house.manager.view;

import android.app.DownloadManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.CaiWuListAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.dialog.WeekPickerDialog;
import com.lemon.house.manager.dialog.YearMonthDialog;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DateUtil;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.Hotel_CaiWuResponse;
import com.lemon.house.manager.widget.MyListview;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酒店报表：按周或按月统计平台单与前台单
 */

public class Hotel_BaoBiao_Activity extends BaseActivity implements View.OnClickListener {

    private SegmentedGroup segmentedGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private int viewMode = 1;// 1:周；2:月
    private MyListview managerList;
    private MyListview appList;
    private TextView managerLabel;
    private TextView appLabel;
    private TextView totalLabel;
    private TextView managerTotalText, appTotalText;
    private PieChart pieChart;
    private TextView appNoText, managerNoText;
    private Button downloadButton;
    /**
     * Set only by a successful reply with a non-empty fileUrl, and reset to null whenever a reply
     * has none; the download button is visible only while it is set.
     */
    private String fileUrl;

    private TextView prevText;
    private TextView nextText;
    private TextView dateText;
    private RelativeLayout dateLayout;
    /**
     * Month cursor for month mode: starts at the current moment, moved one month per arrow click
     * and overwritten by the month picker; dateText mirrors it in month mode.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Week position in days, always stepped by 7; 0 is the current week and each step back
     * subtracts 7, and it is sent to the server as prevZhou.
     */
    private int weekOffset = 0;

    private TextView frontCountText, platformCountText, appOrderCountText, managerOrderCountText,
            appTotalPriceText, appLemonMoneyText, appHotelMoneyText, managerTotalPriceText,
            managerLemonMoneyText, managerHotelMoneyText, managerRateText, appRateText;
    private LinearLayout frontLayout, platformLayout;

    /**
     * Last picked year and month, passed to each new YearMonthDialog so it reopens on the previous
     * choice; both are 0 until a month is picked.
     */
    int selectedYear = 0;
    int selectedMonth = 0;
    /**
     * Kept in a field so the selection listener can read the chosen year and month from the dialog
     * that fired it.
     */
    YearMonthDialog monthPicker = null;


    /**
     * 设置饼图
     */
    private void setupChart(double appPrice, double managerPrice) {

        // Slices show each side's share of the sum, so a platform total of 300 and a front-desk
        // total of 100 draw as 75% and 25%.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        // Both totals at zero is the case the reply handler uses when no totals arrive, so the
        // centre shows the no-data text instead of a period label.
        if (appPrice == 0 && managerPrice == 0) {
            pieChart.setCenterText("暂无数据");
        } else {
            if (viewMode == 1) {
                pieChart.setCenterText("本周报表");
            } else {
                pieChart.setCenterText("本月报表");
            }
        }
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
        pieChart.getLegend().setEnabled(false);
        // Sets the data and redraws before the entry-label colour and size below are applied.
        fillPieData(appPrice, managerPrice);
        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);
    }

    /**
     * 填充饼状图数据
     */
    private void fillPieData(double appPrice, double managerPrice) {
        List<PieEntry> entries = new ArrayList<>();

        // Entry order fixes colours: the platform slice takes the first colour of the list built
        // below and the front-desk slice the second.
        entries.add(new PieEntry((float) appPrice, "平台"));
        entries.add(new PieEntry((float) managerPrice, "前台"));

        // This label appears only in the chart legend.
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The templates are concatenated and the data set cycles through colours by entry index,
        // so with two entries only the first two VORDIPLOM colours are used.
        for (int c : com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : com.github.mikephil.charting.utils.ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : com.github.mikephil.charting.utils.ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        colors.add(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        // Clears any slice highlighted by a tap on the previous data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * 绑定组件
     */
    private void bindViews() {

        // 分段按钮
        segmentedGroup = (SegmentedGroup) findViewById(R.id.common_constact);
        // The segmented week/month control is switched visible for this screen.
        segmentedGroup.setVisibility(View.VISIBLE);

        leftRadio = (RadioButton) findViewById(R.id.btn_left);
        rightRadio = (RadioButton) findViewById(R.id.btn_right);

        managerList = (MyListview) findViewById(R.id.manager_list);
        appList = (MyListview) findViewById(R.id.app_list);
        managerLabel = (TextView) findViewById(R.id.manager);
        appLabel = (TextView) findViewById(R.id.app);
        totalLabel = (TextView) findViewById(R.id.total);
        managerTotalText = (TextView) findViewById(R.id.manager_total);
        appTotalText = (TextView) findViewById(R.id.app_total);

        pieChart = (PieChart) findViewById(R.id.chart1);

        appNoText = (TextView) findViewById(R.id.app_no);
        managerNoText = (TextView) findViewById(R.id.manager_no);
        frontCountText = (TextView) findViewById(R.id.qiantaishu);
        platformCountText = (TextView) findViewById(R.id.pingtaidan);

        // The no-data hints stay hidden until a reply reports an empty list.
        appNoText.setVisibility(View.GONE);
        managerNoText.setVisibility(View.GONE);

        downloadButton = (Button) findViewById(R.id.title_login_btn);
        // The shared title-bar button is relabelled for downloading; its visibility is set by each
        // successful reply.
        downloadButton.setText("下载账单");

        // 左右日期选择箭头和当前日期
        prevText = (TextView) findViewById(R.id.left);
        nextText = (TextView) findViewById(R.id.right);
        dateText = (TextView) findViewById(R.id.date);

        nextText.setText("下一周");
        prevText.setText("上一周");
        // The screen opens on the latest week, so there is nothing to move forward to.
        nextText.setVisibility(View.GONE);

        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
        dateText.setText(format.format(new Date())); // 日期
        dateLayout = (RelativeLayout) this.findViewById(R.id.date_lay);

        // On Mondays the starting offset moves one step back to -7, so the first request uses
        // DateUtil's dates for offset -7 rather than the range ending yesterday that offset 0
        // gets.
        if (Calendar.MONDAY == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            weekOffset -= 7;
        }
        // Replaces the month text set above, since the screen starts in week mode.
        dateText.setText(DateUtil.formatWeekRange(weekOffset));

        appOrderCountText = (TextView) this.findViewById(R.id.aknum);
        managerOrderCountText = (TextView) this.findViewById(R.id.mknum);
        appTotalPriceText = (TextView) this.findViewById(R.id.af);
        appLemonMoneyText = (TextView) this.findViewById(R.id.ap);
        appHotelMoneyText = (TextView) this.findViewById(R.id.aj);
        managerTotalPriceText = (TextView) this.findViewById(R.id.mf);
        managerLemonMoneyText = (TextView) this.findViewById(R.id.mp);
        managerHotelMoneyText = (TextView) this.findViewById(R.id.mj);
        managerRateText = (TextView) this.findViewById(R.id.mlv);
        appRateText = (TextView) this.findViewById(R.id.alv);
        frontLayout = (LinearLayout) this.findViewById(R.id.qiantai_lay);
        platformLayout = (LinearLayout) this.findViewById(R.id.pingtai_lay);

        // Placeholders until the first reply; note that the empty-totals branch in the reply
        // handler writes plain "0" without the 次 suffix.
        appOrderCountText.setText("0次");
        managerOrderCountText.setText("0次");
        appTotalPriceText.setText("￥0");
        appLemonMoneyText.setText("￥0");
        appHotelMoneyText.setText("￥0");
        managerTotalPriceText.setText("￥0");
        managerLemonMoneyText.setText("￥0");
        managerHotelMoneyText.setText("￥0");
        managerRateText.setText("0%");
        appRateText.setText("0%");
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {

        // 分段控制器点击监听
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each case relabels the arrows and rewrites dateText for the new mode before the
                // shared refetch at the end.
                switch (checkedId) {
                    case R.id.btn_left:
                        // 周
                        viewMode = 1;
                        nextText.setText("下一周");
                        prevText.setText("上一周");
                        // Switching back to week mode keeps weekOffset, so the next arrow follows
                        // it (on Mondays the latest week is offset -7).
                        if (weekOffset == 0 || weekOffset == -7 && Calendar.MONDAY == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                            nextText.setVisibility(View.GONE);
                        } else {
                            nextText.setVisibility(View.VISIBLE);
                        }
                        // Month mode overwrote dateText, so the week label is rebuilt from the
                        // stored offset.
                        dateText.setText(DateUtil.formatWeekRange(weekOffset));
                        break;
                    case R.id.btn_right:
                        // 月
                        viewMode = 2;
                        nextText.setText("下一月");
                        prevText.setText("上一月");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");

                        // 选中的月份
                        dateText.setText(format.format(calendar.getTime()));
                        // The arrow is hidden only when the shown text equals the current month in
                        // the same format.
                        if (dateText.getText().equals(new SimpleDateFormat("yyyy年MM月").format(new Date()))) {
                            nextText.setVisibility(View.GONE);
                        } else {
                            nextText.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                // Every mode switch reloads the report for the period now shown.
                requestReport();
            }
        });

        downloadButton.setOnClickListener(this);

        prevText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        dateText.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        requestReport();
    }


    /**
     * 查询报表
     */
    private void requestReport() {

        // 网络请求任务
        RequestTask requestTask = new RequestTask(this, new JsonStrParser());
        // 设置加载动画
        requestTask.setProgressDialog(progressDialog);

        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.ORDER_MONEY_TOTAL_URL);
        param.put("param_http_method", "POST");

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        JSONObject jsonObj = new JSONObject();

        try {
            // The body carries the app version, a fixed versionType of 2, the stored hotelIds
            // string and, further down, the stored hotelId int (default 0).
            jsonObj.put("versionCode", AppUtils.getVersionCode(this));
            jsonObj.put("versionType", 2);
            jsonObj.put("hotelIds", hotelPrefs.getString("hotelIds", ""));

            if (viewMode == 1) {
                jsonObj.put("prevZhou", weekOffset);
                jsonObj.put("beginDate", DateUtil.getWeekBeginDate(weekOffset));

                // The current week is cut off at yesterday: the end date is today minus one day,
                // while past weeks use DateUtil's full week end.
                if (weekOffset == 0) {
                    Calendar now = Calendar.getInstance();
                    now.add(Calendar.DATE, -1);
                    jsonObj.put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()));
                } else {
                    jsonObj.put("endDate", DateUtil.getWeekEndDate(weekOffset));
                }
            } else {
                // Parses dateText rather than calendar: for the 8-character text "yyyy年MM月",
                // indexes 0–3 give the year and substring(5, 7) the month, so "03" parses to 3.
                String yearNum = dateText.getText().toString().substring(0, 4);
                String monthNum = dateText.getText().toString().substring(5, dateText.getText().length() - 1);

                // Starts from now, then sets year, month and day 1; the day is fixed before
                // getTime, so today's day number cannot roll the date into another month.
                Calendar chosenMonth = Calendar.getInstance();
                // 所选月份的第一天
                chosenMonth.set(Calendar.YEAR, Integer.parseInt(yearNum));
                chosenMonth.set(Calendar.MONTH, Integer.parseInt(monthNum) - 1);
                chosenMonth.set(Calendar.DATE, 1);

                String beginDate = new SimpleDateFormat("yyyy-MM-dd").format(chosenMonth.getTime());
                // Moves to the month's last day, for example day 29 for February of a leap year
                // and 31 for March.
                chosenMonth.set(Calendar.DAY_OF_MONTH, chosenMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
                String endDate = new SimpleDateFormat("yyyy-MM-dd").format(chosenMonth.getTime());

                jsonObj.put("beginDate", beginDate);

                Calendar now = Calendar.getInstance();
                // When the chosen month is the current one, the end date is yesterday, matching
                // the current-week rule; other months end on their last day.
                if (Integer.parseInt(yearNum) == now.get(Calendar.YEAR)
                        && Integer.parseInt(monthNum) == now.get(Calendar.MONTH) + 1) {
                    now.add(Calendar.DATE, -1);
                    jsonObj.put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()));
                } else {
                    jsonObj.put("endDate", endDate);
                }
            }
            jsonObj.put("hotelId", hotelPrefs.getInt("hotelId", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON body travels as a single form field named jsonStr.
        list.add(new BasicNameValuePair("jsonStr", jsonObj.toString()));
        requestTask.setParmer(list);
        requestTask.execute(param);
        DebugLog.logError("parms", jsonObj.toString());

        requestTask.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult result) {
                // A missing result means the request failed; a network-error toast is shown and
                // every view keeps its previous content.
                if (result == null || result.resultObj == null) {
                    ToastUtil.showRes(Hotel_BaoBiao_Activity.this, R.string.net_error);
                    return;
                }

                String json = (String) result.resultObj;

                DebugLog.logError("json", json);

                Gson parser = new Gson();
                // The reply string is mapped onto Hotel_CaiWuResponse; only code 200 updates the
                // screen, any other code shows a failure toast and leaves the views as they were.
                Hotel_CaiWuResponse resp = parser.fromJson(json, Hotel_CaiWuResponse.class);

                if (resp.code == 200) {
                    // A null or empty URL hides the download button and clears fileUrl, so a later
                    // click cannot reuse a URL from an earlier period.
                    if (resp.fileUrl != null && !resp.fileUrl.equals("")) {
                        fileUrl = resp.fileUrl;
                        downloadButton.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setVisibility(View.GONE);
                        fileUrl = null;
                    }
                    if (resp.total != null) {
                        frontLayout.setVisibility(View.VISIBLE);
                        platformLayout.setVisibility(View.VISIBLE);
                        appOrderCountText.setText(resp.total.appOrderCount + "");
                        managerOrderCountText.setText(resp.total.managerOrderCount + "");
                        appTotalPriceText.setText("￥" + resp.total.appTotalOrderPrice);
                        appLemonMoneyText.setText("￥" + resp.total.appMoneyLemon);
                        appHotelMoneyText.setText("￥" + resp.total.appMoneyHotel);
                        managerTotalPriceText.setText("￥" + resp.total.managerTotalOrderPrice);
                        managerLemonMoneyText.setText("￥" + resp.total.managerMoneyLemon);
                        managerHotelMoneyText.setText("￥" + resp.total.managerMoneyHotel);
                        // Rates arrive as fraction strings: "0.256" is parsed, multiplied by 100
                        // and formatted with two decimals as "25.60%".
                        managerRateText.setText(String.format("%.2f", Double.parseDouble(resp.total.managerOrderRate) * 100) + "%");
                        appRateText.setText(String.format("%.2f", Double.parseDouble(resp.total.appOrderRate) * 100) + "%");
                    } else {

                        // Without totals, every figure is reset so values from the previous period
                        // are not left on screen.
                        appOrderCountText.setText("0");
                        managerOrderCountText.setText("0");
                        appTotalPriceText.setText("￥0");
                        appLemonMoneyText.setText("￥0");
                        appHotelMoneyText.setText("￥0");
                        managerTotalPriceText.setText("￥0");
                        managerLemonMoneyText.setText("￥0");
                        managerHotelMoneyText.setText("￥0");
                        managerRateText.setText("0%");
                        appRateText.setText("0%");
                    }
                    if (resp.appList != null && resp.appList.size() > 0) {
                        // Each list is reversed in place before display; the adapter gets flag 1
                        // for the platform list here and 2 for the front-desk list below.
                        Collections.reverse(resp.appList);
                        appNoText.setVisibility(View.GONE);
                        appList.setVisibility(View.VISIBLE);
                        appList.setAdapter(new CaiWuListAdapter(Hotel_BaoBiao_Activity.this, resp.appList, 1));
                    } else {
                        // An empty list resets its heading to the plain label, shows the no-data
                        // hint and hides the list view.
                        platformCountText.setText("平台单");
                        appNoText.setVisibility(View.VISIBLE);
                        appList.setVisibility(View.GONE);
                    }
                    if (resp.managerList != null && resp.managerList.size() > 0) {
                        Collections.reverse(resp.managerList);
                        managerNoText.setVisibility(View.GONE);
                        managerList.setVisibility(View.VISIBLE);
                        managerList.setAdapter(new CaiWuListAdapter(Hotel_BaoBiao_Activity.this, resp.managerList, 2));
                    } else {
                        frontCountText.setText("前台单");
                        managerNoText.setVisibility(View.VISIBLE);
                        managerList.setVisibility(View.GONE);
                    }

                    if (resp.total != null) {
                        managerTotalText.setText("合计：￥" + resp.total.managerTotalOrderPrice);
                        appTotalText.setText("合计：￥" + resp.total.appTotalOrderPrice);

                        // Totals arrive as strings and are parsed to doubles for the chart;
                        // without totals the chart is drawn from zeros, which selects the no-data
                        // centre text.
                        setupChart(Double.parseDouble(resp.total.appTotalOrderPrice), Double.parseDouble(resp.total.managerTotalOrderPrice));
                    } else {
                        managerTotalText.setText("合计：￥0");
                        appTotalText.setText("合计：￥0");

                        setupChart(0, 0);
                    }

                } else {
                    ToastUtil.showText(Hotel_BaoBiao_Activity.this, "操作失败！");
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Each arrow case moves the period for the current mode and ends with a refetch; the date
        // cases open a picker instead.
        switch (view.getId()) {
            case R.id.left:
                // 上一月
                if (viewMode == 2) {
                    calendar.add(Calendar.MONTH, -1);
                    dateText.setText(new SimpleDateFormat("yyyy年MM月").format(calendar.getTime()));
                }

                // 上一周
                if (viewMode == 1) {
                    weekOffset -= 7;
                    dateText.setText(DateUtil.formatWeekRange(weekOffset));
                }

                // Stepping back always leaves a later period, so the forward arrow is shown in
                // either mode.
                nextText.setVisibility(View.VISIBLE);

                requestReport();
                break;

            case R.id.right:
                // 下一月
                if (viewMode == 2) {
                    calendar.add(Calendar.MONTH, 1);
                    dateText.setText(new SimpleDateFormat("yyyy年MM月").format(calendar.getTime()));
                    // Reaching the current month hides the forward arrow; otherwise it stays as it
                    // was.
                    if (dateText.getText().equals(new SimpleDateFormat("yyyy年MM月").format(new Date()))) {
                        nextText.setVisibility(View.GONE);
                    }
                }

                // 下一周
                if (viewMode == 1) {
                    weekOffset += 7;
                    dateText.setText(DateUtil.formatWeekRange(weekOffset));

                    // Reaching offset 0 means the current week is shown, so the forward arrow is
                    // hidden.
                    if (weekOffset == 0) {
                        nextText.setVisibility(View.GONE);
                    }

                    if (Calendar.MONDAY == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                        nextText.setVisibility(View.GONE);
                    }
                }

                requestReport();
                break;

            // Both the date text and its surrounding layout open the picker for the current mode.
            case R.id.date:
            case R.id.date_lay:

                if (viewMode == 2) {
                    // 月
                    monthPicker = new YearMonthDialog(this, new YearMonthDialog.OnYearMonthSelectListener() {
                        @Override
                        public void onYearMonthSelected(String sYearMonth) {
                            // The picked year and month are stored so the next dialog opens on
                            // them.
                            selectedYear = monthPicker.getSelectedYear();
                            selectedMonth = monthPicker.getSelectedMonth();
                            // Rebuilds dateText in the year-年-month-月 form that requestReport
                            // parses, taking the year from indexes 0–3 and the month from index 5
                            // on.
                            dateText.setText(sYearMonth.substring(0, 4) + "年" + sYearMonth.substring(5) + "月");

                            // Keeps calendar on the picked month so prev/next step from it; its
                            // first day, so a shorter month does not roll over into the next.
                            calendar.set(Calendar.DATE, 1);
                            calendar.set(Calendar.YEAR, Integer.parseInt(sYearMonth.substring(0, 4)));
                            calendar.set(Calendar.MONTH, Integer.parseInt(sYearMonth.substring(5)) - 1);

                            if (dateText.getText().equals(new SimpleDateFormat("yyyy年MM月").format(new Date()))) {
                                nextText.setVisibility(View.GONE);
                            } else {
                                nextText.setVisibility(View.VISIBLE);
                            }
                            requestReport();
                        }
                    }, selectedYear, selectedMonth);

                    monthPicker.show();
                } else {
                    WeekPickerDialog weekPicker = new WeekPickerDialog(this, new WeekPickerDialog.OnWeekSelectListener() {
                        @Override
                        public void onWeekSelected(String weekLabel, int weeksBack) {
                            dateText.setText(weekLabel);
                            // Maps the picked week to an offset; for example weeksBack 2 gives -14.
                            weekOffset = -weeksBack * 7;
                            // Same visibility rule as the mode switch: hidden at offset 0, or at
                            // -7 on a Monday.
                            if (weekOffset == 0 || weekOffset == -7 && Calendar.MONDAY == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                                nextText.setVisibility(View.GONE);
                            } else {
                                nextText.setVisibility(View.VISIBLE);
                            }
                            requestReport();
                        }
                    });

                    weekPicker.show();
                }
                break;

            // Downloads the bill from the URL of the last successful reply.
            case R.id.title_login_btn:
                // 使用原生的下载方法下载账单
                DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(fileUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The system notification stays visible while downloading and after completion,
                // and the file is listed in the downloads UI and offered to the media scanner.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // 设置允许使用的网络类型，这里是移动网络和wifi都可以
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();
                // 设置下载通知的标题
                request.setTitle("对账单");
                // 设置描述
                request.setDescription("对账单");
                // The returned download id is not kept; the toast only confirms that the download
                // was queued.
                manager.enqueue(request);
                ToastUtil.showText(this, "开始下载");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity through KyptApplication's addActivity before the layout is set.
        KyptApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_hotel_baobiao);
        setTitleBar("");

        // Views must be looked up after setContentView and before listeners are attached to them;
        // initData then issues the first request in week mode.
        bindViews();
        bindListeners();

        initData();
    }
}
