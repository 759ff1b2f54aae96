// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: the slices of a pie with their spacing, selection shift and value placement.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends BaseDataSet<PieEntry> {

	public enum ValuePosition {
		INSIDE_SLICE,
		OUTSIDE_SLICE
	}

	private float mSliceSpace = 0f;
	private float mShift = 18f;
	private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
	private float mValueLinePart1OffsetPercentage = 75f;
	private float mValueLinePart1Length = 0.3f;
	private float mValueLinePart2Length = 0.4f;

	public PieDataSet(List<PieEntry> yVals, String label) {
		super(yVals, label);
	}

	/**
	 * Stores the space as given. MPAndroidChart clamps it to 0 to 20 dp and converts it to pixels
	 * in this setter.
	 */
	public void setSliceSpace(float spaceDp) {
		mSliceSpace = spaceDp;
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	/**
	 * Stores the shift as given, in dp. MPAndroidChart converts it to pixels in this setter.
	 */
	public void setSelectionShift(float shift) {
		mShift = shift;
	}

	public float getSelectionShift() {
		return mShift;
	}

	public void setYValuePosition(ValuePosition position) {
		mYValuePosition = position;
	}

	public ValuePosition getYValuePosition() {
		return mYValuePosition;
	}

	public void setValueLinePart1OffsetPercentage(float percentage) {
		mValueLinePart1OffsetPercentage = percentage;
	}

	public float getValueLinePart1OffsetPercentage() {
		return mValueLinePart1OffsetPercentage;
	}

	public void setValueLinePart1Length(float length) {
		mValueLinePart1Length = length;
	}

	public float getValueLinePart1Length() {
		return mValueLinePart1Length;
	}

	public void setValueLinePart2Length(float length) {
		mValueLinePart2Length = length;
	}

	public float getValueLinePart2Length() {
		return mValueLinePart2Length;
	}
}
