/*
 * Wraps the system vibration service in one shared instance whose Vibrator is fetched lazily on
 * the first getInstance call, so callers can then vibrate for a given number of milliseconds.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.content.Context;
import android.os.Vibrator;

import java.lang.reflect.Method;

public class VibratorHelper {
	private static final Method hasVibratorMethod = AppSettings.findMethod(
			Vibrator.class, "hasVibrator");
	private static final VibratorHelper vibratorHelper = new VibratorHelper();
	private Vibrator vibrator;

	private VibratorHelper() {
		// This class is not publicly instantiable.
	}

	public static VibratorHelper getInstance(Context context) {
		// Only the first call's context is used to look the service up; later calls find the field
		// set and ignore their context.
		if (vibratorHelper.vibrator == null) {
			vibratorHelper.vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return vibratorHelper;
	}

	public void vibrate(long milliseconds) {
		// vibrator is set only inside getInstance, and the single instance is reachable only
		// through it.
		vibrator.vibrate(milliseconds);
	}
}
