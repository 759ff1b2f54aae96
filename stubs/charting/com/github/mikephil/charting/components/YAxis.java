// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: a y axis (left or right) of a line chart, with the space kept above the top value.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private float mSpacePercentTop = 10f;

	public void setSpaceTop(float percent) {
		mSpacePercentTop = percent;
	}

	public float getSpaceTop() {
		return mSpacePercentTop;
	}
}
