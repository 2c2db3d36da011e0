/*
 * Exercises the food-map tab host. The advanced-search tab builds a result URL from the keyword,
 * the price range, the card box and selections made in MultiSelectDialog. The hot-search tab lists
 * search words by category. The back button steps out of that list, and then out of the host.
 */
package com.valrato.meishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.meishi.dialog.MultiSelectDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class FoodMapTest extends AppTestCase {

	/**
	 * Switches the tab host and returns the activity now running in that tab.
	 */
	private static Activity tab(MeishiMapMainActivity map, int index) {
		map.getTabHost().setCurrentTab(index);
		return map.getCurrentActivity();
	}

	/** Taps the group at the given row of the laid-out dialog's left list and ticks the given rows of its items. */
	private static void pick(MultiSelectDialog dialog, int parent, int... children) {
		ListView left = (ListView) dialog.findViewById(R.id.listView1);
		ListView right = (ListView) dialog.findViewById(R.id.listView2);
		// The short idles let the left list lay out, so getChildAt returns a row, and let a group
		// click fill the right list before its rows are ticked.
		idleFor(10);
		left.getChildAt(parent).performClick();
		idleFor(10);
		for (int child : children) {
			right.setItemChecked(child, true);
		}
	}

	@Test
	public void j12_advancedSearchBuildsTheUrlTheResultListUses() {
		MeishiMapMainActivity map = start(MeishiMapMainActivity.class);
		MeishiMapAdvSearchActivity adv = (MeishiMapAdvSearchActivity) tab(map, 0);
		// Waits until the stub has recorded a request with Do 2 and PageId 3.
		waitFor(() -> pageHits("2").contains("3"));
		((EditText) adv.findViewById(R.id.editTextkeyword)).setText("川菜&火锅");
		((EditText) adv.findViewById(R.id.editTextspendown)).setText("40");
		((EditText) adv.findViewById(R.id.editTextspendup)).setText("60");
		((CheckBox) adv.findViewById(R.id.checkBoxcard)).setChecked(true);

		View cuisine = adv.findViewById(R.id.cuisineButton);
		idleFor(10);
		// Keeps clicking until a MultiSelectDialog is the latest dialog, since an early click may
		// show none.
		waitFor(() -> {
			cuisine.performClick();
			return ShadowDialog.getLatestDialog() instanceof MultiSelectDialog;
		});
		MultiSelectDialog dialog = (MultiSelectDialog) ShadowDialog.getLatestDialog();
		// Group 3 has no items, so nothing is ticked before the real pick.
		pick(dialog, 3); // a group without items
		pick(dialog, 1, 1);
		((ListView) dialog.findViewById(R.id.listView1)).invalidateViews();
		idleFor(10);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("川味小炒", ((TextView) cuisine).getText().toString());

		adv.findViewById(R.id.btnOk).performClick();
		String url = started(adv, RestaurantListActivity.class).getStringExtra("advurl");
		// The keyword is sent UTF-8 percent-encoded, with '&' as %26 so it stays one value. The
		// cuisine pick gives f=t&k=22, the price fields give ms and me, and the ticked card box
		// gives ds=1.
		assertTrue(url, url.contains("q=%E5%B7%9D%E8%8F%9C%26%E7%81%AB%E9%94%85&c=0591&f=t&k=22&t=&ms=40&me=60&ds=1&p=1"));
		RestaurantListActivity results = start(RestaurantListActivity.class,
				new Intent(app, RestaurantListActivity.class).putExtra("advurl", url));
		ListView list = (ListView) results.findViewById(R.id.listView);
		// Passing that URL as "advurl" makes the result screen list the single matching shop.
		waitFor(() -> rows(list) == 1);
	}

	@Test
	public void j12_tagDialogSelectionAndItsCancel() {
		MeishiMapMainActivity map = start(MeishiMapMainActivity.class);
		MeishiMapAdvSearchActivity adv = (MeishiMapAdvSearchActivity) tab(map, 0);
		View tag = adv.findViewById(R.id.tagButton);
		waitFor(() -> {
			tag.performClick();
			return ShadowDialog.getLatestDialog() instanceof MultiSelectDialog;
		});
		MultiSelectDialog dialog = (MultiSelectDialog) ShadowDialog.getLatestDialog();
		pick(dialog, 0, 0, 1);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("包厢、停车场", ((TextView) tag).getText().toString());

		// Ticking another item and then pressing cancel leaves the label as it was. The built URL
		// then carries the two tag ids after f=g, with k empty.
		tag.performClick();
		pick(dialog, 1, 1);
		dialog.findViewById(R.id.cancel).performClick();
		assertEquals("包厢、停车场", ((TextView) tag).getText().toString());
		adv.findViewById(R.id.btnOk).performClick();
		assertTrue(started(adv, RestaurantListActivity.class).getStringExtra("advurl").contains("&f=g&k=&t=11,12&"));
	}

	@Test
	public void j12_hotSearchOpensTheResultsForAWordAndBackReturnsThenCloses() {
		MeishiMapMainActivity map = start(MeishiMapMainActivity.class);
		MeishiMapHotSearchActivity hot = (MeishiMapHotSearchActivity) tab(map, 1);
		ListView list = (ListView) hot.findViewById(R.id.listView);
		hot.findViewById(R.id.buttonCuisine).performClick();
		// A category button hides the category panel and shows its word list, which has 2 rows for
		// cuisine.
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list) == 2);
		assertEquals(View.GONE, hot.findViewById(R.id.catgPanel).getVisibility());
		assertEquals("川菜", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
		row(list, 0).performClick();
		assertEquals("川菜", started(hot, RestaurantListActivity.class).getStringExtra("keyword"));

		// The first back press returns from the word list to the categories. After the word list
		// is opened again, one press returns to the categories and the next closes the host.
		map.findViewById(R.id.backButton).performClick();
		assertEquals(View.VISIBLE, hot.findViewById(R.id.catgPanel).getVisibility());
		hot.findViewById(R.id.buttonWord).performClick();
		assertEquals(3, rows(list));
		map.findViewById(R.id.backButton).performClick();
		map.findViewById(R.id.backButton).performClick();
		assertTrue(map.isFinishing());
	}
}
