/*
 * Turns a held press into repeated clicks. ACTION_DOWN clicks at once and schedules the repeater,
 * which reschedules itself on each run until ACTION_UP or ACTION_CANCEL removes it. With intervals
 * of 400 and 100, clicks land at about 0, 400, 500 and 600 ms.
 */
package com.ixlefen.mykeyboard.frtbtl.colorPicker;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks when a view is pressed, again after initialInterval ms and then every
 * normalInterval ms until the finger is lifted.
 */
public class RepeatListener implements View.OnTouchListener {

	private final Handler handler = new Handler();
	private final int initialInterval, normalInterval;
	private final View.OnClickListener clickListener;
	private View touchedView;

	private final Runnable repeater = new Runnable() {
		@Override
		public void run() {
			// Posting the next run before the click keeps runs normalInterval apart, measured from
			// the start of the previous run.
			handler.postDelayed(this, normalInterval);
			clickListener.onClick(touchedView);
		}
	};

	public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
		this.initialInterval = initialInterval;
		this.normalInterval = normalInterval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchedView = view;
			// Drops any chain still pending from an earlier press, so only one chain repeats.
			handler.removeCallbacks(repeater);
			handler.postDelayed(repeater, initialInterval);
			clickListener.onClick(view);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(repeater);
			return true;
		}
		return false;
	}
}
