package com.syviNia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.smsncallFilter.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The outgoing calls allow list (OutgoingCallsMainActivity, CallAndSMSPopUp) and ServiceReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CountingTelecom.class)
public class OutgoingCallsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.enrolled(app);
		Device.CountingTelecom.ended = 0;
		OutgoingCallsMainActivity.checkedclickflag = false;
	}

	/** What the dashboard's outgoing mode dialog stores: 0 off, 1 allow list. */
	private void outgoingMode(int which) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(OutgoingCallsMainActivity.OUTGOING_MODE, which).commit();
	}

	private void allow(String... numbers) {
		Database db = new Database(app);
		db.open();
		for (String number : numbers) {
			db.insertcallnumber(number);
		}
		db.close();
	}

	/** The number the call goes on with, as the platform reads it after the ordered broadcast (null: cancelled). */
	private String dial(String number) {
		final String[] result = { "not delivered" };
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		Device.idle();
		return result[0];
	}

	private CallAndSMSPopUp popUp(Intent intent, String number) {
		CallAndSMSPopUp popUp = Robolectric.buildActivity(CallAndSMSPopUp.class, intent).setup().get();
		((EditText) popUp.findViewById(R.id.blocked_phoneno_edt)).setText(number);
		popUp.findViewById(R.id.btnOkCommon).performClick();
		return popUp;
	}

	private static String rows(ListView list) {
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.append(((TextView) list.getChildAt(i).findViewById(R.id.hide_textnum)).getText()).append('|');
		}
		return rows.toString();
	}

	@Test
	public void aNumberAddedToTheAllowListCanBeCalledAndOthersAreCancelled() {
		outgoingMode(1);
		ActivityController<OutgoingCallsMainActivity> controller = Robolectric.buildActivity(OutgoingCallsMainActivity.class).setup();
		OutgoingCallsMainActivity page = controller.get();
		page.findViewById(R.id.ok_button).performClick();
		CallAndSMSPopUp popUp = popUp(shadowOf(page).getNextStartedActivity(), "5550111");
		assertEquals(true, popUp.isFinishing());
		assertEquals(app.getString(R.string.inserted_successfully), ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		assertEquals("5550111|", rows((ListView) controller.get().findViewById(R.id.allow_list)));

		assertEquals("5550111", dial("5550111"));
		assertEquals(0, Device.CountingTelecom.ended);
		assertNull(dial("5550199"));
		assertEquals(app.getString(R.string.outgoing_calls_not_allowed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Device.CountingTelecom.ended);

		outgoingMode(0);
		assertEquals("5550199", dial("5550199"));
	}

	@Test
	public void allowListPatternsMatchStartEndAndMiddleOfTheNumber() {
		outgoingMode(1);
		allow("555%", "%0122", "%771%", "12%34");
		assertEquals("5550100", dial("5550100"));
		assertEquals("9990122", dial("9990122"));
		assertEquals("9977100", dial("9977100"));
		assertEquals("1299934", dial("1299934"));
		assertNull(dial("1299935"));
		// contains, but not at either end
		assertNull(dial("7719000"));
	}

	@Test
	public void thePopupRefusesBadEntriesAndDuplicates() {
		allow("5550111");
		Intent add = new Intent(app, CallAndSMSPopUp.class);
		for (String bad : new String[] { "", "555-0111", "1%2%", "%%" }) {
			assertFalse(bad, popUp(add, bad).isFinishing());
			assertEquals(bad, app.getString(R.string.not_allowed), ShadowToast.getTextOfLatestToast());
		}
		popUp(add, "5550111");
		assertEquals(app.getString(R.string.alread_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRowIsChangedAndDeletedThroughItsMenu() {
		allow("5550111", "5550122");
		ActivityController<OutgoingCallsMainActivity> controller = Robolectric.buildActivity(OutgoingCallsMainActivity.class).setup();
		OutgoingCallsMainActivity page = controller.get();
		ListView list = (ListView) page.findViewById(R.id.allow_list);
		rows(list);

		list.performItemClick(list.getChildAt(0), 0, 0);
		page.onContextItemSelected(new RoboMenuItem(R.id.change_context_menu));
		Intent change = shadowOf(page).getNextStartedActivity();
		CallAndSMSPopUp popUp = Robolectric.buildActivity(CallAndSMSPopUp.class, change).setup().get();
		assertEquals("5550111", ((EditText) popUp.findViewById(R.id.blocked_phoneno_edt)).getText().toString());
		// a refused entry first: the corrected one still changes the row
		((EditText) popUp.findViewById(R.id.blocked_phoneno_edt)).setText("555-0119");
		popUp.findViewById(R.id.btnOkCommon).performClick();
		((EditText) popUp.findViewById(R.id.blocked_phoneno_edt)).setText("5550119");
		popUp.findViewById(R.id.btnOkCommon).performClick();
		controller.pause().resume();
		list = (ListView) page.findViewById(R.id.allow_list);
		assertEquals("5550119|5550122|", rows(list));

		list.performItemClick(list.getChildAt(1), 1, 1);
		page.onContextItemSelected(new RoboMenuItem(R.id.delete_context_menu));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("5550119|", rows((ListView) page.findViewById(R.id.allow_list)));

		page.onContextItemSelected(new RoboMenuItem(R.id.delete_all_context_menu));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("", rows((ListView) page.findViewById(R.id.allow_list)));
	}
}
