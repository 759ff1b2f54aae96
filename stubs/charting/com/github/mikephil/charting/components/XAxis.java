// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: the x axis, drawn along the top or the bottom of a line chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	/**
	 * Only TOP and BOTTOM exist here. MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and
	 * BOTTOM_INSIDE.
	 */
	public enum XAxisPosition {
		TOP,
		BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.TOP;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}
}
