// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: the base of the chart Views. It keeps the data, legend, x axis,
// description and highlights it is given, draws the "no data" text while it has no data, draws
// the legend, and turns a tap into a highlight reported to the value-selected listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

	protected T mData;
	protected String mDescription = "Description";
	protected String mNoDataText = "No chart data available.";
	protected String mNoDataTextDescription;
	protected Legend mLegend = new Legend();
	protected XAxis mXAxis = new XAxis();
	protected boolean mTouchEnabled = true;
	protected boolean mHighLightPerTapEnabled = true;
	protected float mDragDecelerationFrictionCoef = 0.9f;
	protected float mExtraLeftOffset;
	protected float mExtraTopOffset;
	protected float mExtraRightOffset;
	protected float mExtraBottomOffset;
	protected Highlight[] mIndicesToHighlight;
	protected OnChartValueSelectedListener mSelectionListener;
	protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.##");

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(T data) {
		mData = data;
		mIndicesToHighlight = null;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void setDescription(String desc) {
		mDescription = desc == null ? "" : desc;
		invalidate();
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
		invalidate();
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setHighlightPerTapEnabled(boolean enabled) {
		mHighLightPerTapEnabled = enabled;
	}

	/**
	 * Stored but never read: this stub has no fling, while the library slows drag flings by this
	 * coefficient.
	 */
	public void setDragDecelerationFrictionCoef(float coef) {
		mDragDecelerationFrictionCoef = coef;
	}

	public void setExtraOffsets(float left, float top, float right, float bottom) {
		mExtraLeftOffset = left;
		mExtraTopOffset = top;
		mExtraRightOffset = right;
		mExtraBottomOffset = bottom;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	/** Highlights the given values; null takes every highlight away. */
	public void highlightValues(Highlight[] highs) {
		mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
		invalidate();
	}

	protected boolean isHighlighted(int dataSetIndex, float x, float y) {
		if (mIndicesToHighlight == null) {
			return false;
		}
		for (Highlight h : mIndicesToHighlight) {
			if (h.getDataSetIndex() == dataSetIndex && h.getX() == x && h.getY() == y) {
				return true;
			}
		}
		return false;
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	protected String formatValue(float value, Entry entry, int dataSetIndex) {
		IValueFormatter formatter = mData.getValueFormatter();
		return formatter != null ? formatter.getFormattedValue(value, entry, dataSetIndex)
				: mDefaultFormat.format(value);
	}

	protected boolean hasData() {
		return mData != null && mData.getEntryCount() > 0;
	}

	/** The legend's rows: each a colour and a label. */
	protected abstract List<Object[]> getLegendEntries();

	/** Draws the chart into the content area. */
	protected abstract void drawChart(Canvas canvas, RectF content);

	/** The highlight under a tap, or null. */
	protected abstract Highlight getHighlightByTouchPoint(float x, float y);

	protected abstract Entry getEntryForHighlight(Highlight h);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF content = new RectF(getPaddingLeft() + dp(mExtraLeftOffset),
				getPaddingTop() + dp(mExtraTopOffset),
				getWidth() - getPaddingRight() - dp(mExtraRightOffset),
				getHeight() - getPaddingBottom() - dp(mExtraBottomOffset));
		mTextPaint.setColor(Color.rgb(247, 189, 51));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(dp(12f));
		if (!hasData()) {
			canvas.drawText(mNoDataText, content.centerX(), content.centerY(), mTextPaint);
			if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
				canvas.drawText(mNoDataTextDescription, content.centerX(),
						content.centerY() + mTextPaint.getTextSize() * 1.5f, mTextPaint);
			}
			return;
		}
		if (mLegend.isEnabled()) {
			drawLegend(canvas, content);
		}
		if (mDescription.length() > 0) {
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			mTextPaint.setTextSize(dp(8f));
			canvas.drawText(mDescription, content.right - dp(2f), content.bottom - dp(2f), mTextPaint);
			content.bottom -= mTextPaint.getTextSize() * 1.5f;
		}
		drawChart(canvas, content);
	}

	/** Draws the legend at its side of the content area and takes that space from it. */
	private void drawLegend(Canvas canvas, RectF content) {
		List<Object[]> entries = getLegendEntries();
		float textSize = dp(mLegend.getTextSize());
		float box = textSize;
		float rowHeight = textSize * 1.5f + dp(mLegend.getYEntrySpace());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(mLegend.getTextColor());
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		// Only RIGHT_OF_CHART is placed at the side; every other position is drawn as one row at
		// the bottom left, whereas the library places the legend at each position it names.
		if (mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
			float width = 0;
			for (Object[] entry : entries) {
				width = Math.max(width, box + dp(4f) + mTextPaint.measureText(String.valueOf(entry[1])));
			}
			float left = content.right - width;
			float top = content.top + dp(mLegend.getYOffset());
			for (int i = 0; i < entries.size(); i++) {
				drawLegendEntry(canvas, entries.get(i), left, top + i * rowHeight, box);
			}
			content.right = left - dp(mLegend.getXEntrySpace());
		} else {
			float x = content.left;
			float top = content.bottom - rowHeight - dp(mLegend.getYOffset());
			for (Object[] entry : entries) {
				drawLegendEntry(canvas, entry, x, top, box);
				x += box + dp(4f) + mTextPaint.measureText(String.valueOf(entry[1]))
						+ dp(mLegend.getXEntrySpace());
			}
			content.bottom = top;
		}
	}

	private void drawLegendEntry(Canvas canvas, Object[] entry, float left, float top, float box) {
		mRenderPaint.setStyle(Paint.Style.FILL);
		mRenderPaint.setColor((Integer) entry[0]);
		canvas.drawRect(left, top, left + box, top + box, mRenderPaint);
		canvas.drawText(String.valueOf(entry[1]), left + box + dp(4f), top + box, mTextPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || !hasData()) {
			return false;
		}
		// Any ACTION_UP counts as a tap here, even at the end of a drag, and tapping the
		// highlighted value again keeps it highlighted; the library reacts only to single taps and
		// clears a highlight that is tapped a second time.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Highlight h = mHighLightPerTapEnabled ? getHighlightByTouchPoint(event.getX(), event.getY()) : null;
			if (h == null) {
				highlightValues(null);
				if (mSelectionListener != null) {
					mSelectionListener.onNothingSelected();
				}
			} else {
				highlightValues(new Highlight[] { h });
				if (mSelectionListener != null) {
					mSelectionListener.onValueSelected(getEntryForHighlight(h), h);
				}
			}
		}
		return true;
	}
}
