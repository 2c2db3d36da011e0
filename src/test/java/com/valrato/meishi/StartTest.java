/*
 * Checks start-up and page reporting. The launcher's splash screen registers the install with the
 * server, loads the hot keywords and opens MainActivity after a delay. Every screen reports its
 * page id with the phone's IMEI as Code, and an empty Code when there is no IMEI.
 */
package com.valrato.meishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import meishi.host.Phone;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

public class StartTest extends AppTestCase {

	@Test
	public void j1_startRegistersOnceLoadsHotKeywordsAndOpensHome() {
		// The app stores its screen size with the width not larger than the height.
		assertTrue(MeiShiBaseApp.mScreenWidth <= MeiShiBaseApp.mScreenHeight);
		assertTrue(new File(Constant.DATA_CACHE).isDirectory());
		assertEquals(app.getFilesDir().getParent() + "/", Constant.BASE_CACHE);

		// The keyword bean is cleared first, so the wait below can only pass once the splash has
		// loaded it.
		MeiShiBaseApp.mHotKeyWordBean = null;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		LoadingActivity splash = start(LoadingActivity.class, launch);
		waitFor(() -> MeiShiBaseApp.mHotKeyWordBean != null && pageHits("1").size() == 1);
		assertEquals("包厢", MeiShiBaseApp.mHotKeyWordBean.listKeywords.get(1).name);
		// The first hit is the install registration, with the IMEI as Code and PageId 0.
		Map<String, String> install = server.hits().get(0);
		assertEquals(Phone.IMEI, install.get("Code"));
		assertEquals("0", install.get("PageId"));
		waitFor(() -> app.getSharedPreferences("install_info", 0).contains("install"));

		// Nothing starts at once. MainActivity opens only after 1000 ms of idling, and the splash
		// then finishes.
		assertNull(shadowOf(splash).getNextStartedActivity());
		idleFor(1000);
		started(splash, MainActivity.class);
		assertTrue(splash.isFinishing());

		// the second start does not register again
		start(LoadingActivity.class, launch);
		// The "install" entry saved by the first start keeps this start from registering again.
		idleFor(1000);
		assertEquals(1, pageHits("1").size());
	}

	@Test
	public void j2_everyScreenReportsItsPageIdAndIdsBelowOneAreNot() {
		start(MoreActivity.class);
		start(AboutBaokeActivity.class);
		start(AboutMeishi78Activity.class);
		waitFor(() -> pageHits("2").contains("8"));
		idleFor(500);
		// Of the three screens, only the one with id 8 is reported; by the test name, the others
		// have ids below one.
		assertEquals(Arrays.asList("8"), pageHits("2"));
		assertEquals(Phone.IMEI, server.hits().get(0).get("Code"));
	}

	@Test
	public void j2_phoneWithoutImeiOpensTheScreenAndReportsAnEmptyCode() {
		// Without a device id the screen still opens, and its report carries an empty Code.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		assertNotNull(start(MoreActivity.class).findViewById(R.id.more_item2));
		waitFor(() -> pageHits("2").contains("8"));
		assertEquals("", server.hits().get(0).get("Code"));
	}
}
