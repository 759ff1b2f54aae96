// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: a labelled list of entries with its colours and value text style.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {

	protected List<T> mValues;
	private String mLabel;
	private List<Integer> mColors = new ArrayList<Integer>();
	private int mValueTextColor = Color.BLACK;
	private float mValueTextSize = 12f;

	public BaseDataSet(List<T> values, String label) {
		mValues = values == null ? new ArrayList<T>() : values;
		mLabel = label;
		mColors.add(Color.rgb(140, 234, 255));
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	public void setColor(int color) {
		mColors = new ArrayList<Integer>();
		mColors.add(color);
	}

	@Override
	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}

	@Override
	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	@Override
	public int getValueTextColor() {
		return mValueTextColor;
	}

	/**
	 * Keeps the size in dp as given. MPAndroidChart converts it to pixels in this setter.
	 */
	@Override
	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	@Override
	public float getValueTextSize() {
		return mValueTextSize;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public int getEntryCount() {
		return mValues.size();
	}

	@Override
	public T getEntryForIndex(int index) {
		return mValues.get(index);
	}
}
