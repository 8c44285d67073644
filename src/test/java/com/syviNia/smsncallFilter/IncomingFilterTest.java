package com.syviNia.smsncallFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Incoming calls and SMS as the platform broadcasts them, through callnsmsBroadcastReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CountingTelecom.class)
public class IncomingFilterTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.enrolled(app);
		Device.CountingTelecom.ended = 0;
	}

	private void mode(String mode) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(mainFilterPage.KEY_MODE, mode).commit();
	}

	private void list(String number, int type, int list) {
		Database db = new Database(app);
		db.open();
		if (type == Database.CALL) {
			db.insertTypeCAll(number, list);
		} else {
			db.insertTypeSMS(number, list, "");
		}
		db.close();
	}

	/** A keyword-only SMS rule. */
	private void word(String text, int list) {
		Database db = new Database(app);
		db.open();
		db.insertTypeSMS("", list, text);
		db.close();
	}

	private void phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state);
		if (number != null) {
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		}
		app.sendBroadcast(intent);
		Device.idle();
	}

	private void sms(String from, String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { Device.smsPdu(from, text) }).putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		Device.idle();
	}

	/** Numbers of the filter log, newest first, with their type (1 call, 0 SMS). */
	private String filterLog() {
		Database db = new Database(app);
		db.open();
		Cursor cur = db.getFilterlogCursor();
		StringBuilder rows = new StringBuilder();
		while (cur.moveToNext()) {
			rows.append(cur.getInt(cur.getColumnIndex("filter_type"))).append(':')
					.append(cur.getString(cur.getColumnIndex("_number"))).append(' ');
		}
		cur.close();
		db.close();
		return rows.toString().trim();
	}

	private CharSequence lastNotice() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// one notification, replaced by each block
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		return n.tickerText;
	}

	@Test
	public void ringingFromABlacklistedNumberIsEndedLoggedAndNotified() {
		mode("blacklist");
		list("5550111", Database.CALL, Database.BLACKLIST);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550111");

		assertEquals(1, Device.CountingTelecom.ended);
		assertEquals("1:+15550111", filterLog());
		assertEquals(app.getString(R.string.call_blocked_from_s, "+15550111"), lastNotice());
	}

	@Test
	public void whitelistModeEndsCallsFromNumbersOffTheListExceptContacts() {
		mode("whitelist");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(mainFilterPage.KEY_ALLOW_CONTACTS, true).commit();
		list("5550122", Database.CALL, Database.WHITELIST);
		Device.contact(app, "Ann", "5550133");

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550122");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550133");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
		// the ringing copy without the number (sent to apps that may not read it) is not filtered
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);

		assertEquals(1, Device.CountingTelecom.ended);
		assertEquals("1:5550199", filterLog());
	}

	@Test
	public void bothModeAsksAboutUnknownCallersAndSendersAndBlocksThemOnceBlacklisted() {
		mode("both");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550144");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, Device.CountingTelecom.ended);

		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		Intent asked = shadowOf(app).getNextStartedActivity();
		assertNotNull(asked);
		BlockPopUp popUp = Robolectric.buildActivity(BlockPopUp.class, asked).setup().get();
		assertEquals("5550144", ((TextView) popUp.findViewById(R.id.tv_from_value)).getText().toString());
		assertEquals(app.getString(R.string.incoming_call), ((TextView) popUp.findViewById(R.id.tvIncomingCall)).getText().toString());
		popUp.findViewById(R.id.tv_block_popup_addToBlackList).performClick();

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550144");
		assertEquals(1, Device.CountingTelecom.ended);
		assertEquals("1:5550144", filterLog());

		// an SMS from a sender on neither list is let through and asked about at once
		sms("15550166", "See you at noon");
		BlockPopUp smsPopUp = Robolectric.buildActivity(BlockPopUp.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("See you at noon", ((TextView) smsPopUp.findViewById(R.id.tv_block_popup_select_smsText)).getText().toString());
		assertEquals("1:5550144", filterLog());

		// a rule for the sender outweighs an allowed word in the text
		list("5550177", Database.SMS, Database.BLACKLIST);
		word("noon", Database.WHITELIST);
		sms("15550177", "Lunch at noon");
		assertEquals("0:+15550177 1:5550144", filterLog());
	}

	@Test
	public void smsFromABlacklistedSenderOrWithABlockedTextIsLoggedAndNotified() {
		mode("blacklist");
		list("5550111", Database.SMS, Database.BLACKLIST);
		word("lottery", Database.BLACKLIST);

		sms("15550111", "Hello there");
		sms("15550155", "You won the LOTTERY");
		sms("15550166", "See you at noon");

		String log = filterLog();
		assertEquals(2, log.split(" ").length);
		assertEquals(true, log.contains("0:+15550111") && log.contains("0:+15550155"));
		assertEquals(app.getString(R.string.sms_blocked_from_s, "+15550155"), lastNotice());
	}
}
