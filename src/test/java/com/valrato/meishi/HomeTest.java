/*
 * Runs the home screen and the More screen. Tests cover the list/grid toggle kept in the "style"
 * preferences, menu entries in both layouts, keyword search, the location line, the rotating
 * headline, shake, the one-time help picture, and More's help, about and back items. Each test
 * starts a fresh MainActivity through start(), and some start a second instance to check what
 * persists.
 */
package com.valrato.meishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import meishi.host.Phone;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class HomeTest extends AppTestCase {

	private MainActivity home() {
		return start(MainActivity.class);
	}

	/**
	 * The headline is the text of the TextSwitcher's child that is currently shown.
	 */
	private static String headline(MainActivity home) {
		return ((TextView) ((TextSwitcher) home.findViewById(R.id.scrollInfo)).getCurrentView()).getText().toString();
	}

	@Test
	public void j3_layoutToggleIsStoredAndAppliedOnTheNextStart() {
		MainActivity home = home();
		View grid = home.findViewById(R.id.map_layout), list = home.findViewById(R.id.list_layout);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(R.drawable.list_icon, shadowOf(((ImageView) home.findViewById(R.id.list_but)).getDrawable()).getCreatedFromResId());

		home.findViewById(R.id.list_but).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.bottomLayout).getVisibility());
		// Toggling to the list layout stores style 2, and toggling back stores 1. A new instance
		// starts in whichever layout is stored.
		assertEquals(2, app.getSharedPreferences("style", 0).getInt("style", 0));

		MainActivity again = home();
		assertEquals(View.VISIBLE, again.findViewById(R.id.list_layout).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.map_layout).getVisibility());
		again.findViewById(R.id.list_but).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.map_layout).getVisibility());
		assertEquals(1, app.getSharedPreferences("style", 0).getInt("style", 0));
	}

	@Test
	public void j3_unknownStoredStyleChangesNothing() {
		// A stored style of 7 is neither layout, and the toggle leaves it unchanged.
		app.getSharedPreferences("style", 0).edit().putInt("style", 7).commit();
		MainActivity home = home();
		home.findViewById(R.id.list_but).performClick();
		assertEquals(7, app.getSharedPreferences("style", 0).getInt("style", 0));
	}

	@Test
	public void j4_eachMenuItemOpensItsScreenInBothLayouts() {
		MainActivity home = home();
		int[] items = { R.id.near, R.id.good, R.id.map, R.id.discount, R.id.tongchi, R.id.other };
		Class<?>[] screens = { NearRestaurantActivity.class, RecommendRestaurantActivity.class,
				MeishiMapMainActivity.class, RecentDiscountActivity.class, TonchiCardActivity.class, MoreActivity.class };
		// Both layout containers hold items with the same ids, so each lookup is scoped to its
		// container. Every item is clicked in both layouts.
		for (int layout : new int[] { R.id.map_layout, R.id.list_layout }) {
			for (int i = 0; i < items.length; i++) {
				home.findViewById(layout).findViewById(items[i]).performClick();
				started(home, screens[i]);
			}
		}
	}

	@Test
	public void j5_keywordSearchOpensResultsAndReportsPage5() {
		MainActivity home = home();
		((EditText) home.findViewById(R.id.keyword)).setText("川菜");
		home.findViewById(R.id.search_but).performClick();
		assertEquals("川菜", started(home, RestaurantListActivity.class).getStringExtra("keyword"));
		// Searching also makes the app send a request the stub records with Do 2 and PageId 5.
		waitFor(() -> pageHits("2").contains("5"));

		((EditText) home.findViewById(R.id.keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("川菜", started(home, RestaurantListActivity.class).getStringExtra("keyword"));
		((EditText) home.findViewById(R.id.keyword)).setText("");
		home.findViewById(R.id.search).performClick();
		assertEquals("", started(home, RestaurantListActivity.class).getStringExtra("keyword"));
	}

	@Test
	public void j6_locationLineShowsTheAddressAndTelOpensTheDialer() {
		MainActivity home = home();
		TextView line = (TextView) home.findViewById(R.id.locationTxtView);
		waitFor(() -> Phone.ADDRESS.equals(line.getText().toString()));

		line.setText("");
		// A tap within three seconds of the last refresh does not reload the address, so the
		// cleared text stays empty.
		line.performClick(); // within 3 s of the last refresh
		assertEquals("", line.getText().toString());

		home.findViewById(R.id.imageViewTel).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void j6_noFixShowsTheGpsMessageAndNoAddressTheNetworkMessage() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With no GPS fix the line shows the GPS message. With a fix but no address from
		// Phone.setUp, it shows the network message.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		MainActivity home = home();
		idleFor(100);
		assertEquals("无法定位当前位置，请检查GPS设置", text(home, R.id.locationTxtView));

		Phone.setUp(app, Phone.LATITUDE, Phone.LONGITUDE, null);
		MainActivity again = home();
		waitFor(() -> "网络异常，请检查网络设置".equals(text(again, R.id.locationTxtView)));
	}

	@Test
	public void j7_headlineRotatesEveryFiveSecondsAndOpensTheShownArticle() {
		MainActivity home = home();
		waitFor(() -> headline(home).length() > 0);
		assertEquals("聚春园佛跳墙冬季特惠", headline(home));
		// Five seconds of looper time switch to the next headline. Tapping opens the article of
		// the one shown, and five more periods bring the rotation back to the first.
		idleFor(5000);
		assertEquals("蜀香川菜馆午市套餐", headline(home));
		home.findViewById(R.id.scrollInfo).performClick();
		assertEquals("2002", started(home, ArticleDetailActivityWebView.class).getStringExtra("did"));
		for (int i = 0; i < 5; i++) {
			idleFor(5000);
		}
		assertEquals("聚春园佛跳墙冬季特惠", headline(home));
	}

	@Test
	public void j7_serverDownShowsNoHeadlineAndTheLooperGoesIdle() {
		server.stop();
		MainActivity home = home();
		idleFor(2000);
		// With the server down, the looper still reaches idle, so no headline loop is left
		// scheduled, and the headline stays empty.
		waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals("", headline(home));
	}

	@Test
	public void j8_shakeOpensNearbyRestaurantsOnce() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		MainActivity home = home();
		// The reading {0, 0, 9.8} is below the shake threshold, so nothing starts. The reading
		// {18, 5, 20} has magnitude about 27.4 and opens the nearby screen. After that no sensor
		// listener remains, so a later shake opens nothing.
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).build());
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 18, 5, 20 }).build());
		started(home, NearRestaurantActivity.class);
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void j9_helpShowsOncePerInstallThreeSecondsIn() {
		MainActivity home = home();
		// Nothing starts at once. After three seconds the home help picture, type 1, opens and
		// closes on a tap. A second home screen shows nothing even after 3.1 s, because it shows
		// only once per install.
		assertNull(shadowOf(home).getNextStartedActivity());
		idleFor(3000);
		Intent help = started(home, SketchActivity.class);
		assertEquals(1, help.getIntExtra("type", 0));
		SketchActivity sketch = start(SketchActivity.class, help);
		ImageView img = (ImageView) sketch.findViewById(R.id.img);
		assertEquals(R.drawable.sketch_main, shadowOf(img.getDrawable()).getCreatedFromResId());
		img.performClick();
		assertTrue(sketch.isFinishing());

		MainActivity again = home();
		idleFor(3100);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void j19_moreShowsHelpToastAboutPagesAndBack() throws Exception {
		MoreActivity more = start(MoreActivity.class);
		more.findViewById(R.id.more_item2).performClick();
		idleFor(10);
		// The help item only toasts that there is no help yet.
		assertEquals("暂无使用帮助", lastToast());
		more.findViewById(R.id.more_item4).performClick();
		AboutMeishi78Activity about = start(AboutMeishi78Activity.class, started(more, AboutMeishi78Activity.class));
		assertEquals("关于美食指南", text(about, R.id.title));
		assertEquals("file:///android_asset/about_meishi.html",
				shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl());
		more.findViewById(R.id.more_item5).performClick();
		AboutBaokeActivity bk = start(AboutBaokeActivity.class, started(more, AboutBaokeActivity.class));
		assertEquals("file:///android_asset/about_bk.html",
				shadowOf((WebView) bk.findViewById(R.id.webView1)).getLastLoadedUrl());
		// Reads the first byte of the asset, checking that the file is bundled and not empty.
		assertTrue(app.getAssets().open("about_bk.html").read() > 0);
		bk.findViewById(R.id.backButton).performClick();
		assertTrue(bk.isFinishing());
		more.findViewById(R.id.backButton).performClick();
		assertTrue(more.isFinishing());
	}
}
