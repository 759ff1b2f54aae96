/*
 * A dialog that builds WEEK_COUNT week labels once in its constructor and shows them in a
 * ListView; a tap dismisses it and reports the tapped label with its list position.
 */
package com.lemon.house.manager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current week and the weeks before it, newest first, each labelled with
 * DateUtil.formatWeekRange. Tapping one closes the dialog and reports its label and how many
 * weeks before the current one it is (0 = current week).
 */
public class WeekPickerDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnWeekSelectListener {
		void onWeekSelected(String weekLabel, int weeksBack);
	}

	private static final int WEEK_COUNT = 12;

	private final OnWeekSelectListener listener;
	private final List<String> weeks = new ArrayList<String>();

	public WeekPickerDialog(Context context, OnWeekSelectListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_week_picker_dialog);
		for (int i = 0; i < WEEK_COUNT; i++) {
			// The offset -7 * i moves i weeks back from today, so index 0 is the current week and
			// index 11 the week eleven weeks back; the list index therefore equals weeksBack.
			weeks.add(DateUtil.formatWeekRange(-7 * i));
		}
		ListView weekList = (ListView) findViewById(R.id.week_list);
		weekList.setAdapter(new ArrayAdapter<String>(context, R.layout.widget_list_item, weeks));
		weekList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed before the callback, so a listener that opens another dialog does so after
		// this one has closed; with no listener, a tap only closes the dialog.
		dismiss();
		if (listener != null) {
			listener.onWeekSelected(weeks.get(position), position);
		}
	}
}
