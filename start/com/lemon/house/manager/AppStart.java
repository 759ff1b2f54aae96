/*
 * A single Robolectric test walks the app screen by screen: start() opens an activity, acts on it
 * if it is the guide or the login screen, pumps the main looper with idle, then opens whatever
 * activity that screen started, up to ten times. idle mixes simulated looper time with short real
 * sleeps, so that server replies handled off the main thread can post back between steps. Once no
 * further activity is started, printTexts walks the visible view tree and the decor view is drawn
 * into a bitmap.
 */
package com.lemon.house.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lemon.house.server.HotelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app as a phone does, under Robolectric, with the server stand-in running.
 * KyptApplication starts, then the launcher activity of the manifest; each screen that it opens is
 * followed (the guide is paged to its end and closed) up to the login screen. With -Dstart.user and
 * -Dstart.password (and -Dstart.housekeeping=true for the housekeeping radio) it also logs in.
 * The texts on the screen it reaches are printed, and a PNG screenshot is written to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		HotelServer server = HotelServer.shared();
		System.out.println("server stand-in: " + server.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent, so the walk starts where a phone would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		String user = System.getProperty("start.user");
		// At most ten screens; the loop ends earlier once a screen starts nothing within its five
		// seconds of idling.
		for (int step = 0; step < 10; step++) {
			if (screen instanceof com.lemon.house.manager.view.GuideActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
				// Paging to the last page first, then clicking ok, mirrors a user finishing the
				// guide.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				idle(1);
				screen.findViewById(R.id.ok).performClick();
			} else if (screen instanceof com.lemon.house.manager.view.UserLoginActivity && user != null) {
				idle(3);
				if (Boolean.getBoolean("start.housekeeping")) {
					((RadioButton) screen.findViewById(R.id.gonghuoshang)).setChecked(true);
				}
				((EditText) screen.findViewById(R.id.edit_name)).setText(user);
				((EditText) screen.findViewById(R.id.edit_pass)).setText(System.getProperty("start.password", ""));
				screen.findViewById(R.id.login).performClick();
				// Clearing user means the login is tried only once, even if the walk comes back to
				// the login screen.
				user = null;
			}
			idle(5);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			screen = open(next);
		}
		idle(3);
		System.out.println("screen: " + screen.getClass().getName());
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		File png = new File("target/start-" + screen.getClass().getSimpleName() + ".png");
		// Needs the decor view laid out with a non-zero width and height; Bitmap.createBitmap
		// throws otherwise.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static Activity open(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, so the intent must name an
		// explicit Activity class.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("opens " + cls.getSimpleName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper for the given seconds, waiting for server answers between the steps. */
	private static void idle(int seconds) throws InterruptedException {
		// Ten 100 ms steps per second of looper time, each with a 20 ms real sleep: idle(5)
		// advances 5 s of clock but waits only about 1 s of real time.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint in parentheses; a view with neither prints
			// nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() != null ? "(" + text.getHint() + ")" : "");
			if (shown.length() > 0) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
