/*
 * Drives the restaurant detail screen and the full-size image viewer against the stub server. The
 * detail tests start the screen with a "rid" extra and wait for the asynchronously loaded title
 * before asserting anything else. The image test pre-fetches files so the viewer finds them on
 * disk, then pages with buttons and swipes.
 */
package com.valrato.meishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrato.meishi.util.ImageLoader;
import com.valrato.meishi.util.WebResourceUtils;

import org.junit.Test;

public class DetailTest extends AppTestCase {
	/**
	 * This is the base of the stub's image URLs, used to build the expected "imageUrls" extra.
	 */
	private static final String IMAGES = "http://img.meishi.example/images/";

	private RestaurantDetailActivity detail(String rid) {
		return start(RestaurantDetailActivity.class, new Intent(app, RestaurantDetailActivity.class).putExtra("rid", rid));
	}

	@Test
	public void j14_detailShowsEveryFieldTheCardAndTheDistance() {
		// Gets a fix first, so the screen has a position to measure the "约215米" distance from.
		locate();
		RestaurantDetailActivity d = detail("1001");
		waitFor(() -> "聚春园".equals(text(d, R.id.title)));
		assertEquals("持通吃卡享8.5折", text(d, R.id.tongchicard));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tongchicardPanel).getVisibility());
		assertEquals("菜系：福州菜", text(d, R.id.cuisineTxtView));
		assertEquals("招牌菜：佛跳墙", text(d, R.id.typeTxtView));
		assertEquals("人均消费：120-200元", text(d, R.id.spendTxtView));
		assertEquals("营业时间：10:00-22:00", text(d, R.id.timeTxtView));
		assertEquals("电话：059187502328,059187502329", text(d, R.id.phoneTxtView));
		assertEquals("地址：福州市鼓楼区东街2号", text(d, R.id.adrTxtView));
		assertEquals("百年老店，以佛跳墙闻名。", text(d, R.id.descTxtView));
		assertEquals("约215米", text(d, R.id.distTextView));
		assertEquals(2, ((GridView) d.findViewById(R.id.tag_grid)).getAdapter().getCount());
		assertEquals(3, ((Gallery) d.findViewById(R.id.Gallery01)).getAdapter().getCount());

		ListView discounts = (ListView) d.findViewById(R.id.listView);
		waitFor(() -> rows(discounts) == 2);
		assertEquals(View.VISIBLE, d.findViewById(R.id.nearDiscountPanel).getVisibility());
		row(discounts, 1).performClick();
		// Tapping the second nearby-discount row opens its article by the discount's id.
		assertEquals("2006", started(d, ArticleDetailActivityWebView.class).getStringExtra("did"));

		// Three seconds of main-looper time bring up the detail screen's help picture, which is
		// type 2.
		idleFor(3000);
		assertEquals(2, started(d, SketchActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void j14_callMapGalleryAndCompass() {
		locate();
		RestaurantDetailActivity d = detail("1001");
		waitFor(() -> "聚春园".equals(text(d, R.id.title)));

		d.findViewById(R.id.callrestaurant).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:059187502328", dial.getDataString());

		// With activity checking on, Robolectric fails any start that no installed activity
		// resolves. The map button then falls back to its toast.
		shadowOf(app).checkActivities(true); // a phone without the maps app
		d.findViewById(R.id.opengooglemap).performClick();
		assertEquals("该定位功能需要安装google map才能使用。", lastToast());

		Gallery gallery = (Gallery) d.findViewById(R.id.Gallery01);
		// The item click at position 1 is passed on as "imagePos" 1, and the shop's three image
		// URLs are joined with '|'.
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		Intent images = started(d, ImageActivity.class);
		assertEquals(1, images.getIntExtra("imagePos", -1));
		assertEquals(IMAGES + "1001a.png|" + IMAGES + "1001b.png|" + IMAGES + "1001c.png", images.getStringExtra("imageUrls"));

		View compass = d.findViewById(R.id.imgmap);
		// The compass stays hidden until it is tapped, and it is shown only for a shop that has
		// coordinates. Shop 1008 has none, so it stays invisible.
		assertEquals(View.INVISIBLE, compass.getVisibility());
		compass.performClick();
		assertEquals(View.VISIBLE, compass.getVisibility());

		RestaurantDetailActivity unplaced = detail("1008"); // a shop without coordinates
		waitFor(() -> "鹭岛海鲜".equals(text(unplaced, R.id.title)));
		unplaced.findViewById(R.id.imgmap).performClick();
		assertEquals(View.INVISIBLE, unplaced.findViewById(R.id.imgmap).getVisibility());
	}

	@Test
	public void j14_shopWithoutCardHidesThePanelAndAnUnknownShopSaysSo() {
		// No fix is taken in this test, so the distance field stays empty.
		RestaurantDetailActivity d = detail("1002");
		waitFor(() -> "永和鱼丸".equals(text(d, R.id.title)));
		assertEquals(View.GONE, d.findViewById(R.id.tongchicardPanel).getVisibility());
		assertEquals("", text(d, R.id.distTextView));
		waitFor(() -> d.findViewById(R.id.nearDiscountPanel).getVisibility() == View.VISIBLE);

		// The stub knows no shop 9999, so the screen answers with the not-found toast.
		detail("9999");
		waitFor(() -> "没有找到该餐厅".equals(lastToast()));
	}

	private static Bitmap shown(ImageActivity viewer) {
		return ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	/**
	 * Sends a down, move and up at y=200 over 20 ms. A fromX greater than toX is a leftward swipe:
	 * 300 to 100 goes to the next image, and 100 to 300 goes back.
	 */
	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void j15_buttonsAndSwipesPageThroughImagesAndAMissingOneShowsNoPic() {
		String a = IMAGES + "1002a.png", b = IMAGES + "1003a.png", missing = IMAGES + "none.png";
		// Images a and b are saved under Constant.DIR first, so ImageLoader reads them from disk.
		// The missing URL is never fetched, so it ends on the no_pic background.
		WebResourceUtils.downloadObj(a);
		WebResourceUtils.downloadObj(b);
		ImageActivity viewer = start(ImageActivity.class,
				new Intent(app, ImageActivity.class).putExtra("imageUrls", a + "|" + b + "|" + missing));
		ImageLoader images = ImageLoader.getInstance();
		// assertSame checks that the viewer shows the very bitmap the loader hands out for that
		// URL.
		assertSame(images.loadBitmapByUrl(a), shown(viewer));

		viewer.findViewById(R.id.right).performClick();
		assertSame(images.loadBitmapByUrl(b), shown(viewer));
		fling(viewer.findViewById(R.id.imageView), 300, 100);
		assertEquals(R.drawable.no_pic,
				shadowOf(viewer.findViewById(R.id.imageView).getBackground()).getCreatedFromResId());
		// Pressing right on the last image only toasts.
		viewer.findViewById(R.id.right).performClick();
		assertEquals("最后一张图片", lastToast());

		viewer.findViewById(R.id.left).performClick();
		assertSame(images.loadBitmapByUrl(b), shown(viewer));
		fling(viewer.findViewById(R.id.imageView), 100, 300);
		assertSame(images.loadBitmapByUrl(a), shown(viewer));
		// Pressing left on the first image keeps it shown.
		viewer.findViewById(R.id.left).performClick();
		assertSame(images.loadBitmapByUrl(a), shown(viewer));
		assertTrue(shown(viewer).getWidth() > 0);
	}
}
