package com.syviNia.adp.work;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AntiTheftServer;
import standin.MailServer;
import standin.ManagementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: opens the app as a tap on its launcher icon does, prints what the screen shows and
 * writes target/start.png and ends, with the stand-ins of the servers running while it draws: the management
 * server on ports 8080 and 10443, the anti-theft server on port 80 and the mail server on port 2525. Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (not a test of the suite: surefire's default includes don't name it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		File data = com.syviNia.communication.Enrolled.copyOfManagementData();
		ManagementServer management = ManagementServer.start(8080, data);
		ManagementServer downloads = ManagementServer.start(10443, data);
		AntiTheftServer antiTheft = AntiTheftServer.start(80, new File("stubs/data/antitheft"));
		MailServer mail = MailServer.start(2525);
		System.setProperty("security.smtp.host", "127.0.0.1");
		System.setProperty("security.smtp.port", "2525");
		System.setProperty("security.gcm.server", "http://127.0.0.1:8080");
		try {
			show();
		} finally {
			management.stop();
			downloads.stop();
			antiTheft.stop();
			mail.stop();
		}
	}

	private void show() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
		String name = found.get(0).activityInfo.name;
		launcher.setClassName(context, name);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
				.setup().get();
		System.out.println("== " + name);
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to " + png.getAbsolutePath());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
