// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: what every chart component (legend, axes) shares: shown or not, offset, text size.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

	protected boolean mEnabled = true;
	protected float mYOffset = 5f;
	protected float mTextSize = 10f;
	protected int mTextColor = Color.BLACK;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Stores the offset as given, in dp. MPAndroidChart converts it to pixels in this setter.
	 */
	public void setYOffset(float yOffsetDp) {
		mYOffset = yOffsetDp;
	}

	public float getYOffset() {
		return mYOffset;
	}

	/**
	 * Stores the size as given, in dp and without limits. MPAndroidChart clamps it to 6 to 24 and
	 * converts it to pixels in this setter.
	 */
	public void setTextSize(float sizeDp) {
		mTextSize = sizeDp;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
