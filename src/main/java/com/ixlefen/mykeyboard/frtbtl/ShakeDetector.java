/*
 * Reports accelerometer readings to one ShakeListener held in static fields, so there is a single
 * detector per process. startListening stores the listener and registers one shared
 * SensorEventListener at game rate; stopListening unregisters it. Each reading is converted to a
 * magnitude in units of gravity and compared with the threshold.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer: every reading goes to the listener's onAcceleration, and a reading
 * above 2.5 g counts as a shake. hasAccelerometer must run first, as it keeps the SensorManager.
 */
public class ShakeDetector {

	/**
	 * In units of standard gravity.
	 */
	private static final float SHAKE_FORCE = 2.5f;
	private static SensorManager sensorManager;
	private static ShakeListener listener;
	private static boolean listening;

	private static final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			// listener is read on every event, so startListening must have set it before the
			// sensor reports.
			listener.onAcceleration(x, y, z);
			// At rest the magnitude is about 9.81 m/s², giving about 1.0; a reading of 30 m/s²
			// gives about 3.06, which is above 2.5 and counts as a shake.
			float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
			if (force > SHAKE_FORCE)
				listener.onShake(force);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static boolean hasAccelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static void startListening(ShakeListener shakeListener) {
		listener = shakeListener;
		// registerListener returns false when registration fails, and isListening reports that
		// value.
		listening = sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public static boolean isListening() {
		return listening;
	}

	public static void stopListening() {
		// Unregisters the shared listener from every sensor.
		sensorManager.unregisterListener(sensorListener);
		listening = false;
	}
}
