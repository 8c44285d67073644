package com.syviNia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syviNia.additional.WifiRestictionEnableDisable;
import com.syviNia.adp.work.R;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.EscanEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class WifiRestrictionTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences pref;
	private WifiManager wifi;
	private ManagementServer server;

	@Before
	public void restrictedToTheOfficeNetworkByTheSyncedPolicy() throws Exception {
		File data = Enrolled.copyOfManagementData();
		Path policy = new File(data, "MDM_Policy/Default_Policy").toPath();
		Files.writeString(policy.resolve("policy.txt"), "SET_WIFI-1\nSET_LOCK_ON_WIFI-1\nSET_ALARM_ON_WIFI-1\n"
				+ "SET_RESTRICTION_ON_WIFI-1\nSET_USB-1\nCHANGE_PASSWORD-" + EscanEncoder.androidEncode("2468") + "\n");
		Files.writeString(policy.resolve("policy-WiFiAlarm_Lock.txt"), "Office\n");
		Files.writeString(policy.resolve("policy-WiFiRestriction.txt"), "Office\n");
		server = ManagementServer.start(0, data);
		pref = Enrolled.device(server.port());
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, DeviceAdminEscanReceiver.class));
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		for (String ssid : new String[] { "Office", "Cafe" }) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			config.BSSID = "00:11:22:33:44:55";
			wifi.addNetwork(config);
		}
		joined("Office");
		Intent sync = new Intent(app, PolicyFormatDownloader.class).putExtra("is_call_from_alarm", true);
		Robolectric.buildService(PolicyFormatDownloader.class, sync).create().startCommand(0, 1);
		assertTrue(Enrolled.waitFor(() -> pref.contains("wifi_restriction_ssid"), 60000));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		pref.edit().putBoolean(Wifibroadcast.IsSecondTimeCallBroadcast, false).commit();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> configured() {
		List<String> names = new ArrayList<String>();
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			names.add(config.SSID);
		}
		return names;
	}

	@Test
	public void anSsidOutsideTheListRaisesTheAlarmAndLocksOnlyAllowedNetworksStayConfiguredAndUsbIsBlocked() {
		joined("Cafe");

		Intent alarm = shadowOf(app).getNextStartedActivity();
		assertEquals(WifiAlarm.class.getName(), alarm.getComponent().getClassName());
		assertTrue(pref.getBoolean("is_wifi_scream_started", false));
		android.app.NotificationManager notes = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notes).getNotification(commonGlobalVariables.ESCAN_WIFIALARM_NOTIFICATION).tickerText.toString()
				.contains("Device is Out Of Network"));
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		assertEquals("2468", shadowOf(dpm).getLastSetPassword());
		List<String> left = configured();
		assertEquals(1, left.size());
		assertEquals("\"Office\"", left.get(0));
		app.sendBroadcast(new Intent("android.intent.action.UMS_CONNECTED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.usb_blocked_by_escan), ShadowToast.getTextOfLatestToast());

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Activity screen = Robolectric.buildActivity(WifiAlarm.class, alarm).setup().get();
		((EditText) screen.findViewById(R.id.etPassword_scream)).setText("1111");
		screen.findViewById(R.id.btnCancelCommon).performClick();
		assertFalse(screen.isFinishing());
		assertEquals(screen.getString(R.string.secret_Code_incorrect),
				((TextView) screen.findViewById(R.id.tvSecretCodeError_scream)).getText().toString());
		((EditText) screen.findViewById(R.id.etPassword_scream)).setText("2468");
		screen.findViewById(R.id.btnCancelCommon).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backOnTheAllowedNetworkTheAlarmIsStopped() {
		joined("Cafe");
		shadowOf(app).clearNextStartedActivities();
		joined("Office");

		assertEquals(WifiAlarm.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pref.getBoolean("is__wifi_scream_enabled", false));
	}

	@Test
	public void theSecretCodeTurnsTheRestrictionOffAndAWrongOneIsRefused() {
		Activity screen = Robolectric.buildActivity(WifiRestictionEnableDisable.class).setup().get();
		EditText code = (EditText) screen.findViewById(R.id.etPassword_scream);
		code.setText("1111");
		screen.findViewById(R.id.btnOkCommon).performClick();
		assertFalse(screen.isFinishing());
		assertEquals("", code.getText().toString());
		assertTrue(pref.getBoolean(WiFiRestriction.IS_WIFI_RESTRICTION_SSID, false));

		code.setText("2468");
		screen.findViewById(R.id.btnOkCommon).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(pref.getBoolean(WiFiRestriction.IS_WIFI_RESTRICTION_SSID, true));
	}
}
