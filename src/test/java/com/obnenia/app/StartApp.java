/*
 * Runs as a one-off Robolectric test. It prints the CloudStandIn host, resolves the launcher
 * activity from the manifest and starts it. It then prints every visible non-empty text and saves
 * a drawing of the window. NATIVE graphics mode makes Robolectric draw real pixels, so the saved
 * picture shows the screen.
 */
package com.obnenia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of mvn test): the cloud stand-in comes up, the app is pointed at it, the
 * manifest's launcher activity opens, its texts are printed and its picture is written to
 * target/start.png.
 *
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("cloud stand-in on " + StandIn.host());
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first launcher match; with none, get(0) throws.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup drives the activity through create, start and resume and makes it visible, so the
		// decor view is laid out with a size to draw.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("first screen: " + launcher.getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Invisible or gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
