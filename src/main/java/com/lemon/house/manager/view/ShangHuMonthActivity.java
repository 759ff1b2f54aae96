/*
 * Shows a monthly earnings report built from the month records passed in the launching intent. A
 * pie chart splits the selected month's shouyi and tixian amounts, and a line chart plots shouyi
 * across all months. monthEntities keeps the order it was received in, and element 0 is the month
 * shown first. The line chart works on the list reversed, so x index i maps to element size-1-i.
 * Each reversal is undone at once, so code outside those short blocks, including the calendar
 * popup, sees the received order. Tapping a line point and picking a date in the calendar popup
 * both redraw the pie and the texts through showMonth.
 */
package com.lemon.house.manager.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.entity.ShangJiaMonthiEntity;
import com.lemon.house.manager.response.ShangJiaMonthResponse;
import com.lemon.house.manager.widget.calendar.CalendarDay;
import com.lemon.house.manager.widget.calendar.CalendarPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShangHuMonthActivity extends BaseActivity implements
		View.OnClickListener, OnChartValueSelectedListener {
	private PieChart pieChart;

	private LineChart lineChart;

	private ImageView calendarIcon;

	private TextView timeText, monthDetailText, tixianText, shouyiText;

	List<ShangJiaMonthiEntity> monthEntities = new ArrayList<ShangJiaMonthiEntity>();

	/**
	 * Fills the month header texts and rebuilds the pie data from one record. It is called for the
	 * first record during setup, from the calendar popup and from line chart taps. The yuefen
	 * string is parsed to milliseconds again for each of the three labels.
	 */
	private void showMonth(ShangJiaMonthiEntity entity) {
		timeText.setText(AppUtils.formatYearMonth(AppUtils.parseDateTimeToMillis(entity.yuefen)));
		monthDetailText.setText(AppUtils.formatMonth(AppUtils.parseDateTimeToMillis(entity.yuefen)) + "详细");
		pieChart.setCenterText(AppUtils.formatMonth(AppUtils.parseDateTimeToMillis(entity.yuefen)) + "报表");
		ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
		tixianText.setText("提现:￥" + entity.tixian);
		shouyiText.setText("收益:￥" + entity.shouyi);
		// Working copies are used, so the texts above keep showing the amounts before the nudge.
		double shouyi = entity.shouyi , tixian = entity.tixian;
		// nudge both values so neither slice disappears when both are non-zero
		if (entity.shouyi != 0 && entity.tixian != 0) {
			shouyi += 0.01;
			tixian += 0.01;
		}
		// Because the chart uses percent values, each slice shows its share of the sum. For
		// example, shouyi 3 and tixian 1 become 3.01 and 1.01, which is about 74.9% and 25.1%.
		// Shouyi 5 with tixian 0 is left as 5 and 0, giving 100% and 0%.
		yVals.add(new PieEntry((float) shouyi, "收益"));
		yVals.add(new PieEntry((float) tixian, "提现"));

		// Both values are zero only when both inputs were zero, since the nudge applies only when
		// both are non-zero. The center text then replaces the month title with the same text used
		// as the chart's no-data description.
		if (shouyi == 0 && tixian == 0) {
			pieChart.setCenterText("暂无数据");
		}

		PieDataSet dataSet = new PieDataSet(yVals, "");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);

		// The data set has exactly two entries, so only the first two colors of this list are
		// drawn.
		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int color : ColorTemplate.COLORFUL_COLORS)
			colors.add(color);

		colors.add(ColorTemplate.getHoloBlue());
		dataSet.setColors(colors);
		dataSet.setValueLinePart1OffsetPercentage(80f);
		dataSet.setValueLinePart1Length(0.2f);
		dataSet.setValueLinePart2Length(0.4f);
		dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		PieData data = new PieData(dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.BLACK);
		pieChart.setData(data);
		// Clears any slice highlighted for the previously shown month before the redraw.
		pieChart.highlightValues(null);
		pieChart.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shanghumonth);
		KyptApplication.getInstance().addActivity(this);
		setTitleBar("每月报表");
		// The intent must carry a ShangJiaMonthResponse under "data" with at least one record,
		// because setupPieChart reads element 0 and that read throws on an empty list.
		monthEntities = ((ShangJiaMonthResponse) getIntent()
				.getSerializableExtra("data")).datas;
		// Views must be bound before the chart setup, since showMonth writes to the text views
		// found here.
		bindViews();
		initExtras();
		bindListeners();
		setupPieChart();
		setupLineChart();
	}

	private void initExtras() {

	}

	private void bindViews() {
		pieChart = (PieChart) this.findViewById(R.id.chart1);
		lineChart = (LineChart) this.findViewById(R.id.chart2);
		calendarIcon = (ImageView) findViewById(R.id.rili);
		timeText = (TextView) findViewById(R.id.time);
		monthDetailText = (TextView) findViewById(R.id.month);
		tixianText = (TextView) findViewById(R.id.tixian);
		shouyiText = (TextView) findViewById(R.id.shouyi);
	}

	private void bindListeners() {
		calendarIcon.setOnClickListener(this);
	}

	/**
	 * Configures the pie once; showMonth later replaces only its data and center text.
	 */
	private void setupPieChart() {
		pieChart.setUsePercentValues(true);
		pieChart.setDescription("");
		pieChart.setExtraOffsets(20f, 0f, 20f, 0f);
		pieChart.setDragDecelerationFrictionCoef(0.95f);
		pieChart.setCenterText("");
		pieChart.setNoDataTextDescription("暂无数据");
		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColor(Color.WHITE);
		pieChart.setTransparentCircleColor(Color.WHITE);
		pieChart.setTransparentCircleAlpha(110);
		pieChart.setHoleRadius(58f);
		pieChart.setTransparentCircleRadius(61f);
		pieChart.setDrawCenterText(true);
		pieChart.setRotationAngle(0f);
		// enable rotation of the chart by touch
		pieChart.setRotationEnabled(true);
		pieChart.setHighlightPerTapEnabled(true);
		Legend legend = pieChart.getLegend();
		legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(0f);
		legend.setYOffset(0f);
		// The legend is set up and then hidden, so slice names appear only through the entry
		// labels.
		legend.setEnabled(false);
		showMonth(monthEntities.get(0));
	}

	private void setupLineChart() {
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription("暂无数据");
		// Touch stays on while drag, scale and pinch are off, so a tap can only select a point,
		// which is delivered to onValueSelected.
		lineChart.setTouchEnabled(true);
		lineChart.setDragEnabled(false);
		lineChart.setScaleEnabled(false);
		lineChart.setDrawGridBackground(false);
		lineChart.setHighlightPerDragEnabled(false);
		lineChart.setDrawBorders(false);
		lineChart.setPinchZoom(false);
		lineChart.setBackgroundColor(Color.TRANSPARENT);
		lineChart.getAxisLeft().setEnabled(false);
		lineChart.getAxisRight().setEnabled(false);
		lineChart.getAxisRight().setDrawAxisLine(false);
		lineChart.getAxisRight().setDrawGridLines(false);
		lineChart.getXAxis().setDrawAxisLine(false);
		lineChart.getXAxis().setDrawGridLines(false);
		lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		lineChart.setOnChartValueSelectedListener(this);
		lineChart.getLegend().setEnabled(false);
		// Labels are filled in the same reversed order that setLineData uses for x values, so
		// label i and point i name the same month.
		String[] months = new String[monthEntities.size()];
		// labels are built oldest first, then the list order is restored
		Collections.reverse(monthEntities);
		for (int i = 0; i < monthEntities.size(); i++) {
			months[i] = AppUtils.formatMonth(AppUtils.parseDateTimeToMillis(monthEntities.get(i).yuefen));
		}
		Collections.reverse(monthEntities);
		XAxis xAxis = lineChart.getXAxis();

		xAxis.setValueFormatter(new MonthLabelFormatter(months));
		// A granularity of 1 keeps axis steps at whole numbers, so the truncating formatter does
		// not repeat a label at fractional steps.
		xAxis.setGranularity(1f);
		xAxis.setTextSize(12f);

		setLineData();

	}

	/**
	 * Maps an x value to a month label by truncating it to an int index. setLineData only creates
	 * x values from 0 to size-1, but the axis may be widened past them (one month): those get no
	 * label.
	 */
	public class MonthLabelFormatter implements IAxisValueFormatter {
		private String[] mValues;

		public MonthLabelFormatter(String[] values) {
			this.mValues = values;
		}

		@Override
		public String getFormattedValue(float value,
				AxisBase axisBase) {
			// For example, with three labels 2.0 gives months[2] and 3.0 gives an empty label. A
			// value of -0.5 would truncate to 0, so the value is checked before the cast.
			return value >= 0 && (int) value < mValues.length ? mValues[(int) value] : "";
		}

		@Override
		public int getDecimalDigits() {
			return 0;
		}
	}

	/**
	 * Plots each month's shouyi with x equal to its position in the reversed list. The list is
	 * reversed back before the data set is built, so the rest of the class sees the received
	 * order.
	 */
	private void setLineData() {
		ArrayList<Entry> values = new ArrayList<Entry>();
		Collections.reverse(monthEntities);
		for (int i = 0; i < monthEntities.size(); i++) {
			values.add(new Entry(i, monthEntities.get(i).shouyi));
		}
		Collections.reverse(monthEntities);
		LineDataSet set1 = new LineDataSet(
				values, "");

		set1.setLineWidth(3f);
		set1.setCircleRadius(4.5f);
		set1.setColor(Color.parseColor("#ff7848"));
		set1.setCircleColor(Color.parseColor("#ff7848"));
		set1.setHighLightColor(Color.parseColor("#ff7848"));
		set1.setDrawCircleHole(true);
		set1.setValueTextColor(Color.parseColor("#8b8b8b"));
		set1.setValueTextSize(11f);

		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(
				dataSets);

		// set data
		lineChart.setData(data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rili:
			CalendarPopupWindow calendarPop = new CalendarPopupWindow(
					ShangHuMonthActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The popup gets the list in the received order, so the position it reports indexes
			// monthEntities directly, without reversing.
			calendarPop.setData(ShangHuMonthActivity.this, monthEntities);
			calendarPop.show(v);
			calendarPop
					.setOnDateSelectListener(new CalendarPopupWindow.OnCalendarDateSelectListener() {
						@Override
						public void onDateSelected(
								CalendarDay day, int position) {
							showMonth(monthEntities.get(position));
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// chart x indices count from the oldest month
		Collections.reverse(monthEntities);
		// For example, with three records, tapping x = 0 reads index 0 of the reversed list, which
		// is element 2 in the received order. The second reversal restores the order that calendar
		// positions rely on.
		showMonth(monthEntities.get((int)e.getX()));
		Collections.reverse(monthEntities);
	}

	@Override
	public void onNothingSelected() {

	}
}
