/*
 * A dialog with a year and a month NumberPicker, seeded from the given start values or the current
 * date. Confirm copies the picker values into selectedYear and selectedMonth and reports them as
 * text, while the cancel button only dismisses. The getters keep returning the start values until
 * Confirm is pressed.
 */
package com.lemon.house.manager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lemon.house.manager.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a year and a month. Confirm closes the dialog and reports "yyyy-MM" (two-digit month);
 * getSelectedYear() and getSelectedMonth() (1-12) then give the pick, to be passed back as the
 * start values next time. A start year or month of 0 starts on the current month.
 */
public class YearMonthDialog extends Dialog implements View.OnClickListener {

	public interface OnYearMonthSelectListener {
		void onYearMonthSelected(String yearMonth);
	}

	/**
	 * The year wheel always reaches at least this many years before the current year.
	 */
	private static final int YEARS_BACK = 10;

	private final OnYearMonthSelectListener listener;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private Button confirmButton;
	private int selectedYear;
	private int selectedMonth;

	public YearMonthDialog(Context context, OnYearMonthSelectListener listener, int year, int month) {
		super(context);
		this.listener = listener;
		Calendar now = Calendar.getInstance();
		int currentYear = now.get(Calendar.YEAR);
		// A year of 0 or below means the current year. A month outside 1 to 12 means the current
		// month, with Calendar's 0-based month shifted up by one.
		selectedYear = year > 0 ? year : currentYear;
		selectedMonth = month >= 1 && month <= 12 ? month : now.get(Calendar.MONTH) + 1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_year_month_dialog);
		yearPicker = (NumberPicker) findViewById(R.id.year_picker);
		monthPicker = (NumberPicker) findViewById(R.id.month_picker);
		// The range is widened to take in the start year. Example with current year Y: a start
		// year of Y - 15 gives Y - 15 to Y, and a start year of 0 gives Y - 10 to Y.
		yearPicker.setMinValue(Math.min(selectedYear, currentYear - YEARS_BACK));
		yearPicker.setMaxValue(Math.max(selectedYear, currentYear));
		// With no wrapping, scrolling stops at either end instead of jumping from the newest year
		// to the oldest.
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setValue(selectedYear);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setValue(selectedMonth);
		confirmButton = (Button) findViewById(R.id.dialog_confirm);
		confirmButton.setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.dialog_title);
		titleView.setText(R.string.widget_year_month_title);
		titleView.setVisibility(View.VISIBLE);
	}

	public int getSelectedYear() {
		return selectedYear;
	}

	public int getSelectedMonth() {
		return selectedMonth;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The cancel button shares this listener; only the confirm button updates the selection.
		if (v == confirmButton) {
			selectedYear = yearPicker.getValue();
			selectedMonth = monthPicker.getValue();
			if (listener != null) {
				// Locale.US keeps ASCII digits whatever the device locale; %02d pads, so month 3
				// becomes "03" and year Y month 3 gives "Y-03".
				listener.onYearMonthSelected(String.format(Locale.US, "%04d-%02d", selectedYear, selectedMonth));
			}
		}
	}
}
