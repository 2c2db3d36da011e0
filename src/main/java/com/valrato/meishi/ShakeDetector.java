/*
 * Watches the device's default accelerometer and calls each registered listener whenever one
 * reading's acceleration magnitude exceeds SHAKE_THRESHOLD. Callers register listeners and then
 * call start(). stop() removes this detector from the sensor manager. Registering the same
 * listener twice still leaves it in the list only once.
 */
package com.valrato.meishi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Tells its listeners when the phone is shaken: the accelerometer reads more than twice gravity.
 */
public class ShakeDetector implements SensorEventListener {
	/**
	 * This is about 19.6 m/s². A phone at rest reads only gravity, about 9.8, so it never crosses
	 * the threshold. The reading {18, 5, 20} gives sqrt(749) ≈ 27.4, which does.
	 */
	private static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;

	public interface OnShakeListener {
		void onShake();
	}

	private final SensorManager mSensorManager;
	private final ArrayList<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterOnShakeListener(OnShakeListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer, start() registers nothing and listeners are never
		// called.
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
			// The loop runs over a copy, so a listener may unregister itself inside onShake
			// without breaking the iteration.
			for (OnShakeListener listener : new ArrayList<OnShakeListener>(mListeners)) {
				listener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
