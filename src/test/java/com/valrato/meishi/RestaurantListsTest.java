/*
 * Drives the nearby, recommended and search-result restaurant screens against the test server
 * through the AppTestCase helpers. The tests check the rows shown, paging when the list is
 * scrolled to its end, the cuisine, tag and order popups, and that clicking a row opens the detail
 * screen with the shop id. Loading is asynchronous, so each step waits on a row count or a label
 * before asserting. Five rows stand for the first page, and later pages are appended to it.
 */
package com.valrato.meishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import meishi.host.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RestaurantListsTest extends AppTestCase {

	/**
	 * All three list screens use the same R.id.listView, so this one lookup serves every test.
	 */
	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/** The nearby screen with its first page, opened with a fix delivered. */
	private NearRestaurantActivity nearWithFirstPage() {
		// The fix is delivered before the screen starts, so the first load already uses a
		// location.
		locate();
		NearRestaurantActivity near = start(NearRestaurantActivity.class);
		waitFor(() -> rows(list(near)) == 5);
		return near;
	}

	@Test
	public void j10_nearbyListsShopsAroundTheFixAndOpensTheDetail() {
		NearRestaurantActivity near = nearWithFirstPage();
		ListView list = list(near);
		assertEquals("聚春园", name(list, 0));
		assertEquals("永和鱼丸", name(list, 1));
		// The distance reads "约" plus digits plus "米". Its exact value depends on the fix, so only
		// the pattern is checked.
		assertTrue(((TextView) row(list, 0).findViewById(R.id.distance)).getText().toString().matches("约\\d+米"));
		assertEquals("持通吃卡享8.5折", ((TextView) row(list, 0).findViewById(R.id.carddiscount)).getText().toString());
		// A shop without a card discount hides the discount view (GONE) instead of leaving an
		// empty label.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.carddiscount).getVisibility());
		waitFor(() -> Phone.ADDRESS.equals(text(near, R.id.locationTxtView)));
		// With a fix delivered, no GPS alert may appear.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		row(list, 0).performClick();
		// The clicked shop's id travels to the detail screen in the "rid" extra.
		assertEquals("1001", started(near, RestaurantDetailActivity.class).getStringExtra("rid"));
	}

	@Test
	public void j10_pagingOnScrollStopsAfterTheLastPageAndRefreshStartsOver() {
		NearRestaurantActivity near = nearWithFirstPage();
		ListView list = list(near);
		scrollToEnd(list);
		// An idle scroll state at the end of the list asks for the next page, which grows the list
		// from 5 rows to 7.
		near.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 7);
		scrollToEnd(list);
		near.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second request at the end finds no further page, so after 500 ms of idling the list
		// still has 7 rows.
		idleFor(500);
		assertEquals(7, rows(list));

		// Refresh drops the appended pages and reloads page one, bringing the list back to 5 rows.
		near.findViewById(R.id.refreshButton).performClick();
		waitFor(() -> rows(list) == 5);
	}

	@Test
	public void j10_withoutAFixAsksForGpsAndStillLists() {
		// No fix is delivered here, so the screen asks the user to check the GPS settings.
		NearRestaurantActivity near = start(NearRestaurantActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("无法定位当前位置，请检查GPS设置", shadowOf(dialog).getMessage().toString());
		// The positive button opens the security settings screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(near).getNextStartedActivity().getAction());
		// Even without a fix the list still loads, and the location label shows the same message
		// as the dialog.
		waitFor(() -> rows(list(near)) == 5);
		waitFor(() -> "无法定位当前位置，请检查GPS设置".equals(text(near, R.id.locationTxtView)));
	}

	@Test
	public void j10_cuisinePopupGroupsCodesAndReloadsTheList() {
		NearRestaurantActivity near = nearWithFirstPage();
		ListView list = list(near);
		// The cuisine popup has two lists: groups on the left and, on the right, the cuisines of
		// the selected group, headed by "全部".
		near.findViewById(R.id.caixitv).performClick();
		ListView[] lists = popupLists();
		// The left list holds four groups.
		assertEquals(4, rows(lists[0]));
		idleFor(10);
		assertEquals("[全部, 福州菜, 闽南菜]", String.valueOf(adapterItems(lists[1])));
		lists[0].getChildAt(3).performClick(); // a group without items
		idleFor(10);
		assertEquals(0, rows(lists[1]));
		lists[0].getChildAt(1).performClick();
		// The left list is redrawn after the click, before the right list is read.
		lists[0].invalidateViews();
		idleFor(10);
		assertEquals("[全部, 川味火锅, 川味小炒]", String.valueOf(adapterItems(lists[1])));
		// Picking a cuisine closes the popup and reloads the shop list filtered to it, which gives
		// two shops.
		row(lists[1], 1).performClick();
		assertFalse(near.popupWindow.isRankWindowShowing());
		waitFor(() -> rows(list) == 2);
		assertEquals("川渝人家", name(list, 0));
		assertEquals("渝味火锅", name(list, 1));
		emptyThenRefilled(near, list, 1, 2);

		// The tag popup reuses the same right-hand list. After back closes it and the cuisine
		// popup is reopened, the drawn rows must show cuisines again and not the tags.
		near.findViewById(R.id.tagtv).performClick();
		assertEquals("[全部, 包厢, 停车场]", String.valueOf(laidOutRight()));
		near.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		near.findViewById(R.id.caixitv).performClick();
		assertEquals("[全部, 福州菜, 闽南菜]", String.valueOf(laidOutRight()));
	}

	/** The rows the reopened popup's right list has laid out. */
	private List<String> laidOutRight() {
		ListView right = popupLists()[1];
		idleFor(10);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < right.getChildCount(); i++) {
			shown.add(((TextView) right.getChildAt(i)).getText().toString());
		}
		return shown;
	}

	@Test
	public void j10_orderPopupReordersAndBackClosesAPopup() {
		NearRestaurantActivity near = nearWithFirstPage();
		ListView list = list(near);
		near.findViewById(R.id.ordertv).performClick();
		ListView[] lists = popupLists();
		// The order popup offers two orders.
		assertEquals(2, rows(lists[0]));
		// Back with a popup open returns false, closes the popup and leaves the activity running.
		assertFalse(near.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(near.popupWindow.isRankWindowShowing());
		assertFalse(near.isFinishing());

		near.findViewById(R.id.ordertv).performClick();
		// The second order keeps the same five shops but puts "永和鱼丸" first.
		row(popupLists()[0], 1).performClick();
		waitFor(() -> rows(list) == 5 && "永和鱼丸".equals(name(list, 0)));
	}

	@Test
	public void j11_recommendedListsOnlyRecommendedShopsAndFiltersByTag() {
		locate();
		RecommendRestaurantActivity good = start(RecommendRestaurantActivity.class);
		ListView list = list(good);
		// Only recommended shops are listed: four of them.
		waitFor(() -> rows(list) == 4);
		assertEquals("聚春园", name(list, 0));
		assertEquals("广府茶楼", name(list, 1));

		good.findViewById(R.id.tagtv).performClick();
		ListView[] lists = popupLists();
		// In the recommended screen the tag popup's left list holds the keyword groups.
		assertEquals("[环境, 服务]", String.valueOf(adapterItems(lists[0])));
		row(lists[0], 1).performClick();
		// Choosing group 1 and then its third row filters the list down to one shop.
		row(lists[1], 2).performClick();
		waitFor(() -> rows(list) == 1 && "蜀香川菜馆".equals(name(list, 0)));
		// Refresh keeps the chosen filter, so the list still holds one row.
		good.findViewById(R.id.refreshButton).performClick();
		waitFor(() -> rows(list) == 1);
		row(list, 0).performClick();
		assertEquals("1003", started(good, RestaurantDetailActivity.class).getStringExtra("rid"));
		emptyThenRefilled(good, list, 0, 1);
	}

	@Test
	public void j13_chineseKeywordReachesTheServerAndSearchAgainReplacesTheList() {
		// The keyword mixes Chinese characters and "&". It must arrive whole at the server, and
		// the single matching shop confirms that it did.
		Intent intent = new Intent(app, RestaurantListActivity.class).putExtra("keyword", "川菜&火锅");
		RestaurantListActivity results = start(RestaurantListActivity.class, intent);
		ListView list = list(results);
		waitFor(() -> rows(list) == 1);
		assertEquals("川渝人家", name(list, 0));

		((TextView) results.findViewById(R.id.keyword)).setText("鱼丸");
		// Both the search_but and search views start a new search, and each result replaces the
		// list instead of being added to it.
		results.findViewById(R.id.search_but).performClick();
		waitFor(() -> rows(list) == 1 && "永和鱼丸".equals(name(list, 0)));
		row(list, 0).performClick();
		assertEquals("1002", started(results, RestaurantDetailActivity.class).getStringExtra("rid"));

		((TextView) results.findViewById(R.id.keyword)).setText("没有这家店");
		results.findViewById(R.id.search).performClick();
		waitFor(() -> rows(list) == 0);

		TextView keyword = (TextView) results.findViewById(R.id.keyword);
		keyword.setText("福州");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Two actions arrive for one Enter key. After settling the list still holds 5 rows, so the
		// second action does not add a duplicate page.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // Enter's down and up
		waitFor(() -> rows(list) == 5);
		settle();
		assertEquals(5, rows(list));
		scrollToEnd(list);
		// The listener is taken from the list itself, which proves the screen registered it there.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 7);
	}

	@Test
	public void j13_advancedUrlPagesWithoutRepeatsThenRefreshSearchesTheKeyword() {
		locate();
		// An advanced search passes a whole query URL in the "advurl" extra instead of a keyword.
		String adv = "http://api.foodguide.example/shop/search.php?pid=YOUR_PID&q=&c=&f=&k=&t=&ms=&me=&ds=1&p=1";
		RestaurantListActivity results = start(RestaurantListActivity.class,
				new Intent(app, RestaurantListActivity.class).putExtra("advurl", adv));
		ListView list = list(results);
		waitFor(() -> rows(list) == 5);
		scrollToEnd(list);
		results.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) >= 8);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < rows(list); i++) {
			names.add(name(list, i));
		}
		// Eight distinct names over eight rows means the second page repeats no shop from the
		// first.
		assertEquals(8, names.size());
		assertEquals(8, rows(list));
		View recycled = row(list, 0);
		// Row 0's view is passed back as the recycled view. A shop without coordinates must clear
		// the old distance rather than keep it.
		list.getAdapter().getView(7, recycled, list); // no coordinates
		assertEquals("", ((TextView) recycled.findViewById(R.id.distance)).getText().toString());
		list.getAdapter().getView(5, recycled, list); // no card, no discount number
		// A shop with no card and no discount number hides the discount view, even on a recycled
		// row.
		assertEquals(View.GONE, recycled.findViewById(R.id.carddiscount).getVisibility());

		// After an advanced search, refresh searches by keyword. It pages like the keyword search:
		// 5 rows, then 7.
		results.findViewById(R.id.refreshButton).performClick();
		waitFor(() -> rows(list) == 5);
		scrollToEnd(list);
		results.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 7);
	}

	/**
	 * Returns an empty list when no adapter is set; the loop checks for an adapter on each pass.
	 */
	private static List<Object> adapterItems(ListView list) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		return items;
	}
}
