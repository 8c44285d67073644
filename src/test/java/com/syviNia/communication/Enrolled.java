package com.syviNia.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.license.EscanEncoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.ManagementServer;

import static org.robolectric.Shadows.shadowOf;

/** Test set-up: the prefs a finished enrolment leaves and a management stand-in on a copy of its data. */
public final class Enrolled {

	private Enrolled() {
	}

	/** Starts the management stand-in on a temporary copy of stubs/data/management. */
	public static ManagementServer startServer() throws IOException {
		return ManagementServer.start(0, copyOfManagementData());
	}

	/** A temporary copy of the management stand-in's data, so that what it receives stays out of the tree. */
	public static File copyOfManagementData() throws IOException {
		return copyOfManagementData(Files.createTempDirectory("management").toFile());
	}

	/** Copies stubs/data/management into the folder given. */
	public static File copyOfManagementData(File copy) throws IOException {
		Path source = new File("stubs/data/management").toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = copy.toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
		return copy;
	}

	/** The prefs that registration with the management server leaves, with the licence valid for 30 days. */
	public static SharedPreferences device(int serverPort) {
		Context context = RuntimeEnvironment.getApplication();
		// storage mounted, as the process saw it when it started
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// this test's own storage folder, fixed now: a thread of the last test that asks first would fix it to its own
		ShadowEnvironment.setExternalStoragePublicDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files"));
		WriteLogToFile.check_sd_card_mounted = true;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		long now = System.currentTimeMillis();
		pref.edit().putString("server_string", "127.0.0.1").putString("server_name", "127.0.0.1")
				.putInt("server_port", serverPort).putBoolean("is_regester_on_local_server", true)
				.putBoolean("IS_LICENSE_N_MANAGE", true)
				.putString("csfs", EscanEncoder.androidEncode(String.valueOf(now + 30L * 24 * 3600 * 1000)))
				.putString("itfs", EscanEncoder.androidEncode(String.valueOf(now - 3600 * 1000)))
				.putString("user_mobile_number", "5550100").commit();
		return pref;
	}

	/** Runs the main looper until the condition holds or the timeout passes. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** Waits until the AsyncTasks queued so far have run, then runs the main looper so that their results are in. */
	public static void waitForTasks() throws InterruptedException {
		CountDownLatch tasksDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
		if (!tasksDone.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("tasks still running");
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
