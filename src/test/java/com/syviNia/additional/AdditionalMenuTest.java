package com.syviNia.additional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.VpnPermRemoveActivity;
import com.syviNia.communication.Enrolled;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class AdditionalMenuTest {

	private ManagementServer server;
	private SharedPreferences pref;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void enrolled() throws Exception {
		server = Enrolled.startServer();
		pref = Enrolled.device(server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachEntryOpensItsScreenAndAboutShowsVersionAndDates() {
		Map<String, Class<?>> screens = new LinkedHashMap<String, Class<?>>();
		screens.put(AdditionalActivity.KEY_SYNC, SyncProgrees.class);
		screens.put(AdditionalActivity.KEY_OTP, OtpVerification.class);
		screens.put(AdditionalActivity.KEY_SETTINGS, SettingsActivity.class);
		screens.put(AdditionalActivity.KEY_WIFI_RESTRICTION, WifiRestictionEnableDisable.class);
		screens.put(AdditionalActivity.KEY_MESSAGE_HISTORY, MessageHistory.class);
		screens.put(AdditionalActivity.KEY_TEST_TOOL, TestTool.class);
		screens.put(AdditionalActivity.KEY_ABOUT, About.class);
		screens.put(AdditionalActivity.KEY_VPN, VpnPermRemoveActivity.class);

		AdditionalActivity additional = Robolectric.buildActivity(AdditionalActivity.class).setup().get();
		assertEquals(additional.getString(R.string.not_yet_synced),
				additional.findPreference(AdditionalActivity.KEY_SYNC).getSummary().toString());
		for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
			Preference entry = additional.findPreference(screen.getKey());
			entry.getOnPreferenceClickListener().onPreferenceClick(entry);
			assertEquals(screen.getValue().getName(), shadowOf(additional).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(!additional.findPreference(AdditionalActivity.KEY_VPN).isEnabled());

		pref.edit().putString("ktlk", "not a key").commit();
		Activity about = Robolectric.buildActivity(About.class).setup().get();
		assertTrue(text(about, R.id.tv_about_version).endsWith(about.getString(R.string.version_number)));
		long expiry = Long.parseLong(com.syviNia.license.EscanEncoder.androidDecode(pref.getString("csfs", null)).trim());
		assertTrue(text(about, R.id.tv_about_License).endsWith(DateFormat.format("dd, MMMM yyyy", expiry).toString()));
	}

	@Test
	public void settingsShowTheRestrictionStates() {
		pref.edit().putBoolean("SET_CAMERA", true).putBoolean("is_bluetooth_restricted", true)
				.putBoolean("SET_LOCK_ON_WIFI", true).putString("wifi_restriction_ssid", "Office{Lab").commit();

		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		assertEquals(settings.getString(R.string.enabled), text(settings, R.id.camerahStatus));
		assertEquals(settings.getString(R.string.disabled), text(settings, R.id.bluetoothStatus));
		assertEquals(settings.getString(R.string.lock), text(settings, R.id.LnS_Status));
		assertEquals(2, ((android.widget.ListView) settings.findViewById(R.id.wifiNamelist)).getAdapter().getCount());
	}

	@Test
	public void theTestToolChecksTheManagementServer() {
		Activity tool = Robolectric.buildActivity(TestTool.class).setup().get();

		assertEquals("true", text(tool, R.id.tv66));
		assertEquals("127.0.0.1:" + server.port(), text(tool, R.id.tv44));
		assertEquals(tool.getString(R.string.test_tool_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTestToolShowsNotManagedWhenTheServerIsDown() {
		server.stop();
		Activity tool = Robolectric.buildActivity(TestTool.class).setup().get();

		assertEquals("false", text(tool, R.id.tv66));
	}

	@Test
	public void theDebugMailZipsTheAppListAndOffersItToAMailApp() throws Exception {
		Activity tool = Robolectric.buildActivity(TestTool.class).setup().get();
		Intent chooser = null;
		tool.findViewById(R.id.mail).performClick();
		long end = System.currentTimeMillis() + 20000;
		while (chooser == null && System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			chooser = shadowOf(tool).getNextStartedActivity();
			Thread.sleep(100);
		}
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		java.io.File zip = new java.io.File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		java.util.List<String> entries = new java.util.ArrayList<String>();
		try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip))) {
			for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				entries.add(e.getName() + ":" + new String(in.readAllBytes()).contains(context.getPackageName()));
			}
		}
		assertTrue(entries.toString(), entries.toString().contains("AppInfo.csv:true"));
	}
}
