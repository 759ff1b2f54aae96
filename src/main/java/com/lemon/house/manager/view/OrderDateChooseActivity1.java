/*
 * Shows, for the hotel or hotels stored in hotelPrefs, how many orders fell on each day of one
 * month: as a count under each calendar day and as a line chart. The text in dateText, in the form
 * "yyyy年MM月", is the shared state. The arrows and the year-month dialog rewrite it, and
 * initCalendar and requestOrderStats parse it back. Each successful response refills orderCounts
 * and roomIdsByDate, which are keyed by "yyyy-MM-dd". It then rebuilds the calendar, so the day
 * decorator sees the new counts, and redraws the chart. Tapping a day opens the room list for that
 * day's room ids, or shows a toast when there are none.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.dialog.YearMonthDialog;
import com.lemon.house.manager.entity.KaiFangTongJiEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.KaiFangTongJiResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDateChooseActivity1 extends BaseActivity implements View.OnClickListener {
    private RelativeLayout dateLayout;
    private TextView dateText;
    public static int requestCode = 101;
    private TextView leftArrow;
    private TextView rightArrow;
    private CalendarPickerView calendar;
    private LinearLayout chartLayout;
    /**
     * Filled by requestOrderStats and read by the calendar's day decorator set in initCalendar.
     * It is cleared and refilled rather than replaced.
     */
    private Map<String, Integer> orderCounts = new HashMap<String, Integer>();
    /**
     * Maps each "yyyy-MM-dd" day to the roomIds string the server sent for it. The cell click
     * interceptor treats a missing or empty value as "no records" for that day.
     */
    private Map<String, String> roomIdsByDate = new HashMap<String, String>();
    /**
     * Read from the launching intent in onCreate. getStringExtra gives null when the extra is
     * absent.
     */
    private String startTime;
    private String endTime;

    /**
     * Replaces whatever chartLayout held with a newly inflated chart. It draws one point per list
     * entry, in list order, with x as the index and y as orderCount. Touch, drag and zoom are off,
     * so the chart is display-only.
     */
    private void drawChart(List<KaiFangTongJiEntity> list) {
        chartLayout.removeAllViews();
        final View view = LayoutInflater.from(this).inflate(R.layout.infalute_calendar,
                null);
        LineChart mChart = (LineChart) view.findViewById(R.id.chart2);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("暂无数据");
        mChart.setTouchEnabled(false);

        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setDrawBorders(false);

        mChart.setPinchZoom(false);
        mChart.setBackgroundColor(Color.TRANSPARENT);
        mChart.getAxisLeft().setEnabled(true);
        mChart.getAxisRight().setEnabled(false);

        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawGridLines(false);

        mChart.getXAxis().setDrawAxisLine(true);
        mChart.getXAxis().setDrawGridLines(false);

        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setEnabled(false);
        mChart.getLegend().setEnabled(false);// 隐藏底部属性说明


        // orderDate is "yyyy-MM-dd", so substring(8) is the day, and parseInt drops the leading
        // zero: a day "07" becomes "7日". max ends as the largest orderCount and stays 0 for an
        // empty list. A non-numeric count throws NumberFormatException.
        final String[] labels = new String[list.size()];
        int max = 0;//找出定位左边的最大值
        for (int i = 0; i < list.size(); i++) {
            labels[i] = Integer.parseInt(list.get(i).orderDate.substring(8)) + "日";
            if (Integer.parseInt(list.get(i).orderCount) > max) {
                max = Integer.parseInt(list.get(i).orderCount);
            }
        }


        XAxis xAxis = mChart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                // The x values are the entry indexes 0..size-1, and granularity 1 keeps ticks on
                // whole numbers, so the cast always lands inside labels.
                return labels[(int) v];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }

        });
        xAxis.setGranularity(1f);
        xAxis.setTextSize(12f);//设置显示的字体大小
        xAxis.setLabelCount(list.size());
        // The left axis runs from 0 to max+1, which keeps the highest point below the top edge.
        // With max 4 the axis spans 0..5, and five labels are requested. With an empty list it
        // spans 0..1.
        mChart.getAxisLeft().setLabelCount(max + 1);
        mChart.getAxisLeft().setSpaceTop(10f);
        mChart.getAxisLeft().setAxisMinimum(0f);
        mChart.getAxisLeft().setAxisMaximum(max + 1);
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Entry entry = new Entry(i, Integer.parseInt(list.get(i).orderCount));
            yVals.add(entry);
        }
        LineDataSet set1 = new LineDataSet(yVals, "");

        //设置折线的宽度
        set1.setLineWidth(3.5f);
        set1.setCircleRadius(2.5f);
        set1.setColor(Color.parseColor("#ff7848"));//折线颜色
        set1.setCircleColor(Color.parseColor("#ff7848"));//本事圆的颜色
        set1.setHighLightColor(Color.parseColor("#ff7848"));//高亮显示的数据点竖线颜色
        set1.setDrawCircleHole(false); //将原点孔洞填充颜色（中空）去掉
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        LineData data = new LineData(dataSets);
        mChart.setData(data);

        // The chart takes the full screen width and one fifth of the screen height. On a 1080x1920
        // screen that is 1080x384 pixels.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        chartLayout.addView(view, width, height / 5);
    }

    /**
     * dateText starts at the current month. The right arrow starts hidden because no month after
     * the current one is offered.
     */
    private void initViews() {
        dateText = (TextView) this.findViewById(R.id.date);
        dateLayout = (RelativeLayout) this.findViewById(R.id.date_lay);
        dateText.setText(new SimpleDateFormat("yyyy年MM月").format(new Date()));
        chartLayout = (LinearLayout) this.findViewById(R.id.chart_lay);
        leftArrow = (TextView) this.findViewById(R.id.left);
        rightArrow = (TextView) this.findViewById(R.id.right);
        rightArrow.setVisibility(View.GONE);
    }

    /**
     * All three views route to onClick, which tells them apart by view id.
     */
    private void bindListeners() {
        dateLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    /**
     * Sets the picker's range to the month in dateText. It may run many times, and each run
     * re-inits the same view with fresh decorators and an interceptor.
     */
    private void initCalendar() {
        calendar = (CalendarPickerView) this
                .findViewById(R.id.calendar_view);
        // DATE is set to 1 before YEAR and MONTH so that a current day such as the 31st cannot
        // roll the result into the following month.
        final Calendar monthStart = Calendar.getInstance();
        monthStart.set(Calendar.DATE, 1);
        monthStart.set(Calendar.YEAR,
                Integer.parseInt(dateText.getText().toString().substring(0, 4)));
        // substring(5, length-1) takes the digits between 年 and 月. "MM" of "03" becomes 3, and
        // then 2 for the zero-based Calendar.MONTH.
        monthStart.set(Calendar.MONTH, Integer.parseInt(dateText.getText()
                .toString().substring(5, dateText.getText().toString().length() - 1)) - 1);
        final Calendar monthEnd = Calendar.getInstance();
        monthEnd.set(Calendar.DATE, 1);
        monthEnd.set(Calendar.YEAR,
                Integer.parseInt(dateText.getText().toString().substring(0, 4)));
        monthEnd.set(Calendar.MONTH, Integer.parseInt(dateText.getText()
                .toString().substring(5, dateText.getText().toString().length() - 1)) - 1);
        // The picker's end date is exclusive, so it is moved to the day after the month's last
        // day. For a 30-day month, the 30th becomes the 1st of the next month.
        monthEnd.set(Calendar.DATE, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        monthEnd.add(Calendar.DATE, 1);// 最大日期不含在内：传月末的下一天

        calendar.setCustomDayView(new DefaultDayViewAdapter());
        // orderCounts is read while the cells are drawn, so the counts must be filled before init.
        // That is why the response handler calls initCalendar again after refilling the maps. Days
        // with a count of 0 or no entry keep their plain number.
        calendar.setDecorators(Collections.<CalendarCellDecorator>singletonList(new CalendarCellDecorator() {
            @Override
            public void decorate(CalendarCellView cellView, Date date) {
                Integer count = orderCounts.get(new SimpleDateFormat("yyyy-MM-dd").format(date));//自定义小红点个数
                if (count != null && count > 0) {
                    cellView.getDayOfMonthTextView().setText(Html.fromHtml(cellView.getDayOfMonthTextView().getText() + "<br><font color='#ff0000'>" + count + "</font>"));
                }
            }
        }));
        // Every tap is answered by the interceptor below, so the library's out-of-range toast stays off.
        calendar.setOnInvalidDateSelectedListener(null);
        calendar.init(monthStart.getTime(), monthEnd.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE);
        calendar.setSelected(false);

        // The day is formatted the same way as the map keys. Returning false lets the picker go on
        // with its own handling of the tap after the toast or the new screen.
        calendar.setCellClickInterceptor(new CalendarPickerView.CellClickInterceptor() {
            @Override
            public boolean onCellClicked(Date date) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String day = simpleDateFormat.format(date);
                if (roomIdsByDate.get(day) == null || roomIdsByDate.get(day).equals("")) {
                    ToastUtil.showToast(OrderDateChooseActivity1.this, "无开房记录！");
                } else {
                    Intent intent = new Intent(OrderDateChooseActivity1.this, TongJiRoomListActivity.class);
                    intent.putExtra("idss", roomIdsByDate.get(day));
                    startActivity(intent);
                }

                return false;
            }
        });

    }

    /**
     * Posts one "jsonStr" form field holding the version, the hotel ids from hotelPrefs and the
     * first and last day of the month in dateText. For month "02" in a non-leap year, the end date
     * ends in "-02-28".
     */
    private void requestOrderStats() {
        RequestTask task = new RequestTask(this,
                new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.ORDER_TOTAL_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("versionCode", AppUtils.getVersionCode(this));
            jsonObject.put("hotelId",
                    hotelPrefs.getInt("hotelId", 0));
            jsonObject.put("versionType", 2);
            jsonObject.put("hotelIds",hotelPrefs.getString("hotelIds", ""));
            String year = dateText.getText().toString().substring(0, 4);
            String month = dateText.getText().toString()
                    .substring(5, dateText.getText().length() - 1);

            Calendar shownMonth = Calendar.getInstance();
            shownMonth.set(Calendar.YEAR, Integer.parseInt(year));
            shownMonth.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            shownMonth.set(Calendar.DATE, 1);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String first = simpleDateFormat.format(shownMonth.getTime());// 当月第一天
            shownMonth.set(Calendar.DATE,
                    shownMonth.getActualMaximum(Calendar.DATE));
            String last = simpleDateFormat.format(shownMonth.getTime());// 当月最后一天
            jsonObject.put("beginDate", first);
            jsonObject.put("endDate", last);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parameters.add(new BasicNameValuePair("jsonStr", jsonObject.toString()));
        task.setParmer(parameters);
        task.execute(param);
        DebugLog.logError("parms", jsonObject.toString());

        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult result) {
                // A null result or body gets the network-error toast. A response whose code is not
                // 200 does nothing, so the previous month's calendar and chart stay on screen.
                if (result != null && result.resultObj != null) {
                    DebugLog.logError("json", (String) result.resultObj);
                    Gson gson = new Gson();
                    KaiFangTongJiResponse response = gson.fromJson(
                            (String) result.resultObj, KaiFangTongJiResponse.class);
                    if (response.code == 200) {
                        // Both maps are cleared first so that days from the previously shown month
                        // do not linger. orderCount is parsed here too, so a non-numeric count
                        // throws before the views are rebuilt.
                        orderCounts.clear();
                        roomIdsByDate.clear();
                        for (KaiFangTongJiEntity kft : response.appList) {
                            orderCounts.put(kft.orderDate,
                                    Integer.parseInt(kft.orderCount));
                            roomIdsByDate.put(kft.orderDate, kft.roomIds);
                        }
                        initCalendar();
                        drawChart(response.appList);
                    }
                } else {
                    ToastUtil.showToast(OrderDateChooseActivity1.this, R.string.net_error);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_lay:
                // The dialog opens at the last chosen year and month, which are 0 until the first
                // pick.
                datePickerDialog = new YearMonthDialog(
                        this,
                        new YearMonthDialog.OnYearMonthSelectListener() {

                            @Override
                            public void onYearMonthSelected(String dateStr) {
                                selectedYear = datePickerDialog
                                        .getSelectedYear();
                                selectedMonth = datePickerDialog
                                        .getSelectedMonth();
                                // The first four characters of dateStr become the year, and
                                // everything from index 5 becomes the month.
                                dateText.setText(dateStr.substring(0, 4) + "年"
                                        + dateStr.substring(5) + "月");
                                requestOrderStats(); // 自动发送请求，加载新的日历数据
                            }
                        }, selectedYear, selectedMonth);
                datePickerDialog.show();
                break;
            case R.id.left:
                // Steps back one month from the shown one. Calendar.add carries across years, so
                // month 01 becomes 12 of the previous year. The right arrow then shows, because
                // the shown month is now in the past.
                Calendar previousMonth = Calendar.getInstance();
                previousMonth.set(Calendar.DATE, 1);
                previousMonth.set(Calendar.YEAR,
                        Integer.parseInt(dateText.getText().toString().substring(0, 4)));
                previousMonth.set(Calendar.MONTH, Integer.parseInt(dateText.getText()
                        .toString().substring(5, 7)) - 1);
                previousMonth.add(Calendar.MONTH, -1);
                dateText.setText(new SimpleDateFormat("yyyy年MM月")
                        .format(previousMonth.getTime()));
                rightArrow.setVisibility(View.VISIBLE);
                requestOrderStats();
                break;
            case R.id.right:
                // Steps forward one month. When the new text equals the current month's text, the
                // right arrow is hidden again so the user cannot go past today.
                final Calendar nextMonth = Calendar.getInstance();
                nextMonth.set(Calendar.DATE, 1);
                nextMonth
                        .set(Calendar.YEAR, Integer.parseInt(dateText.getText()
                                .toString().substring(0, 4)));
                nextMonth.set(Calendar.MONTH, Integer.parseInt(dateText
                        .getText().toString().substring(5, 7)) - 1);
                nextMonth.add(Calendar.MONTH, 1);
                dateText.setText(new SimpleDateFormat("yyyy年MM月")
                        .format(nextMonth.getTime()));
                if (dateText.getText().equals(
                        new SimpleDateFormat("yyyy年MM月").format(new Date()))) {
                    rightArrow.setVisibility(View.GONE);
                }
                requestOrderStats();
                break;

        }
    }

    YearMonthDialog datePickerDialog = null;
    /**
     * Kept between dialog openings so the dialog reopens at the last choice.
     */
    int selectedYear = 0;
    int selectedMonth = 0;

    /**
     * The order matters: initViews must fill dateText before initCalendar parses it, and the
     * request is started last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_choose1);
        KyptApplication.getInstance().addActivity(this);
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        setTitleBar("开房统计");
        initViews();
        initCalendar();
        bindListeners();
        requestOrderStats();
    }
}
