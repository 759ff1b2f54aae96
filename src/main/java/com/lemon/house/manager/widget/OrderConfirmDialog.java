package com.lemon.house.manager.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.house.manager.R;

/**
 * Shows an order's check-in time, check-out time, phone and guest names for a last look, with a
 * cancel button and a confirm button. A button click closes the dialog, then calls its listener.
 */
public class OrderConfirmDialog extends Dialog implements View.OnClickListener {

	public interface OnConfirmListener {
		void onClick();
	}

	private TextView titleView;
	private TextView inTimeView;
	private TextView outTimeView;
	private TextView phoneView;
	private TextView namesView;
	private Button confirmButton;
	private Button cancelButton;
	private OnConfirmListener confirmListener;
	private OnConfirmListener cancelListener;

	public OrderConfirmDialog(Context context, int themeResId) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_order_confirm_dialog);
		titleView = (TextView) findViewById(R.id.dialog_title);
		inTimeView = (TextView) findViewById(R.id.order_in_time);
		outTimeView = (TextView) findViewById(R.id.order_out_time);
		phoneView = (TextView) findViewById(R.id.order_phone);
		namesView = (TextView) findViewById(R.id.order_names);
		confirmButton = (Button) findViewById(R.id.dialog_confirm);
		cancelButton = (Button) findViewById(R.id.dialog_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/** names may hold several guests, one a line. */
	public void setOrderInfo(String inTime, String outTime, String phone, String names) {
		inTimeView.setText(inTime);
		outTimeView.setText(outTime);
		phoneView.setText(phone);
		namesView.setText(names);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		confirmListener = listener;
	}

	public void setOnCancelClickListener(OnConfirmListener listener) {
		cancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v == confirmButton) {
			if (confirmListener != null) {
				confirmListener.onClick();
			}
		} else if (cancelListener != null) {
			cancelListener.onClick();
		}
	}
}
