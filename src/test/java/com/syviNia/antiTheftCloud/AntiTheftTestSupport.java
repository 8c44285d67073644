package com.syviNia.antiTheftCloud;


import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.syviNia.common.Database;
import com.syviNia.license.EscanEncoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AntiTheftServer;

/** What the anti-theft tests share: the enrolled state, the queued events, the stand-in. */
public final class AntiTheftTestSupport {

	public static final String SECRET_CODE = "1234";
	public static final String MOBILE = "5550100";

	private AntiTheftTestSupport() {
	}

	/** The prefs that a finished enrolment leaves (secret code, first-run time, mobile number, anti-theft on). */
	public static void enrolled(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("cn_dsa", EscanEncoder.androidEncode(SECRET_CODE))
				.putString("itfs", EscanEncoder.androidEncode(String.valueOf(System.currentTimeMillis() - 86400000L)))
				.putString("user_mobile_number", MOBILE)
				.putString("registration_id", "reg-1")
				.putBoolean("block_state", true).commit();
	}

	/** The names (sixth field) of the events queued in event_table. */
	public static List<String> events(Context context) {
		List<String> names = new ArrayList<String>();
		Database db = new Database(context);
		db.open();
		Cursor cursor = db.getEvent();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex("key_event")).split(";")[5]);
		}
		cursor.close();
		db.close();
		return names;
	}

	/** The anti-theft stand-in on port 80 serving a copy of stubs/data/antitheft and its domain list. */
	public static AntiTheftServer startServer() throws IOException {
		return startServer(null);
	}

	/** The same, answering the poll with pollAnswer (syncId{fstatus{minutes{0) when it is given. */
	public static AntiTheftServer startServer(String pollAnswer) throws IOException {
		// the stand-in's answers name the domain list as ../url-categories.txt
		File root = Files.createTempDirectory("standin").toFile();
		Files.copy(new File("stubs/data/url-categories.txt").toPath(), new File(root, "url-categories.txt").toPath());
		File dir = new File(root, "antitheft");
		dir.mkdir();
		for (File file : new File("stubs/data/antitheft").listFiles()) {
			Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
		}
		if (pollAnswer != null) {
			Files.writeString(new File(dir, AntiTheftServer.ANSWERS_FILE).toPath(), "\npoll=" + pollAnswer + "\n",
					java.nio.file.StandardOpenOption.APPEND);
		}
		// port 80 is shared with other runs on this machine: wait for it to be free
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				return AntiTheftServer.start(80, dir);
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException interrupted) {
					throw new IOException(interrupted);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (real threads talk to the stand-ins), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		if (!com.syviNia.communication.Enrolled.waitFor(condition, 10000)) {
			throw new AssertionError("timed out");
		}
	}
}
