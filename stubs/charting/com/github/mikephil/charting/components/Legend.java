// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: the legend: one colour box and label per slice or line, below or right of the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

	/**
	 * Only two positions exist in this stub. MPAndroidChart's LegendPosition has more, such as
	 * BELOW_CHART_CENTER, ABOVE_CHART_LEFT and PIECHART_CENTER.
	 */
	public enum LegendPosition {
		RIGHT_OF_CHART,
		BELOW_CHART_LEFT
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
	private float mXEntrySpace = 6f;
	private float mYEntrySpace = 0f;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}

	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}

	public float getXEntrySpace() {
		return mXEntrySpace;
	}

	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}

	public float getYEntrySpace() {
		return mYEntrySpace;
	}
}
