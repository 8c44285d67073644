package com.syviNia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.syviNia.backup.StandIns;
import com.syviNia.common.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceWatchTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences pref;

	@Before
	public void enrolled() {
		pref = Enrolled.device(10443);
	}

	private List<String> eventNames() {
		List<String> names = new ArrayList<String>();
		Database db = new Database(app);
		db.open();
		Cursor cursor = db.queueAll();
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex("key_event")).split(";")[5]);
		}
		cursor.close();
		db.close();
		return names;
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gpsAndBluetoothChangesBecomeEventsAndForbiddenBluetoothIsSwitchedOff() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps");
		broadcast(new Intent("android.location.PROVIDERS_CHANGED"));
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertEquals("[GPS Enabled, Bluetooth Enabled]", eventNames().toString());

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		pref.edit().putBoolean("is_bluetooth_restricted", false).commit();
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertFalse(adapter.isEnabled());
	}

	@Test
	public void wifiSwitchedOnWhereItIsForbiddenIsSwitchedOffAgain() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		pref.edit().putBoolean("is_wifi_restricted", false).commit();

		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));

		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void theScreenStateIsWatched() {
		Robolectric.buildService(MonitorDeviceLock.class).create().startCommand(0, 1);

		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(pref.getBoolean(MonitorDeviceLock.ScreenStateReceiver.IS_SCREEN_ON, true));
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(pref.getBoolean(MonitorDeviceLock.ScreenStateReceiver.IS_SCREEN_ON, false));
	}

	@Test
	public void theSentSmsObserverKeepsTheNewestSentMessageOnly() {
		StandIns.phoneData();
		SentSMSObserver observer = new SentSMSObserver(new Handler(Looper.getMainLooper()), app);

		StandIns.sms(app, 2, "5550123", "older", 1000);
		Uri hello = StandIns.sms(app, 2, "5550123", "hello", 2000);
		observer.onChange(false);
		app.getContentResolver().delete(hello, null, null);
		observer.onChange(false);
		StandIns.sms(app, 1, "5550123", "received", 3000);
		observer.onChange(false);

		assertEquals(hello.getLastPathSegment(), pref.getString("last_sms_send", null));
		assertEquals(2000L, pref.getLong("last_sms_send_date", 0));
	}
}
