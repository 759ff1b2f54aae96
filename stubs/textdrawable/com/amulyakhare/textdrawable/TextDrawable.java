// Stand-in for TextDrawable (com.amulyakhare.textdrawable), which no Maven registry serves:
// a round drawable in one colour with a short text (a letter) drawn in white at its centre.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {

	public interface IShapeBuilder {
		TextDrawable buildRound(String text, int color);
	}

	public static class Builder implements IShapeBuilder {

		@Override
		public TextDrawable buildRound(String text, int color) {
			return new TextDrawable(text, color);
		}
	}

	private final String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(String text, int color) {
		super(new OvalShape());
		this.text = text;
		getPaint().setColor(color);
		// No size of its own (-1, not ShapeDrawable's 0, which an ImageView skips): it fills the view.
		setIntrinsicWidth(-1);
		setIntrinsicHeight(-1);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The text is bold here, unlike the real Builder, whose default is a light sans-serif face
		// that is not bold.
		textPaint.setFakeBoldText(true);
	}

	public static IShapeBuilder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bounds = getBounds();
		textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
		float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
	}
}
