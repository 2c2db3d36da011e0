/*
 * Covers the recent-discount list, with paging at the end of a scroll, refresh and row taps. It
 * also covers the article web view and its two error toasts. The card-shop screen is tested with
 * its gallery, filter popup and refresh, and again against stub data cut short before its discount
 * section.
 */
package com.valrato.meishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import meishi.stub.MeishiApiServer;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DiscountTest extends AppTestCase {

	@Test
	public void j16_recentDiscountsPageOnScrollRefreshAndOpenTheArticle() {
		RecentDiscountActivity recent = start(RecentDiscountActivity.class);
		assertEquals("近期优惠", text(recent, R.id.title));
		ListView list = (ListView) recent.findViewById(R.id.listView);
		waitFor(() -> rows(list) == 5);
		assertEquals("聚春园佛跳墙冬季特惠", name(list, 0));
		assertEquals("2026-12-10", ((TextView) row(list, 0).findViewById(R.id.time)).getText().toString());

		scrollToEnd(list);
		// Moving the selection does not report a scroll state, so the test calls the screen's
		// listener with IDLE itself. At the end of the list this loads the next page, taking 5
		// rows to 6.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 6);
		assertEquals("聚春园年夜饭预订", name(list, 5));
		scrollToEnd(list);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// After the last page, another stop at the end shows no progress dialog, so no further
		// request is made.
		assertFalse(recent.mProgress.isShowing());

		// Refresh drops the extra page and lists the first 5 rows again.
		recent.findViewById(R.id.refrestImageview).performClick();
		waitFor(() -> rows(list) == 5);
		row(list, 2).performClick();
		assertEquals("2003", started(recent, ArticleDetailActivityWebView.class).getStringExtra("did"));
	}

	@Test
	public void j17_articleShowsTitleDateAndBody() {
		ArticleDetailActivityWebView article = start(ArticleDetailActivityWebView.class,
				new Intent(app, ArticleDetailActivityWebView.class).putExtra("did", "2001"));
		waitFor(() -> "聚春园佛跳墙冬季特惠".equals(text(article, R.id.title)));
		assertEquals("2026-12-10", text(article, R.id.pubTime));
		String body = shadowOf((WebView) article.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.startsWith("<p>冬季特惠：佛跳墙八五折。</p><img width=300 src="));
		article.findViewById(R.id.backButton).performClick();
		assertTrue(article.isFinishing());
	}

	@Test
	public void j17_missingDidAndServerDownShowErrorToasts() {
		// With no "did" extra the article screen toasts that the discount does not exist. With the
		// server stopped it toasts the network error.
		start(ArticleDetailActivityWebView.class);
		waitFor(() -> "该优惠不存在".equals(lastToast()));
		server.stop();
		start(ArticleDetailActivityWebView.class, new Intent(app, ArticleDetailActivityWebView.class).putExtra("did", "2002"));
		waitFor(() -> "网络异常，请检查网络设置".equals(lastToast()));
	}

	@Test
	public void j18_cardGalleryIntroFollowsTheSelectionOverTheCardShopList() {
		locate();
		TonchiCardActivity card = start(TonchiCardActivity.class);
		assertEquals("通吃卡联盟", text(card, R.id.title));
		ListView list = (ListView) card.findViewById(R.id.listView);
		waitFor(() -> rows(list) == 5);
		// The header row holds the gallery, so shop rows start at position 1, and 5 rows means the
		// header plus 4 shops.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("聚春园", name(list, 1));

		Gallery gallery = (Gallery) list.findViewById(R.id.Gallery01);
		assertEquals(3, gallery.getAdapter().getCount());
		gallery.setSelection(1);
		// The short intro follows the gallery's selection only after the looper runs the selection
		// callback.
		idleFor(10);
		assertEquals("午市套餐九折。", ((TextView) list.findViewById(R.id.shortIntro)).getText().toString());
		gallery.performItemClick(gallery.getSelectedView(), 2, 0);
		// The item clicked at position 2 opens article 2004.
		assertEquals("2004", started(card, ArticleDetailActivityWebView.class).getStringExtra("did"));

		card.findViewById(R.id.caixitv).performClick();
		ListView[] lists = popupLists();
		row(lists[0], 0);
		row(lists[0], 1).performClick();
		row(lists[1], 0).performClick();
		waitFor(() -> rows(list) == 3);
		card.findViewById(R.id.refreshButton).performClick();
		// Refresh keeps the chosen filter, so 3 rows come back and the progress dialog closes.
		waitFor(() -> rows(list) == 3 && !card.mProgress.isShowing());
		emptyThenRefilled(card, list, 0, 3);
	}

	@Test
	public void j18_withoutCardDiscountsTheCardShopsStillList() throws Exception {
		// Keeps the stub data only up to "[discount]". The server is restarted on a free port, and
		// the property is set so WebResourceUtils.open sends every request there.
		String data = Files.readString(Paths.get("stubs/server/meishi-data.txt"));
		Path noDiscounts = Files.createTempFile("meishi", ".txt");
		Files.writeString(noDiscounts, data.substring(0, data.indexOf("[discount]")));
		server.stop();
		server = MeishiApiServer.start(0, noDiscounts);
		System.setProperty("meishi.server", server.url());
		ListView list = (ListView) start(TonchiCardActivity.class).findViewById(R.id.listView);
		waitFor(() -> rows(list) == 5);
	}
}
