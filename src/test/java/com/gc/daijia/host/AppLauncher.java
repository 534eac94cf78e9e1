/*
 * Resolves the manifest's launcher activity for this package and starts it with Robolectric. It
 * then advances the main looper in 100 ms steps, polling after each step for an activity the app
 * asked to start. Each such activity is built in turn and becomes the one reported. After 6
 * seconds of wall time with no new start, the last activity's visible texts and any showing
 * dialog's texts are printed, and only the activity's decor view is drawn to the PNG.
 */
package com.gc.daijia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import daijiastub.StubServer;

/**
 * The start (host part, not a test): starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric as a phone would, runs the main looper past the splash while following
 * the activities the app starts, then prints the screen reached and saves it as target/screen.png.
 * Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		System.out.println("stand-in server: " + StubServer.ensureStarted());
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// resolveActivity finds this package's launcher entry. Its activityInfo.name becomes the
		// explicit component, so start can load the class by name.
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		Activity shown = start(intent);
		long quiet = System.currentTimeMillis();
		// The loop ends only after 6000 ms with no new activity. Each start resets quiet, so a
		// splash that forwards late is still followed.
		while (System.currentTimeMillis() - quiet < 6000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives the app's background threads time to post results before the
			// next looper step.
			Thread.sleep(50);
			Intent next = shadowOf(app).getNextStartedActivity();
			// Intents without a component, such as an implicit home intent, are skipped, since
			// start needs a class name.
			if (next != null && next.getComponent() != null) {
				shown = start(next);
				quiet = System.currentTimeMillis();
			}
		}
		System.out.println("Activity shown: " + shown.getClass().getName());
		View decor = shown.getWindow().getDecorView();
		printTexts(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on top:");
			printTexts(dialog.getWindow().getDecorView());
		}
		// The bitmap takes the decor view's laid-out size. A dialog on top is printed but is not
		// part of the drawn image.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private Activity start(Intent intent) throws ClassNotFoundException {
		System.out.println("started: " + intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, as a launched activity would
		// go through.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	private void printTexts(View view) {
		// Hidden views are skipped along with their children, so only visible text is printed;
		// empty TextViews are left out too.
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
