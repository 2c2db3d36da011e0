package com.valrato.meishi;

import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * Supplies subclasses with the device heading. The legacy orientation listener is registered in
 * onResume and removed in onStop and onDestroy. Updates are throttled to one per second, and each
 * accepted update stores the reading and calls the refreshCompass hook. getRotate then returns the
 * stored azimuth.
 */
public abstract class CompassActivity extends BaseActivity {
	private SensorManager mSensorManager;
	private float[] mValues;
	
	long mLastUpdateTime;
	
	static final int UPDATE_INTERVAL = 1000;

	private final SensorListener mListener = new SensorListener() {

		public void onSensorChanged(int sensor, float[] values) {
			long currentTime = System.currentTimeMillis();
			// The events are throttled. With updates at t=0, t=400 and t=1000 ms after an accepted
			// one, only the one at 1000 ms passes. The first event always passes because
			// mLastUpdateTime starts at 0.
			if(currentTime-mLastUpdateTime >= UPDATE_INTERVAL){
				mLastUpdateTime = currentTime;
				// Keeps the array the framework passed rather than a copy.
				mValues = values;
				refreshCompass();
			}
		}

		public void onAccuracyChanged(int sensor, int accuracy) {}

	};
	
	/**
	 * Empty hook, so subclasses override it to redraw when a new reading is accepted.
	 */
	public void refreshCompass() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager
				.registerListener(mListener,
						SensorManager.SENSOR_ORIENTATION,
						SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(mListener);
		super.onStop();
	}

	public float getRotate() {
		if (mValues != null && mValues.length > 0)
			return mValues[0];
		else
			return 38.0F;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSensorManager.unregisterListener(mListener);
	}

}
