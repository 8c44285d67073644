package com.syviNia.antiTheftCloud;

import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.SECRET_CODE;
import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syviNia.adp.work.GCMIntentService;
import com.syviNia.adp.work.R;
import com.syviNia.antiTheft.AntiTheftBroadcast;
import com.syviNia.antiTheft.Data_wipe_preference;
import com.syviNia.backup.StandIns;
import com.syviNia.common.Database;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.smsncallFilter.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Remote commands by push and by SMS, carried out by MainIntentService and AntiTheftFunctioning. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {

	private Application app;
	private DevicePolicyManager dpm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AntiTheftTestSupport.enrolled(app);
		dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminEscanReceiver.class));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Runs the MainIntentService start that the code queued last. */
	private Intent runMainIntentService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MainIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MainIntentService.class, started).create().startCommand(0, 1);
		return started;
	}

	/** A received SMS (GSM deliver PDU, 7-bit text) as the platform broadcasts it. */
	static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x00);
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00 }, 0, 7);
		pdu.write(text.length());
		int bits = 0;
		int buffer = 0;
		for (int i = 0; i < text.length(); i++) {
			buffer |= (text.charAt(i) & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(buffer & 0xFF);
				buffer >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			pdu.write(buffer & 0xFF);
		}
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
	}

	private void receive(String text) {
		new AntiTheftBroadcast().onReceive(app, sms("5550177", text));
	}

	private static String lastPassword() {
		return ReflectionHelpers.getStaticField(ShadowDevicePolicyManager.class, "lastSetPassword");
	}

	@Test
	public void aPushWithFeatureStatusOneWipesContactsMessagesCallsFoldersAndCalendars() throws Exception {
		StandIns.phoneData();
		Device.contact(app, "Ann", "5550111");
		Device.contact(app, "Bob", "5550112");
		StandIns.sms(app, 1, "5550111", "hello", 1000);
		StandIns.sms(app, 1, "5550112", "hi", 2000);
		Device.loggedCall(app, "5550111", CallLog.Calls.MISSED_TYPE);
		ContentValues calendar = new ContentValues();
		calendar.put("name", "Work");
		app.getContentResolver().insert(Uri.parse(AntiTheftFunctioning.URI_CONTENT_CALENDAR_EVENTS), calendar);
		File folder = new File(app.getFilesDir(), "Private");
		new File(folder, "inner").mkdirs();
		new File(folder, "inner/a.txt").createNewFile();
		Database db = new Database(app);
		db.open();
		db.insertIntoFolderTable(folder.getAbsolutePath());
		db.close();

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("fstatus", "1").putExtra("syncid", "5");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Intent command = runMainIntentService();
		assertEquals(MainIntentService.WIPE, command.getIntExtra("command", 0));

		for (String rows : new String[] { "content://com.android.contacts/contacts", "content://sms", "content://call_log/calls",
				AntiTheftFunctioning.URI_CONTENT_CALENDAR_EVENTS }) {
			Cursor left = app.getContentResolver().query(Uri.parse(rows), null, null, null, null);
			assertEquals(rows, 0, left.getCount());
			left.close();
		}
		assertFalse(folder.exists());
		assertTrue(events(app).contains("Anti-Theft Wipe"));
	}

	@Test
	public void anSmsScreamRunsTheSirenWhichOnlyTheSecretCodeStops() {
		ResolveInfo receiver = app.getPackageManager()
				.queryBroadcastReceivers(new Intent("android.provider.Telephony.SMS_RECEIVED").setPackage(app.getPackageName()), 0)
				.stream().filter(r -> r.activityInfo.name.equals(AntiTheftBroadcast.class.getName())).findFirst().get();
		assertEquals(AntiTheftBroadcast.class.getName(), receiver.activityInfo.name);

		receive("scream " + SECRET_CODE);
		assertEquals(MainIntentService.SCREAM, runMainIntentService().getIntExtra("command", 0));
		assertTrue(events(app).contains("Anti-Theft Scream"));
		Intent scream = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreamActivity.class.getName(), scream.getComponent().getClassName());

		ScreamActivity activity = Robolectric.buildActivity(ScreamActivity.class, scream).setup().get();
		assertEquals(SECRET_CODE, lastPassword()); // screaming also locks with the secret code
		((EditText) activity.findViewById(R.id.etPassword_scream)).setText("9999");
		activity.findViewById(R.id.btnCancelCommon).performClick();
		TextView error = (TextView) activity.findViewById(R.id.tvSecretCodeError_scream);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(app.getString(R.string.secret_Code_incorrect), error.getText().toString());
		assertFalse(activity.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_scream_enabled", false));

		((EditText) activity.findViewById(R.id.etPassword_scream)).setText(SECRET_CODE);
		activity.findViewById(R.id.btnCancelCommon).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_scream_enabled", true));
	}

	@Test
	public void smsLockAndUnlockGoThroughDeviceAdmin() {
		receive("BLOCK " + SECRET_CODE);
		assertEquals(MainIntentService.BLOCK, runMainIntentService().getIntExtra("command", 0));
		assertEquals(SECRET_CODE, lastPassword());
		assertTrue(events(app).contains("Anti-Theft Lock"));

		// unlock clears the password with resetPassword(null, 0): the platform takes null, Robolectric's shadow
		// throws on it (MainIntentService catches it), so only the command is checked here
		receive("UNBLOCK " + SECRET_CODE);
		assertEquals(MainIntentService.UNBLOCK, runMainIntentService().getIntExtra("command", 0));
	}

	@Test
	public void otherSmsAWrongCodeOrAWipeWithDataWipeOffAreLeftAlone() {
		receive("Hello there");
		receive("SCREAM 9999");
		receive("SCREAM " + SECRET_CODE + " now");
		receive("WIPE " + SECRET_CODE);
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(Data_wipe_preference.KEY_ENABLE_DATA_WIPE, true).commit();
		receive("wipe " + SECRET_CODE);
		assertEquals(MainIntentService.WIPE, shadowOf(app).getNextStartedService().getIntExtra("command", 0));
	}
}
