/*
 * Builds a full-width dialog anchored to the bottom from an array of labels, puts a 1 px divider
 * between rows and tags each row with its index. One click handler serves every row: it dismisses
 * the sheet, reads the tag and hands the index to the listener unless the row is the cancel row.
 */
package com.lemon.house.manager.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.house.manager.R;

/**
 * A list of actions along the bottom of the screen, one row per item. Tapping a row closes the
 * sheet and reports the row's index. A last row "取消" only closes the sheet.
 */
public class ActionSheetDialog extends Dialog implements View.OnClickListener {

	/**
	 * Callers implement either onItemSelect() or onActionSelected(); the sheet calls
	 * onItemSelect(), which hands on to onActionSelected() unless it is overridden.
	 */
	public interface OnItemSelectListener {
		default void onItemSelect(int position) {
			onActionSelected(position);
		}

		default void onActionSelected(int index) {
		}
	}

	private static final String CANCEL_TEXT = "取消";

	private LinearLayout itemsLayout;
	/**
	 * -1 means there is no cancel row; it is set only when the final label is exactly 取消, so a 取消
	 * anywhere else is an ordinary item.
	 */
	private int cancelIndex = -1;
	private OnItemSelectListener itemSelectListener;

	public ActionSheetDialog(Context context, String[] items) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_action_sheet);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		itemsLayout = (LinearLayout) findViewById(R.id.action_sheet_items);
		// With null the sheet stays empty; the length check below also keeps an empty array from
		// reading index -1.
		if (items == null) {
			return;
		}
		if (items.length > 0 && CANCEL_TEXT.equals(items[items.length - 1])) {
			cancelIndex = items.length - 1;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < items.length; i++) {
			// Dividers go before every row but the first, so n rows get n - 1 lines.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundResource(R.color.line);
				itemsLayout.addView(line, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView row = (TextView) inflater.inflate(R.layout.widget_list_item,
					itemsLayout, false);
			row.setText(items[i]);
			if (i == cancelIndex) {
				row.setTextColor(context.getResources().getColor(R.color.text_light));
			}
			// The tag is the row's position in items, not its child index, which counts the
			// dividers too: row 2 is child 4.
			row.setTag(i);
			row.setOnClickListener(this);
			itemsLayout.addView(row);
		}
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		itemSelectListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The sheet is closed before the listener runs, so the listener can open another dialog
		// without this one still showing.
		dismiss();
		int index = (Integer) v.getTag();
		if (index != cancelIndex && itemSelectListener != null) {
			itemSelectListener.onItemSelect(index);
		}
	}
}
