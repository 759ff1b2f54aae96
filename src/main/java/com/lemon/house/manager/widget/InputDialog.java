/*
 * Shows an input layout with a title, an edit field and two buttons; both buttons go through one
 * handler that closes the dialog before anything else.
 */
package com.lemon.house.manager.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lemon.house.manager.R;

/**
 * A text field with a cancel button and a confirm button. Confirm closes the dialog and hands
 * the typed text to the submit listener; cancel only closes it.
 */
public class InputDialog extends Dialog implements View.OnClickListener {

	public interface OnSubmitListener {
		void onSubmit(String content);
	}

	private TextView titleView;
	private EditText contentEdit;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * May stay null, in which case confirm only closes the dialog.
	 */
	private OnSubmitListener submitListener;

	public InputDialog(Context context, int themeResId) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_input_dialog);
		titleView = (TextView) findViewById(R.id.dialog_title);
		contentEdit = (EditText) findViewById(R.id.input_content);
		confirmButton = (Button) findViewById(R.id.dialog_confirm);
		cancelButton = (Button) findViewById(R.id.dialog_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		submitListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The text is passed as typed and may be empty; the field is not cleared, so showing this
		// same dialog again keeps the last entry.
		if (v == confirmButton && submitListener != null) {
			submitListener.onSubmit(contentEdit.getText().toString());
		}
	}
}
