package com.syviNia.communication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.syviNia.common.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void enrolled() {
		Enrolled.device(10443);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
	}

	private List<String> events(String name) {
		List<String> found = new ArrayList<String>();
		Database db = new Database(app);
		db.open();
		Cursor cursor = db.queueAll();
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			String event = cursor.getString(cursor.getColumnIndex("key_event"));
			if (event.contains(";" + name + ";")) {
				found.add(event);
			}
		}
		cursor.close();
		db.close();
		return found;
	}

	@Test
	public void hardwareSoftwareAndBatteryEventsCarryTheDevicesValues() {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));

		new HardwareInformation(app).getHardwareInfo();
		new SoftwareInformation(app).getSoftwareInfo();
		new Battery_N_WIfi(app).eventBatteryWifiInfo();

		List<String> hardware = events("Hardware Information");
		assertTrue(hardware.toString(), hardware.size() == 1 && hardware.get(0).contains("356938035643809"));
		boolean listed = false;
		for (String software : events("Software Information")) {
			listed |= software.contains("|" + app.getPackageName() + "|1.0|");
		}
		assertTrue(events("Software Information").toString(), listed);
		String battery = PreferenceManager.getDefaultSharedPreferences(app).getString("wifi_battery_status", "");
		assertTrue(battery, battery.startsWith("57|"));
	}
}
