package com.syviNia.antivirus;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.syviNia.login.InitializingThread;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up, not a test: the state a finished first run and enrolment leave (the app's own
 * first-run setup, InitializingThread, then the prefs the enrolment writes), and small waits.
 */
final class Enrolled {

	static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	private Enrolled() {
	}

	static void finish(Context context, int serverPort) {
		// The alert sound of a found threat plays through Robolectric's media player.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		// As License runs it after the EULA (its handler only drives the progress dialog).
		InitializingThread setup = new InitializingThread(context, new Handler(Looper.getMainLooper()), false);
		setup.execute();
		waitFor(() -> setup.getStatus() == AsyncTask.Status.FINISHED);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("server_name", "127.0.0.1");
		editor.putInt("server_port", serverPort);
		editor.putString("user_mobile_number", "5550100");
		editor.putBoolean("IS_LICENSE_N_MANAGE", true);
		editor.commit();
	}

	static void wifi(Context context, boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("US-ASCII"));
		}
		return file;
	}

	/** Runs the main looper and background tasks until the condition holds (at most 20 s). */
	static void waitFor(BooleanSupplier condition) {
		try {
			if (!com.syviNia.communication.Enrolled.waitFor(condition, 20000)) {
				throw new AssertionError("timed out");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
