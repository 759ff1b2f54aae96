// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: what both axes share: line, grid, label count and step, range and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Axis settings kept as plain fields that draw nothing; setLabelCount clamps to 2–25, while
 * getValueFormatter returns null until a formatter is set, where MPAndroidChart supplies a default
 * formatter.
 */
public abstract class AxisBase extends ComponentBase {

	private boolean mDrawGridLines = true;
	private boolean mDrawAxisLine = true;
	private float mGranularity = 1f;
	private int mLabelCount = 6;
	private boolean mCustomAxisMin;
	private boolean mCustomAxisMax;
	private float mAxisMinimum;
	private float mAxisMaximum;
	private IAxisValueFormatter mAxisValueFormatter;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setGranularity(float granularity) {
		mGranularity = granularity;
	}

	public float getGranularity() {
		return mGranularity;
	}

	public void setLabelCount(int count) {
		mLabelCount = Math.max(2, Math.min(25, count));
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setAxisMinimum(float min) {
		mCustomAxisMin = true;
		mAxisMinimum = min;
	}

	public void setAxisMaximum(float max) {
		mCustomAxisMax = true;
		mAxisMaximum = max;
	}

	public boolean isAxisMinCustom() {
		return mCustomAxisMin;
	}

	public boolean isAxisMaxCustom() {
		return mCustomAxisMax;
	}

	public float getAxisMinimum() {
		return mAxisMinimum;
	}

	public float getAxisMaximum() {
		return mAxisMaximum;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		mAxisValueFormatter = formatter;
	}

	public IAxisValueFormatter getValueFormatter() {
		return mAxisValueFormatter;
	}
}
