package com.syviNia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.syviNia.antiTheftCloud.MainIntentService;
import com.syviNia.communication.Enrolled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataUsageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void connectivityChange(boolean lost) {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mobileDataUsedBetweenConnectAndDisconnectIsRecordedAndSentAsAnEvent() {
		Enrolled.device(10443);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		ShadowTrafficStats.setTotalRxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(1000);
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(0);
		connectivityChange(false);

		ShadowTrafficStats.setMobileRxBytes(4000);
		ShadowTrafficStats.setMobileTxBytes(2000);
		connectivityChange(true);

		Robolectric.buildService(MainIntentService.class,
				new Intent(app, MainIntentService.class).putExtra("command", MainIntentService.DATA_USAGE_COMMAND_EVENT))
				.create().startCommand(0, 1);

		Database db = new Database(app);
		db.open();
		Cursor cursor = db.queueAll();
		boolean sent = false;
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			sent |= cursor.getString(cursor.getColumnIndex("key_event")).endsWith("|5000");
		}
		cursor.close();
		db.close();
		assertTrue(sent);
	}

	@Test
	public void aDatabaseLeftByVersion5GetsTheUsageTableOnUpgrade() {
		File file = app.getDatabasePath("escan_database");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE folder_table (_id INTEGER PRIMARY KEY, folder_path TEXT)");
		old.setVersion(5);
		old.close();

		Database db = new Database(app);
		db.open();
		assertEquals(0, db.getDataUsageCount());
		db.close();
	}
}
