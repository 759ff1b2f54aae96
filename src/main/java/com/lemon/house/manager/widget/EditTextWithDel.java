/*
 * Uses the right compound drawable slot as a clear button. The icon is worked out again after
 * every text change and every focus change. A touch that ends over the right padding area, which
 * holds the icon, clears the text instead of reaching the EditText.
 */
package com.lemon.house.manager.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right end while it has focus and holds text.
 * Tapping the icon empties the field.
 */
public class EditTextWithDel extends EditText {

	private Drawable deleteIcon;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		deleteIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is a square 1.5 times the text size, so 28 px text gives 42 px. Bounds must be
		// set because setCompoundDrawables uses the drawable's own bounds.
		int size = (int) (getTextSize() * 1.5f);
		deleteIcon.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDeleteIcon();
			}
		});
		updateDeleteIcon();
	}

	private void updateDeleteIcon() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = isFocused() && length() > 0 ? deleteIcon : null;
		// The drawables are replaced only when the right one changes, and the other three slots
		// are kept as they were.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDeleteIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// Total right padding includes the icon's width, so this is the icon's left edge.
			int iconStart = getWidth() - getTotalPaddingRight();
			if (event.getX() >= iconStart && event.getX() <= getWidth()) {
				// Clearing fires afterTextChanged, which removes the icon again.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
