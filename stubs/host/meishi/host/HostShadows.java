/*
 * The phone stand-in's own parts under Robolectric (the app's host here), shared by the start
 * (RunApp) and the tests, and listed in src/test/resources/robolectric.properties.
 */
package meishi.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.Window;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HostShadows {

	/* Pass-through shadows: the real TabHost, TabActivity and ActivityGroup start each tab's activity
	 * through LocalActivityManager, and the real ViewAnimator switches a TextSwitcher's views, as on
	 * a phone. */
	@Implements(TabHost.class)
	public static class PassThroughTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassThroughTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class PassThroughActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class PassThroughTabActivity extends PassThroughActivityGroup {
	}

	/** A tab's activity has the tab activity as its parent (getParent), as on a phone. */
	@Implements(LocalActivityManager.class)
	public static class ParentingLocalActivityManager {
		@RealObject
		private LocalActivityManager real;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			LocalActivityManagerReflector manager = reflector(LocalActivityManagerReflector.class, real);
			Window window = manager.startActivity(id, intent);
			((ShadowActivity) Shadow.extract(real.getActivity(id))).setParent(manager.getParent());
			return window;
		}

		@ForType(LocalActivityManager.class)
		interface LocalActivityManagerReflector {
			@Direct
			Window startActivity(String id, Intent intent);

			@Accessor("mParent")
			Activity getParent();
		}
	}

	@Implements(ViewAnimator.class)
	public static class PassThroughViewAnimator extends ShadowViewGroup {
	}

	/** No intent here is for the SDK sandbox; the real check throws under the host on SDK 35. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The phone's geocoder: every point is at the address line the phone was given, if any. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		private static String addressLine;

		public static void setAddressLine(String line) {
			addressLine = line;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> list = new ArrayList<Address>();
			if (addressLine != null) {
				Address address = new Address(Locale.CHINA);
				address.setLatitude(latitude);
				address.setLongitude(longitude);
				address.setAddressLine(0, addressLine);
				list.add(address);
			}
			return list;
		}

		@Resetter
		public static void reset() {
			addressLine = null;
		}
	}
}
