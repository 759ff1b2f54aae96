/*
 * Binds a confirm/cancel dialog to views found by fixed ids, so a subclass can supply its own
 * layout through the protected constructor. Several setter names are aliases of setMessage,
 * setTitle and setOnConfirmListener. A click closes the dialog and then calls the confirm or
 * cancel listener, either of which may be null.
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
 * A message with a cancel button and a confirm button, and an optional title. A button click
 * closes the dialog, then calls its listener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	/**
	 * Callers implement either onClick() or onConfirm(); the dialog calls onClick(), which hands
	 * on to onConfirm() unless it is overridden.
	 */
	public interface OnConfirmListener {
		default void onClick() {
			onConfirm();
		}

		default void onConfirm() {
		}
	}

	/** The same listener under its other name. */
	public interface ConfirmListener extends OnConfirmListener {
	}

	private TextView titleView;
	private TextView messageView;
	private Button confirmButton;
	private Button cancelButton;
	private View buttonLine;
	private OnConfirmListener confirmListener;
	private OnConfirmListener cancelListener;

	public ConfirmDialog(Context context, int themeResId) {
		this(context, themeResId, R.layout.widget_confirm_dialog);
	}

	/** With another layout that has the same title, button and (optional) message views. */
	protected ConfirmDialog(Context context, int themeResId, int layoutResId) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
		// The layout must hold every id looked up here, since the buttons get their listeners at
		// once; a subclass then looks up its own extra views.
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		confirmButton = (Button) findViewById(R.id.dialog_confirm);
		cancelButton = (Button) findViewById(R.id.dialog_cancel);
		buttonLine = findViewById(R.id.dialog_button_line);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void setMessage(String message) {
		// Unlike setTitle, this leaves the message view's visibility as the layout set it.
		messageView.setText(message);
	}

	public void setMessageText(String message) {
		setMessage(message);
	}

	public void setContentText(String message) {
		setMessage(message);
	}

	public void setContent(String message) {
		setMessage(message);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setDialogTitle(String title) {
		setTitle(title);
	}

	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	/** Shows the confirm button alone. */
	public void setSingleButton() {
		// The divider goes with the cancel button; nothing here shows them again.
		cancelButton.setVisibility(View.GONE);
		buttonLine.setVisibility(View.GONE);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		confirmListener = listener;
	}

	public void setOnConfirmClickListener(OnConfirmListener listener) {
		setOnConfirmListener(listener);
	}

	public void setOnCancelClickListener(OnConfirmListener listener) {
		cancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any view other than the confirm button is treated as cancel.
		if (v == confirmButton) {
			if (confirmListener != null) {
				confirmListener.onClick();
			}
		} else if (cancelListener != null) {
			cancelListener.onClick();
		}
	}
}
