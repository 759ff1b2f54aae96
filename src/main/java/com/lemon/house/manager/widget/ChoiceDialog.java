/*
 * Wraps a two-button dialog layout in which setting a title or message also makes its view
 * visible. Each option has two setter names that write the same field. One click handler closes
 * the dialog and then calls the listener of the button pressed; a button with no listener only
 * closes it.
 */
package com.lemon.house.manager.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.house.manager.R;

/**
 * An optional title and message over two option buttons: the first (confirm) and the second
 * (cancel). In single-button mode only the first shows. A button click closes the dialog, then
 * calls that option's listener.
 */
public class ChoiceDialog extends Dialog implements View.OnClickListener {

	/**
	 * Callers implement either onClick() or onConfirm(); the dialog calls onClick(), which hands
	 * on to onConfirm() unless it is overridden.
	 */
	public interface ConfirmListener {
		default void onClick() {
			onConfirm();
		}

		default void onConfirm() {
		}
	}

	private TextView titleView;
	private TextView messageView;
	private Button firstButton;
	private Button secondButton;
	private View buttonLine;
	/**
	 * Either listener may stay null; that button then only closes the dialog.
	 */
	private ConfirmListener firstListener;
	private ConfirmListener secondListener;

	public ChoiceDialog(Context context, int themeResId) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_choice_dialog);
		titleView = (TextView) findViewById(R.id.choice_title);
		messageView = (TextView) findViewById(R.id.choice_message);
		firstButton = (Button) findViewById(R.id.choice_first);
		secondButton = (Button) findViewById(R.id.choice_second);
		buttonLine = findViewById(R.id.choice_button_line);
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	public void setConfirmText(String text) {
		firstButton.setText(text);
	}

	/**
	 * Second name for setConfirmText; both set the first button's label.
	 */
	public void setFirstOptionText(String text) {
		setConfirmText(text);
	}

	public void setCancelText(String text) {
		secondButton.setText(text);
	}

	public void setSecondOptionText(String text) {
		setCancelText(text);
	}

	/** true shows the first (confirm) button alone. */
	public void setSingleButton(boolean single) {
		secondButton.setVisibility(single ? View.GONE : View.VISIBLE);
		// The divider between the buttons goes with the second button, so calling this again with
		// false brings both back.
		buttonLine.setVisibility(single ? View.GONE : View.VISIBLE);
	}

	public void setOnConfirmListener(ConfirmListener listener) {
		firstListener = listener;
	}

	public void setOnFirstOptionListener(ConfirmListener listener) {
		setOnConfirmListener(listener);
	}

	public void setOnSecondOptionListener(ConfirmListener listener) {
		secondListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any view other than the first button counts as the second, so only these two buttons
		// should have this class as their click listener.
		if (v == firstButton) {
			if (firstListener != null) {
				firstListener.onClick();
			}
		} else if (secondListener != null) {
			secondListener.onClick();
		}
	}
}
