package com.syviNia.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.CheckBox;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.VpnPermRemoveActivity;
import com.syviNia.common.VpnPermisionActivity;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Enrolled;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VpnFirewallTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences pref;

	@Before
	public void syncedFirewallPolicy() throws Exception {
		pref = Enrolled.device(10443);
		File ini = new File(commonGlobalVariables.getDirectoryPath(app) + "/eScan/eScanPolicyTask/policy-NWBlockPkgList.ini");
		ini.getParentFile().mkdirs();
		Files.write(ini.toPath(), "[firewall]\nblock=com.example.games\nallowOtherVpn=1\n".getBytes());
	}

	private String lastEvent() {
		Database db = new Database(app);
		db.open();
		Cursor cursor = db.queueAll();
		String event = cursor.moveToLast() ? cursor.getString(cursor.getColumnIndex("key_event")) : null;
		cursor.close();
		db.close();
		return event;
	}

	@Test
	public void consentStartsTheFirewallForTheListedAppsAndTheRemoveScreenStopsIt() {
		Activity consent = Robolectric.buildActivity(VpnPermisionActivity.class,
				new Intent(app, VpnPermisionActivity.class).putExtra("mainActivityCall", true)).setup().get();
		consent.findViewById(R.id.btnOkCommon).performClick();
		Intent systemConsent = shadowOf(consent).getNextStartedActivityForResult().intent;
		ShadowVpnService.setPrepareResult(null);
		shadowOf(consent).receiveResult(systemConsent, Activity.RESULT_OK, null);

		assertTrue(consent.isFinishing());
		assertEquals("com.example.games", pref.getString("firewall_applist", null));
		assertTrue(pref.getBoolean("vpnEnabled", false));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SinkholeService.class.getName(), start.getComponent().getClassName());
		assertEquals("start", start.getStringExtra("command"));
		assertTrue(lastEvent(), lastEvent().contains("Firewall Enabled"));

		Activity remove = Robolectric.buildActivity(VpnPermRemoveActivity.class).setup().get();
		remove.findViewById(R.id.btnOkCommon).performClick();
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals("stop", stop.getStringExtra("command"));
		assertEquals("android.net.vpn.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void skipWithTheDenyBoxRemembersTheRefusal() {
		Activity consent = Robolectric.buildActivity(VpnPermisionActivity.class,
				new Intent(app, VpnPermisionActivity.class).putExtra("mainActivityCall", true)).setup().get();
		((CheckBox) consent.findViewById(R.id.denyCheckbox)).setChecked(true);
		consent.findViewById(R.id.btnCloseCommon).performClick();

		assertTrue(consent.isFinishing());
		assertTrue(pref.getBoolean(VpnPermisionActivity.PERMISSION_DENY_VPN, false));
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void withoutABlockListTheFirewallDoesNotStart() {
		pref.edit().putString("firewall_applist", "UNKNOWN").commit();
		Intent start = new Intent(app, SinkholeService.class).putExtra("command", "start").putExtra("reason", "prepared");

		SinkholeService idle = Robolectric.buildService(SinkholeService.class, start).create().startCommand(0, 1).get();

		assertTrue(shadowOf(idle).isStoppedBySelf());
	}
}
