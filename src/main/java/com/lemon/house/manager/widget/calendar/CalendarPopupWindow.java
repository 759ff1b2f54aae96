/*
 * Shows a scrollable drop-down of text rows under an anchor and reports which row was tapped.
 * setItems() and setData() each turn their entities into parallel lists of labels and CalendarDay
 * values. setRows() rebuilds the rows from those lists and keeps the days by row index. onClick()
 * reads the tapped row's index from its tag and looks up that row's day. Rows and the listener
 * should be set before show(); a tap with no listener only closes the popup.
 */
package com.lemon.house.manager.widget.calendar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.AccoutTypeEntity;
import com.lemon.house.manager.entity.ShangJiaMonthiEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list under its anchor: the months of a merchant's reports ("yyyy年MM月") or the
 * account types. Tapping a row closes the popup and reports the row's position, with the row's
 * month as a CalendarDay (null for account types).
 */
public class CalendarPopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Callers implement either onDateSelected() or onSelect(); the popup calls onSelect(), which
	 * hands on to onDateSelected() unless it is overridden.
	 */
	public interface OnCalendarDateSelectListener {
		default void onSelect(CalendarDay date, int position) {
			onDateSelected(date, position);
		}

		default void onDateSelected(CalendarDay day, int position) {
		}
	}

	/**
	 * Holds the rows and the one-pixel lines between them; the ScrollView around it lets a long
	 * list scroll within the popup's fixed height.
	 */
	private final LinearLayout rowsLayout;
	/**
	 * Runs parallel to the rows: entry i is the day of the row tagged i. It is null for account
	 * types and for months that could not be parsed.
	 */
	private final List<CalendarDay> days = new ArrayList<CalendarDay>();
	private OnCalendarDateSelectListener dateSelectListener;

	public CalendarPopupWindow(Context context, int width, int height) {
		super(context);
		setWidth(width);
		setHeight(height);
		ScrollView scrollView = new ScrollView(context);
		rowsLayout = new LinearLayout(context);
		rowsLayout.setOrientation(LinearLayout.VERTICAL);
		// 140 dp turned into pixels by the screen density, so at density 2 the rows are at least
		// 280 px wide.
		rowsLayout.setMinimumWidth((int) (140 * context.getResources().getDisplayMetrics().density));
		scrollView.addView(rowsLayout);
		setContentView(scrollView);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.widget_dialog_bg)));
		// Being focusable and touchable outside, with a background set, lets a tap outside the
		// popup close it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/** One row per account type, labelled with its text. */
	public void setItems(Context context, List<AccoutTypeEntity> items) {
		List<String> labels = new ArrayList<String>();
		List<CalendarDay> rowDays = new ArrayList<CalendarDay>();
		for (AccoutTypeEntity item : items) {
			labels.add(item.text);
			rowDays.add(null);
		}
		setRows(context, labels, rowDays);
	}

	/** One row per month, labelled "yyyy年MM月" from yuefen ("yyyy-MM-dd HH:mm:ss"). */
	public void setData(Context context, List<ShangJiaMonthiEntity> months) {
		List<String> labels = new ArrayList<String>();
		List<CalendarDay> rowDays = new ArrayList<CalendarDay>();
		for (ShangJiaMonthiEntity month : months) {
			CalendarDay day = parseMonth(month.yuefen);
			rowDays.add(day);
			labels.add(day == null ? String.valueOf(month.yuefen)
					: String.format("%04d年%02d月", day.getYear(), day.getMonth()));
		}
		setRows(context, labels, rowDays);
	}

	/**
	 * Takes the year from characters 0 to 3 and the month from characters 5 and 6, with day fixed
	 * at 1. A null, short or non-numeric value throws a RuntimeException, which becomes null here,
	 * and the row then shows the raw text.
	 */
	private static CalendarDay parseMonth(String yuefen) {
		try {
			return new CalendarDay(Integer.parseInt(yuefen.substring(0, 4)),
					Integer.parseInt(yuefen.substring(5, 7)), 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void setRows(Context context, List<String> labels, List<CalendarDay> rowDays) {
		// Clearing both the views and days keeps row tags and day indices aligned when rows are
		// set again.
		rowsLayout.removeAllViews();
		days.clear();
		days.addAll(rowDays);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < labels.size(); i++) {
			// A divider goes before every row but the first, so n rows get n minus 1 lines.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundResource(R.color.line);
				rowsLayout.addView(line, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView row = (TextView) inflater.inflate(R.layout.widget_list_item, rowsLayout, false);
			row.setText(labels.get(i));
			// The tag is the row's index into days, not its child index, because child indices
			// also count the dividers.
			row.setTag(i);
			row.setOnClickListener(this);
			rowsLayout.addView(row);
		}
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public void setOnDateSelectListener(OnCalendarDateSelectListener listener) {
		dateSelectListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The popup closes whether or not a listener is set.
		dismiss();
		int position = (Integer) v.getTag();
		if (dateSelectListener != null) {
			dateSelectListener.onSelect(days.get(position), position);
		}
	}
}
