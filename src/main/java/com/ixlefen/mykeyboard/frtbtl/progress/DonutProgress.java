/*
 * Draws the ring itself: a light-grey full circle, then a blue arc that starts at the top and
 * sweeps 360 × progress / max degrees, then the progress value with a % sign in the middle.
 */
package com.ixlefen.mykeyboard.frtbtl.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A determinate progress bar drawn as a ring with the percentage in its middle. */
public class DonutProgress extends ProgressBar {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		ring.set(stroke, stroke, size - stroke, size - stroke);
		// Centres the square in a view that is not square. A 200×100 view gives size 100 and
		// stroke 10, so the ring runs from 10 to 90 and is shifted right by 50, to 60..140.
		ring.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(Color.rgb(66, 145, 241));
		canvas.drawArc(ring, -90, 360f * getProgress() / getMax(), false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 5);
		paint.setTextAlign(Paint.Align.CENTER);
		// Lowering the baseline by size/15 puts the text near the middle of the ring.
		canvas.drawText(getProgress() + "%", getWidth() / 2f, getHeight() / 2f + size / 15, paint);
	}
}
