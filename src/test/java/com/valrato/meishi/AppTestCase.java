package com.valrato.meishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import meishi.host.Phone;
import meishi.stub.MeishiApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app as a user runs it: the stub server up, the phone with its fix, address and IMEI.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected MeishiApiServer server;
	protected MeiShiBaseApp app;

	@Before
	public void startPhone() throws Exception {
		server = Phone.startServer();
		app = (MeiShiBaseApp) RuntimeEnvironment.getApplication();
		Phone.setUp(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The location service running with a fix delivered, as after the home screen started it. */
	protected void locate() {
		app.mLocationClient.start();
		waitFor(() -> app.getBDLoaction() != null);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static void waitFor(BooleanSupplier condition) {
		assertTrue("timed out", Phone.waitFor(condition));
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The activity this one started last; asserts it is of the given type. */
	protected static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** The row view the list's adapter gives for that position. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String name(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
	}

	/** The list filter popup's two lists, once it shows. */
	protected ListView[] popupLists() {
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		View content = shadowOf(app).getLatestPopupWindow().getContentView();
		ListView first = (ListView) content.findViewById(R.id.listView1);
		waitFor(() -> first.getAdapter() != null);
		return new ListView[] { first, (ListView) content.findViewById(R.id.listView2) };
	}

	/** The user opens a filter popup by its tab and picks the given item of the given group. */
	protected void filter(Activity screen, int tab, int group, int item) {
		screen.findViewById(tab).performClick();
		ListView[] lists = popupLists();
		idleFor(10);
		lists[0].getChildAt(group).performClick();
		idleFor(10);
		row(lists[1], item).performClick();
	}

	/**
	 * A cuisine that no shop has empties the list; the given item of the second group lists again,
	 * and the list again tells the screen when the user stops scrolling.
	 */
	protected void emptyThenRefilled(Activity screen, ListView list, int item, int rowsAfter) {
		filter(screen, R.id.caixitv, 2, 2);
		waitFor(() -> rows(list) == list.getHeaderViewsCount());
		filter(screen, R.id.caixitv, 1, item);
		waitFor(() -> rows(list) == rowsAfter);
		assertSame(screen, shadowOf(list).getOnScrollListener());
	}

	/** Lets half a second pass, so that answers still on their way arrive. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The user scrolls to the last row. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		idleFor(100);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
	}

	protected static String lastToast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	protected List<String> pageHits(String doValue) {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> hit : server.hits()) {
			if (doValue.equals(hit.get("Do"))) {
				ids.add(hit.get("PageId"));
			}
		}
		return ids;
	}
}
