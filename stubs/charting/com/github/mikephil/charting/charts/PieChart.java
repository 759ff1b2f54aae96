// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: a pie chart View. It draws one slice per entry in the data set's
// colours, the entry labels and values (as percentages when asked), the hole with its
// transparent ring, and the centre text; a tap on a slice highlights it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

	private boolean mUsePercentValues;
	private boolean mDrawHole = true;
	private int mHoleColor = Color.WHITE;
	private float mHoleRadiusPercent = 50f;
	private int mTransparentCircleColor = Color.WHITE;
	private int mTransparentCircleAlpha = 100;
	private float mTransparentCircleRadiusPercent = 55f;
	private CharSequence mCenterText = "";
	private boolean mDrawCenterText = true;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private int mEntryLabelColor = Color.WHITE;
	private float mEntryLabelTextSize = 13f;

	private final RectF mCircleBox = new RectF();
	private float mRadius;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setHoleColor(int color) {
		mHoleColor = color;
	}

	public void setHoleRadius(float percent) {
		mHoleRadiusPercent = percent;
	}

	public void setTransparentCircleColor(int color) {
		mTransparentCircleColor = color;
	}

	public void setTransparentCircleAlpha(int alpha) {
		mTransparentCircleAlpha = alpha;
	}

	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadiusPercent = percent;
	}

	public void setCenterText(CharSequence text) {
		mCenterText = text == null ? "" : text;
		invalidate();
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	/**
	 * The flag is only stored: nothing in this stub turns the chart on a drag. In MPAndroidChart
	 * this setting lets the user rotate the pie by touch.
	 */
	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setEntryLabelColor(int color) {
		mEntryLabelColor = color;
	}

	public void setEntryLabelTextSize(float sizeDp) {
		mEntryLabelTextSize = sizeDp;
	}

	private float total(PieDataSet set) {
		float sum = 0f;
		for (int i = 0; i < set.getEntryCount(); i++) {
			sum += Math.abs(set.getEntryForIndex(i).getValue());
		}
		return sum;
	}

	@Override
	protected List<Object[]> getLegendEntries() {
		List<Object[]> entries = new ArrayList<Object[]>();
		PieDataSet set = mData.getDataSet();
		for (int i = 0; i < set.getEntryCount(); i++) {
			entries.add(new Object[] { set.getColor(i), set.getEntryForIndex(i).getLabel() });
		}
		return entries;
	}

	@Override
	protected void drawChart(Canvas canvas, RectF content) {
		PieDataSet set = mData.getDataSet();
		float shift = dp(set.getSelectionShift());
		boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
		mRadius = Math.min(content.width(), content.height()) / 2f - shift;
		if (outside) {
			mRadius /= 1f + set.getValueLinePart1Length() + set.getValueLinePart2Length() / 2f;
		}
		mRadius = Math.max(mRadius, 1f);
		mCircleBox.set(content.centerX() - mRadius, content.centerY() - mRadius,
				content.centerX() + mRadius, content.centerY() + mRadius);
		float total = total(set);

		mRenderPaint.setStyle(Paint.Style.FILL);
		if (total <= 0f) {
			mRenderPaint.setColor(Color.LTGRAY);
			canvas.drawCircle(mCircleBox.centerX(), mCircleBox.centerY(), mRadius, mRenderPaint);
		}
		float angle = mRotationAngle;
		float gap = set.getSliceSpace() > 0f && set.getEntryCount() > 1
				? (float) Math.toDegrees(dp(set.getSliceSpace()) / mRadius) : 0f;
		for (int i = 0; total > 0f && i < set.getEntryCount(); i++) {
			PieEntry entry = set.getEntryForIndex(i);
			float sweep = Math.abs(entry.getValue()) / total * 360f;
			if (sweep > 0f) {
				RectF box = mCircleBox;
				if (isHighlighted(0, i, entry.getY())) {
					double mid = Math.toRadians(angle + sweep / 2f);
					box = new RectF(mCircleBox);
					box.offset((float) (Math.cos(mid) * shift), (float) (Math.sin(mid) * shift));
				}
				mRenderPaint.setColor(set.getColor(i));
				canvas.drawArc(box, angle + gap / 2f, Math.max(sweep - gap, 0.1f), true, mRenderPaint);
			}
			angle += sweep;
		}
		if (mDrawHole) {
			mRenderPaint.setColor(mTransparentCircleColor);
			mRenderPaint.setAlpha(mTransparentCircleAlpha);
			canvas.drawCircle(mCircleBox.centerX(), mCircleBox.centerY(),
					mRadius * mTransparentCircleRadiusPercent / 100f, mRenderPaint);
			mRenderPaint.setColor(mHoleColor);
			canvas.drawCircle(mCircleBox.centerX(), mCircleBox.centerY(),
					mRadius * mHoleRadiusPercent / 100f, mRenderPaint);
		}
		drawValues(canvas, set, total, outside);
		if (mDrawCenterText && mCenterText.length() > 0) {
			// The centre text here is always black and 12 dp, set directly on the paint.
			// MPAndroidChart takes its colour and size from chart setters such as
			// setCenterTextColor and setCenterTextSize.
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(dp(12f));
			String[] lines = mCenterText.toString().split("\n");
			float y = mCircleBox.centerY() - (lines.length - 1) * mTextPaint.getTextSize() * 0.6f
					+ mTextPaint.getTextSize() / 3f;
			for (String line : lines) {
				canvas.drawText(line, mCircleBox.centerX(), y, mTextPaint);
				y += mTextPaint.getTextSize() * 1.2f;
			}
		}
	}

	private void drawValues(Canvas canvas, PieDataSet set, float total, boolean outside) {
		if (total <= 0f) {
			return;
		}
		float inner = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;
		float labelRadius = (mRadius + inner) / 2f;
		float angle = mRotationAngle;
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < set.getEntryCount(); i++) {
			PieEntry entry = set.getEntryForIndex(i);
			float sweep = Math.abs(entry.getValue()) / total * 360f;
			double mid = Math.toRadians(angle + sweep / 2f);
			angle += sweep;
			if (sweep <= 0f) {
				continue;
			}
			float value = mUsePercentValues ? Math.abs(entry.getValue()) / total * 100f : entry.getValue();
			String text = formatValue(value, entry, 0);
			float cos = (float) Math.cos(mid);
			float sin = (float) Math.sin(mid);
			float cx = mCircleBox.centerX();
			float cy = mCircleBox.centerY();
			if (entry.getLabel() != null && entry.getLabel().length() > 0) {
				mTextPaint.setColor(mEntryLabelColor);
				mTextPaint.setTextSize(dp(mEntryLabelTextSize));
				canvas.drawText(entry.getLabel(), cx + cos * labelRadius, cy + sin * labelRadius, mTextPaint);
			}
			mTextPaint.setColor(set.getValueTextColor());
			mTextPaint.setTextSize(dp(set.getValueTextSize()));
			if (outside) {
				float start = mRadius * set.getValueLinePart1OffsetPercentage() / 100f;
				float bend = mRadius * (1f + set.getValueLinePart1Length());
				float end = bend + mRadius * set.getValueLinePart2Length() * (cos < 0 ? -1f : 1f);
				mRenderPaint.setColor(set.getValueTextColor());
				mRenderPaint.setStrokeWidth(dp(1f));
				canvas.drawLine(cx + cos * start, cy + sin * start, cx + cos * bend, cy + sin * bend, mRenderPaint);
				canvas.drawLine(cx + cos * bend, cy + sin * bend, cx + cos * bend + (end - bend), cy + sin * bend, mRenderPaint);
				mTextPaint.setTextAlign(cos < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
				canvas.drawText(text, cx + cos * bend + (end - bend), cy + sin * bend, mTextPaint);
				mTextPaint.setTextAlign(Paint.Align.CENTER);
			} else {
				canvas.drawText(text, cx + cos * labelRadius, cy + sin * labelRadius + mTextPaint.getTextSize(), mTextPaint);
			}
		}
	}

	@Override
	protected Highlight getHighlightByTouchPoint(float x, float y) {
		PieDataSet set = mData.getDataSet();
		float total = total(set);
		float dx = x - mCircleBox.centerX();
		float dy = y - mCircleBox.centerY();
		double distance = Math.sqrt(dx * dx + dy * dy);
		float inner = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;
		if (total <= 0f || distance > mRadius || distance < inner) {
			return null;
		}
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
		angle = ((angle % 360f) + 360f) % 360f;
		float start = 0f;
		for (int i = 0; i < set.getEntryCount(); i++) {
			PieEntry entry = set.getEntryForIndex(i);
			start += Math.abs(entry.getValue()) / total * 360f;
			if (angle < start) {
				return new Highlight(i, entry.getY(), 0);
			}
		}
		return null;
	}

	@Override
	protected Entry getEntryForHighlight(Highlight h) {
		return mData.getDataSet().getEntryForIndex((int) h.getX());
	}
}
