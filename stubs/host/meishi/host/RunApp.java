/*
 * The start: runs the app on the phone stand-in under Robolectric, as a user starts it.
 *   mvn -q test -Dtest=RunApp
 * Starts the stub API server (or uses the one -Dmeishi.server names), gives the phone a fix, an
 * address and an IMEI, starts the app through its manifest (application, then the launcher
 * activity), lets the splash hand over to the home screen, prints the home screen's visible texts
 * and saves a picture of it at target/home.png.
 */
package meishi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.meishi.R;

import meishi.stub.MeishiApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		MeishiApiServer server = System.getProperty("meishi.server") == null ? Phone.startServer() : null;
		try {
			Application app = RuntimeEnvironment.getApplication();
			Phone.setUp(app);
			Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Activity home = start(shadowOf(splash).getNextStartedActivity());
			Phone.waitFor(() -> ((TextView) ((ViewGroup) home.findViewById(R.id.scrollInfo)).getChildAt(0)).length() > 0);
			System.out.println("== " + home.getClass().getSimpleName() + " (" + app.getClass().getSimpleName() + ")");
			print(home.getWindow().getDecorView());
			View decor = home.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/home.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== picture: target/home.png");
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
