// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: the points of one line with its width, circles and highlight colour.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends BaseDataSet<Entry> implements ILineDataSet {

	private float mLineWidth = 2.5f;
	private float mCircleRadius = 4f;
	private List<Integer> mCircleColors = new ArrayList<Integer>();
	private boolean mDrawCircleHole = true;
	private int mHighLightColor = Color.rgb(255, 187, 115);

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
		mCircleColors.add(Color.rgb(140, 234, 255));
	}

	/**
	 * Stores the width as given. MPAndroidChart clamps it to 0.2 to 10 and converts it to pixels
	 * in this setter.
	 */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	@Override
	public float getLineWidth() {
		return mLineWidth;
	}

	/**
	 * Stores the radius as given, in dp. MPAndroidChart converts it to pixels in this setter.
	 */
	public void setCircleRadius(float radius) {
		mCircleRadius = radius;
	}

	@Override
	public float getCircleRadius() {
		return mCircleRadius;
	}

	public void setCircleColor(int color) {
		mCircleColors = new ArrayList<Integer>();
		mCircleColors.add(color);
	}

	@Override
	public int getCircleColor(int index) {
		return mCircleColors.get(index % mCircleColors.size());
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	@Override
	public boolean isDrawCircleHoleEnabled() {
		return mDrawCircleHole;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	@Override
	public int getHighLightColor() {
		return mHighLightColor;
	}
}
