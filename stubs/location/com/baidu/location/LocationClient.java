/*
 * Stand-in for the location SDK's LocationClient (outside code with a device and a server behind
 * it, not served by any registry). It hands on to the platform: the fix is LocationManager's
 * newest last known location, the address Geocoder's first line. Listeners are called on the main
 * looper; with no fix there is no callback.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	/**
	 * @return 0 when the request is made, 1 when the client is not started
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (fix == null || l.getTime() > fix.getTime())) {
				fix = l;
			}
		}
		if (fix == null) {
			return 0;
		}
		String addr = "all".equals(mOption.addrType) ? addressOf(fix) : null;
		final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), addr);
		mMainHandler.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private String addressOf(Location fix) {
		try {
			List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(fix.getLatitude(),
					fix.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0).getAddressLine(0);
		} catch (Exception e) {
			return null;
		}
	}
}
