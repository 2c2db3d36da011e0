/*
 * The phone stand-in under Robolectric: a location fix near Fuzhou with an address line, an IMEI,
 * and the stub API server that the app's requests go to. Shared by RunApp and the tests.
 */
package meishi.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import meishi.stub.MeishiApiServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

public final class Phone {
	public static final double LATITUDE = 26.0850;
	public static final double LONGITUDE = 119.3010;
	public static final String ADDRESS = "福建省福州市鼓楼区东街口";
	public static final String IMEI = "860000000000001";

	private Phone() {
	}

	/** Starts the stub server on a free local port and points the app at it. */
	public static MeishiApiServer startServer() throws Exception {
		MeishiApiServer server = MeishiApiServer.start(0, Paths.get("stubs/server/meishi-data.txt"));
		System.setProperty("meishi.server", server.url());
		return server;
	}

	/** Gives the phone its IMEI, and a GPS fix at the given point with the given address line. */
	public static void setUp(Context context, double latitude, double longitude, String address) {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		HostShadows.PhoneGeocoder.setAddressLine(address);
	}

	public static void setUp(Context context) {
		setUp(context, LATITUDE, LONGITUDE, ADDRESS);
	}

	/** Runs the main looper, as the phone would, until the condition holds (at most 15 s). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
