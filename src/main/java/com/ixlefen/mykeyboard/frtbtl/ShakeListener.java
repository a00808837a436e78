package com.ixlefen.mykeyboard.frtbtl;

/**
 * Receives the accelerometer readings of ShakeDetector.
 */
public interface ShakeListener {

	// force is the acceleration in units of gravity, above the shake threshold
	void onShake(float force);

	void onAcceleration(float x, float y, float z);
}
