// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: a line chart View. It draws the enabled axes with their labels
// (x labels through the axis formatter), grid lines, each data set as a line with circles and
// value labels, and a vertical line at a highlighted point; a tap picks the nearest point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {

	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private boolean mDragEnabled = true;
	private boolean mScaleEnabled = true;
	private boolean mPinchZoomEnabled;
	private boolean mDrawGridBackground = true;
	private boolean mHighlightPerDragEnabled = true;
	private boolean mDrawBorders;
	private final DecimalFormat mAxisFormat = new DecimalFormat("###,###,##0.#");

	private final RectF mContent = new RectF();
	private float mXMin;
	private float mXMax;
	private float mYMin;
	private float mYMax;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	/**
	 * This flag, like scale, pinch zoom and highlight-per-drag below, is stored but never read:
	 * the stub has no dragging or zooming, unlike the library.
	 */
	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoomEnabled = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setHighlightPerDragEnabled(boolean enabled) {
		mHighlightPerDragEnabled = enabled;
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
	}

	@Override
	protected List<Object[]> getLegendEntries() {
		List<Object[]> entries = new ArrayList<Object[]>();
		for (ILineDataSet set : mData.getDataSets()) {
			entries.add(new Object[] { set.getColor(0), set.getLabel() });
		}
		return entries;
	}

	private void computeRange() {
		mXMin = Float.MAX_VALUE;
		mXMax = -Float.MAX_VALUE;
		float yMin = Float.MAX_VALUE;
		float yMax = -Float.MAX_VALUE;
		for (ILineDataSet set : mData.getDataSets()) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				mXMin = Math.min(mXMin, e.getX());
				mXMax = Math.max(mXMax, e.getX());
				yMin = Math.min(yMin, e.getY());
				yMax = Math.max(yMax, e.getY());
			}
		}
		if (mXMax <= mXMin) {
			mXMin -= 0.5f;
			mXMax += 0.5f;
		}
		float range = yMax - yMin == 0f ? 1f : yMax - yMin;
		// Both ends come from the left axis alone, and the right axis is later labelled with this
		// same range, so the right axis's own custom minimum, maximum and top space have no
		// effect, unlike in the library.
		mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : yMin - range * 0.1f;
		mYMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum()
				: yMax + range * mAxisLeft.getSpaceTop() / 100f;
		if (mYMax <= mYMin) {
			mYMax = mYMin + 1f;
		}
	}

	private float toPixelX(float x) {
		return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
	}

	private float toPixelY(float y) {
		return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
	}

	@Override
	protected void drawChart(Canvas canvas, RectF content) {
		computeRange();
		float axisText = dp(mAxisLeft.getTextSize());
		float xText = dp(mXAxis.getTextSize());
		mContent.set(content);
		mContent.inset(dp(8f), dp(8f));
		if (mAxisLeft.isEnabled()) {
			mTextPaint.setTextSize(axisText);
			mContent.left += mTextPaint.measureText(mAxisFormat.format(mYMax)) + dp(6f);
		}
		if (mAxisRight.isEnabled()) {
			mContent.right -= dp(30f);
		}
		if (mXAxis.isEnabled()) {
			if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
				mContent.bottom -= xText * 1.5f;
			} else {
				mContent.top += xText * 1.5f;
			}
		}
		if (mDrawGridBackground) {
			mRenderPaint.setStyle(Paint.Style.FILL);
			mRenderPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(mContent, mRenderPaint);
		}
		if (mDrawBorders) {
			mRenderPaint.setStyle(Paint.Style.STROKE);
			mRenderPaint.setStrokeWidth(dp(1f));
			mRenderPaint.setColor(Color.BLACK);
			canvas.drawRect(mContent, mRenderPaint);
		}
		drawYAxis(canvas, mAxisLeft, mContent.left, axisText, Paint.Align.RIGHT);
		drawYAxis(canvas, mAxisRight, mContent.right, dp(mAxisRight.getTextSize()), Paint.Align.LEFT);
		drawXAxis(canvas, xText);
		drawLines(canvas);
	}

	private void drawYAxis(Canvas canvas, YAxis axis, float x, float textSize, Paint.Align align) {
		if (!axis.isEnabled()) {
			return;
		}
		mRenderPaint.setStyle(Paint.Style.STROKE);
		mRenderPaint.setStrokeWidth(dp(1f));
		if (axis.isDrawAxisLineEnabled()) {
			mRenderPaint.setColor(Color.GRAY);
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mRenderPaint);
		}
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(axis.getTextColor());
		mTextPaint.setTextAlign(align);
		int count = axis.getLabelCount();
		for (int i = 0; i < count; i++) {
			// Labels are spread evenly between the minimum and maximum without rounding, where the
			// library picks rounded intervals: a minimum of 0 and a maximum of 11 with 6 labels
			// gives 0, 2.2, 4.4 and so on.
			float value = mYMin + (mYMax - mYMin) * i / (count - 1);
			float y = toPixelY(value);
			if (axis.isDrawGridLinesEnabled()) {
				mRenderPaint.setColor(Color.LTGRAY);
				canvas.drawLine(mContent.left, y, mContent.right, y, mRenderPaint);
			}
			IAxisValueFormatter formatter = axis.getValueFormatter();
			String label = formatter != null ? formatter.getFormattedValue(value, axis) : mAxisFormat.format(value);
			canvas.drawText(label, align == Paint.Align.RIGHT ? x - dp(4f) : x + dp(4f),
					y + textSize / 3f, mTextPaint);
		}
	}

	private void drawXAxis(Canvas canvas, float textSize) {
		if (!mXAxis.isEnabled()) {
			return;
		}
		boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float axisY = bottom ? mContent.bottom : mContent.top;
		mRenderPaint.setStyle(Paint.Style.STROKE);
		mRenderPaint.setStrokeWidth(dp(1f));
		if (mXAxis.isDrawAxisLineEnabled()) {
			mRenderPaint.setColor(Color.GRAY);
			canvas.drawLine(mContent.left, axisY, mContent.right, axisY, mRenderPaint);
		}
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(mXAxis.getTextColor());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		float step = Math.max(mXAxis.getGranularity(),
				(mXMax - mXMin) / Math.max(1, mXAxis.getLabelCount() - 1));
		if (mXAxis.getGranularity() > 0f) {
			step = (float) Math.ceil(step / mXAxis.getGranularity()) * mXAxis.getGranularity();
		}
		float first = mXAxis.getGranularity() > 0f
				? (float) Math.ceil(mXMin / mXAxis.getGranularity()) * mXAxis.getGranularity() : mXMin;
		for (float value = first; value <= mXMax + 0.0001f; value += step) {
			float x = toPixelX(value);
			if (mXAxis.isDrawGridLinesEnabled()) {
				mRenderPaint.setColor(Color.LTGRAY);
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mRenderPaint);
			}
			IAxisValueFormatter formatter = mXAxis.getValueFormatter();
			String label = formatter != null ? formatter.getFormattedValue(value, mXAxis) : mAxisFormat.format(value);
			canvas.drawText(label, x, bottom ? axisY + textSize * 1.2f : axisY - textSize * 0.4f, mTextPaint);
		}
	}

	private void drawLines(Canvas canvas) {
		List<ILineDataSet> sets = mData.getDataSets();
		for (int s = 0; s < sets.size(); s++) {
			ILineDataSet set = sets.get(s);
			mRenderPaint.setStyle(Paint.Style.STROKE);
			mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
			mRenderPaint.setColor(set.getColor(0));
			for (int i = 1; i < set.getEntryCount(); i++) {
				Entry a = set.getEntryForIndex(i - 1);
				Entry b = set.getEntryForIndex(i);
				canvas.drawLine(toPixelX(a.getX()), toPixelY(a.getY()), toPixelX(b.getX()), toPixelY(b.getY()), mRenderPaint);
			}
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(dp(set.getValueTextSize()));
			mTextPaint.setColor(set.getValueTextColor());
			float radius = dp(set.getCircleRadius());
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float x = toPixelX(e.getX());
				float y = toPixelY(e.getY());
				// Only a vertical line marks a highlight; the library's line data sets also draw a
				// horizontal one by default.
				if (isHighlighted(s, e.getX(), e.getY())) {
					mRenderPaint.setStyle(Paint.Style.STROKE);
					mRenderPaint.setStrokeWidth(dp(1f));
					mRenderPaint.setColor(set.getHighLightColor());
					canvas.drawLine(x, mContent.top, x, mContent.bottom, mRenderPaint);
				}
				mRenderPaint.setStyle(Paint.Style.FILL);
				mRenderPaint.setColor(set.getCircleColor(i));
				canvas.drawCircle(x, y, radius, mRenderPaint);
				if (set.isDrawCircleHoleEnabled()) {
					mRenderPaint.setColor(Color.WHITE);
					canvas.drawCircle(x, y, radius / 2f, mRenderPaint);
				}
				// Circles and value labels are drawn for every set whatever its own settings for
				// drawing them, which the library honours.
				canvas.drawText(formatValue(e.getY(), e, s), x, y - radius - dp(3f), mTextPaint);
			}
		}
	}

	@Override
	protected Highlight getHighlightByTouchPoint(float x, float y) {
		Highlight nearest = null;
		float best = Float.MAX_VALUE;
		List<ILineDataSet> sets = mData.getDataSets();
		for (int s = 0; s < sets.size(); s++) {
			ILineDataSet set = sets.get(s);
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				// Only horizontal distance counts and there is no limit, so any tap highlights
				// some point, with the earlier set winning a tie; the library also weighs vertical
				// distance and ignores points beyond a maximum distance.
				float dx = Math.abs(toPixelX(e.getX()) - x);
				if (dx < best) {
					best = dx;
					nearest = new Highlight(e.getX(), e.getY(), s);
				}
			}
		}
		return nearest;
	}

	@Override
	protected Entry getEntryForHighlight(Highlight h) {
		ILineDataSet set = mData.getDataSets().get(h.getDataSetIndex());
		for (int i = 0; i < set.getEntryCount(); i++) {
			Entry e = set.getEntryForIndex(i);
			if (e.getX() == h.getX() && e.getY() == h.getY()) {
				return e;
			}
		}
		return null;
	}
}
