/*
 * Exercises the two worker threads. ImagesThread downloads images into Constant.DIR under the hash
 * code of each URL and messages a handler. MeishiThread fetches a reply, falls back to a copy
 * saved earlier and sends nothing once isCancel is set. A handler on the main looper records
 * copies of the messages, and run() starts a thread, waits for it, then idles the looper so posted
 * messages arrive before any assertion.
 */
package com.valrato.meishi.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrato.meishi.AppTestCase;
import com.valrato.meishi.Constant;
import com.valrato.meishi.R;
import com.valrato.meishi.RecentDiscountActivity;
import com.valrato.meishi.RestaurantListActivity;
import com.valrato.meishi.bean.RestaurantListBean;
import com.valrato.meishi.util.ImageLoader;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThreadsTest extends AppTestCase {
	private static final String IMAGES = "http://img.meishi.example/images/";
	private final List<Message> received = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each message is copied, since the original is recycled once handleMessage returns.
			received.add(Message.obtain(msg));
		}
	};

	/**
	 * Order matters here: without the join the thread might not have posted yet, and without the
	 * idle its messages would stay queued.
	 */
	private void run(Thread thread) throws InterruptedException {
		received.clear();
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void j20_imagesAreDownloadedOnceIntoTheCacheFolderAndShownInTheList() throws Exception {
		String image = IMAGES + "1002a.png";
		// Cache files are named by the URL's hashCode. The file is deleted first so the list has
		// to download it again.
		File file = new File(Constant.DIR + image.hashCode());
		file.delete();
		RestaurantListActivity results = start(RestaurantListActivity.class,
				new Intent(app, RestaurantListActivity.class).putExtra("keyword", "鱼丸"));
		ListView list = (ListView) results.findViewById(R.id.listView);
		waitFor(() -> rows(list) == 1
				&& ((ImageView) row(list, 0).findViewById(R.id.imghome)).getDrawable() instanceof BitmapDrawable);
		assertTrue(file.isFile());
		// The cached image decodes to a bitmap 32 pixels wide.
		assertEquals(32, ImageLoader.getInstance().loadBitmapByUrl(image).getWidth());

		// list mode tells of fetched images only; single mode of any image it has
		String missing = IMAGES + "none.png";
		run(new ImagesThread(handler, new String[] { image, missing }, 7));
		// The image is already cached and the other one is missing, so list mode fetches nothing
		// and sends no message.
		assertEquals(0, received.size());
		run(new ImagesThread(handler, image, 7));
		assertEquals(7, received.get(0).what);
		run(new ImagesThread(handler, missing, 7));
		assertEquals(0, received.size());
		// A failed download leaves no file behind.
		assertTrue(!new File(Constant.DIR + missing.hashCode()).exists());
		file.delete();
		run(new ImagesThread(handler, new String[] { missing, image }, 7));
		// With the cache file gone, list mode downloads that image and sends exactly one message,
		// while the missing image adds none.
		assertEquals(1, received.size());
	}

	@Test
	public void j21_responseSavedEarlierIsShownWhenTheServerIsDown() {
		RecentDiscountActivity online = start(RecentDiscountActivity.class);
		waitFor(() -> rows((ListView) online.findViewById(R.id.listView)) == 5);
		// With the server stopped, the second screen fills its five rows from the reply saved by
		// the first.
		server.stop();
		RecentDiscountActivity offline = start(RecentDiscountActivity.class);
		waitFor(() -> rows((ListView) offline.findViewById(R.id.listView)) == 5);
	}

	@Test
	public void j21_failedRequestWithNothingSavedGivesNull() throws Exception {
		server.stop();
		run(new MeishiThread(RestaurantListBean.class, "http://api.example/shop/search.php?p=99", handler, 3));
		// Nothing was ever saved for this URL, so the handler receives the given what, 3, with a
		// null obj.
		assertEquals(3, received.get(0).what);
		assertNull(received.get(0).obj);
	}

	@Test
	public void cancelledThreadSendsNothing() throws Exception {
		MeishiThread thread = new MeishiThread(RestaurantListBean.class, "http://api.example/shop/search.php?p=1", handler, 1);
		// isCancel is set before the thread starts, so no message is sent.
		thread.isCancel = true;
		run(thread);
		assertEquals(0, received.size());
	}
}
