/*
 * Reuses ConfirmDialog with a layout that adds four text views, which setOrderInfo() fills
 * together.
 */
package com.lemon.house.manager.widget;

import android.content.Context;
import android.widget.TextView;

import com.lemon.house.manager.R;

/**
 * Shows an order's check-in time, check-out time, phone and guest names for a last look, with a
 * cancel button and a confirm button; the buttons, title and listeners are ConfirmDialog's.
 */
public class OrderConfirmDialog extends ConfirmDialog {

	private TextView inTimeView;
	private TextView outTimeView;
	private TextView phoneView;
	private TextView namesView;

	public OrderConfirmDialog(Context context, int themeResId) {
		// The parent inflates this layout first, so the order views can be found only after super
		// returns; the layout must also hold ConfirmDialog's ids.
		super(context, themeResId, R.layout.widget_order_confirm_dialog);
		inTimeView = (TextView) findViewById(R.id.order_in_time);
		outTimeView = (TextView) findViewById(R.id.order_out_time);
		phoneView = (TextView) findViewById(R.id.order_phone);
		namesView = (TextView) findViewById(R.id.order_names);
	}

	/** names may hold several guests, one a line. */
	public void setOrderInfo(String inTime, String outTime, String phone, String names) {
		// Values are shown as given, with no formatting or empty-value handling.
		inTimeView.setText(inTime);
		outTimeView.setText(outTime);
		phoneView.setText(phone);
		namesView.setText(names);
	}
}
