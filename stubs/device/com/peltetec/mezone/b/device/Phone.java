// Stand-in for the phone: runs the app on Robolectric for the README's start command
// (mvn -B test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false). It starts the server
// stand-in, opens the launcher activity that the manifest names, lets the main looper run, follows
// each screen that the app opens and writes a PNG of it to target/screens/.
package com.peltetec.mezone.b.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.peltetec.mezone.b.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A common phone's screen, so that whole screens show; the tests keep Robolectric's default.
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Phone {
	/** How many screens it follows at most, and how long it waits for the next one. */
	private static final int SCREENS = 10;
	private static final long WAIT_MS = 8000;

	@Test
	public void run() throws Exception {
		StubServer server = new StubServer(Integer.getInteger("mezone.port", 0)).start();
		System.setProperty("mezone.root", server.root());
		System.setProperty("mezone.xmpp.port", String.valueOf(server.xmpp().port()));
		System.out.println("Server stand-in at " + server.root());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		launch.setClassName(app, found.get(0).activityInfo.name);
		File dir = new File(System.getProperty("mezone.screens", "target/screens"));
		dir.mkdirs();
		Intent next = launch;
		for (int n = 1; n <= SCREENS && next != null; n++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(type, next).setup().get();
			next = null;
			for (long waited = 0; waited < WAIT_MS && next == null; waited += 100) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
				next = shadowOf(app).getNextStartedActivity();
			}
			File png = new File(dir, String.format("%02d-%s.png", n, type.getSimpleName()));
			snap(screen.getWindow().getDecorView(), png);
			System.out.println("Screen " + n + ": " + type.getSimpleName() + " -> " + png);
		}
		server.stop();
	}

	private static void snap(View root, File file) throws Exception {
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
