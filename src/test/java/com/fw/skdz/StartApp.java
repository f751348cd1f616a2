/*
 * Boots the app's launcher activity under Robolectric against a local SOAP server, then reports
 * what the screen shows, both as text and as a PNG. start() resolves the launcher from the package
 * manager, builds it through setup() and idles the main looper so that posted work runs. It then
 * walks the decor view with printTexts and draws the view onto a bitmap. The server is stopped in
 * finally whichever step fails.
 */
package com.fw.skdz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import tracker.server.SoapServer;

/**
 * The app's start here: boots the manifest's Application and launcher activity under
 * Robolectric, with the stand-in SOAP server on localhost, prints the texts the screen shows
 * and writes a PNG of it to target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SoapServer server = SoapServer.start(0);
		// The address is published before the launcher is built, so it is in place when the
		// activity starts.
		System.setProperty("soap.url", server.getUrl());
		System.out.println("SOAP stand-in: " + server.getUrl());
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The launcher class is looked up by name and narrowed with asSubclass, which throws
			// if it is not an Activity.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// Runs what the activity posted while being created, so the texts printed below
			// include its results.
			ShadowLooper.idleMainLooper();
			View root = activity.getWindow().getDecorView();
			System.out.println("Screen " + launcher.getSimpleName() + ":");
			printTexts(root);
			// A view that has not been laid out measures 0 × 0, and createBitmap rejects a zero
			// size, so each side is raised to at least 1 pixel.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory; try-with-resources closes the stream
			// even if compress throws.
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/screen.png");
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// A hidden container hides its children too, so the whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out of the listing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
