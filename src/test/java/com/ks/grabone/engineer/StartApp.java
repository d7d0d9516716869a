/*
 * Boots the app once under Robolectric against a local server and follows each started activity
 * until one starts nothing, then reports that final screen. The server's address is set as the
 * HTTP proxy through system properties so the app's requests reach it. The media provider and
 * mounted external storage are set up before the launcher activity is built. The last activity's
 * visible texts are printed depth-first, and its decor view is drawn into a PNG.
 */
package com.ks.grabone.engineer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.grabone.engineer.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stub.media.StubMediaProvider;
import stub.server.StubServer;

/**
 * The app's start (README): under Robolectric, with the stand-in server, launches the launcher
 * activity as a phone would, follows what it opens, prints the screen that ends up in front with
 * its texts and writes it to target/screens/. Not one of the tests: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port and seed file come from the port and seed system properties, defaulting to 0
		// and stubs/seed.json.
		StubServer server = StubServer.start(Integer.getInteger("port", 0), System.getProperty("seed", "stubs/seed.json"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.out.println("stand-in server on 127.0.0.1:" + server.port());
		Robolectric.setupContentProvider(StubMediaProvider.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		Intent next;
		// Each started intent names its target class, which is loaded and built with that same
		// intent. The looper is idled so posted work runs before the next start is read.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("on screen: " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The decor view's laid-out width and height size the bitmap it is drawn into.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to " + file.getPath());
		server.stop();
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, so texts inside gone or invisible containers
		// are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
