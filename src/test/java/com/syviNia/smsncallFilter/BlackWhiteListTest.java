package com.syviNia.smsncallFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Black and white lists, added and changed through CallAndSMSPopUp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.PlatformDialogs.class)
public class BlackWhiteListTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.enrolled(app);
	}

	/** Add button, then the type chosen in the dialog (0 SMS, 1 call, 2 both): the popup it opens. */
	private Intent add(Activity page, int type) {
		View button = ((android.view.ViewGroup) page.findViewById(R.id.blacklist_view).getParent()).getChildAt(2);
		button.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(type);
		return shadowOf(page).getNextStartedActivity();
	}

	/** Types into the popup, saves, and hands its result back to the page. */
	private CallAndSMSPopUp save(Activity page, Intent popUpIntent, String number, String text) {
		CallAndSMSPopUp popUp = Robolectric.buildActivity(CallAndSMSPopUp.class, popUpIntent).setup().get();
		((EditText) popUp.findViewById(R.id.blocked_phoneno_edt)).setText(number);
		((EditText) popUp.findViewById(R.id.assign_txt_edt)).setText(text);
		popUp.findViewById(R.id.btnOkCommon).performClick();
		if (popUp.isFinishing()) {
			shadowOf(page).receiveResult(popUpIntent, shadowOf(popUp).getResultCode(), shadowOf(popUp).getResultIntent());
		}
		return popUp;
	}

	private static String rows(Activity page) {
		ListView list = (ListView) page.findViewById(R.id.blacklist_view);
		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.phoneNoBlacknWhiteList)).getText());
			TextView text = (TextView) row.findViewById(R.id.typeDescriptionBlacknWhiteList);
			if (text.getVisibility() == View.VISIBLE) {
				rows.append(' ').append(text.getText());
			}
			TextView name = (TextView) row.findViewById(R.id.tvContactName);
			if (name.getVisibility() == View.VISIBLE) {
				rows.append(" (").append(name.getText()).append(')');
			}
			rows.append('|');
		}
		return rows.toString();
	}

	private static RoboMenuItem rowMenu(int id, final ListView list, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, list.getAdapter().getItemId(position));
			}
		};
	}

	@Test
	public void entriesAddedThroughThePopupAreListed() {
		Device.contact(app, "Ann", "5550111");
		blacklistMainPage page = Robolectric.buildActivity(blacklistMainPage.class).setup().get();
		assertEquals(app.getString(R.string.black_List), ((TextView) page.findViewById(R.id.tvPageHead)).getText().toString());

		Intent popUp = add(page, Database.CALL);
		assertEquals(CallAndSMSPopUp.class.getName(), popUp.getComponent().getClassName());
		save(page, popUp, "5550111", "");
		save(page, add(page, Database.SMS), "", "lottery");

		assertEquals("5550111 (Ann)|" + app.getString(R.string.any_number) + " " + app.getString(R.string.text) + " : lottery|",
				rows(page));
	}

	@Test
	public void anEntryOnTheOtherListOrThisOneIsRefusedAndChangeReopensThePopupWithItAndAFailedWriteIsShown() {
		Database db = new Database(app);
		db.open();
		db.insertTypeCAll("5550111", Database.BLACKLIST);
		db.close();
		whitelistMainPage page = Robolectric.buildActivity(whitelistMainPage.class).setup().get();

		save(page, add(page, Database.CALL), "5550111", "");

		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.similar_entry_already_exists_in_blacklist), shadowOf(note).getMessage().toString());
		assertEquals("", rows(page));
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent again = shadowOf(page).getNextStartedActivity();
		assertEquals("5550111", again.getStringExtra("number"));
		assertEquals(Database.WHITELIST, again.getIntExtra("dialog_list", -1));

		db.open();
		db.insertTypeCAll("5550122", Database.WHITELIST);
		db.close();
		save(page, add(page, Database.CALL), "5550122", "");
		note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.similar_entry_already_exists_in_whitelist), shadowOf(note).getMessage().toString());
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("5550122", shadowOf(page).getNextStartedActivity().getStringExtra("number"));

		// a popup whose write failed hands back Database.ERROR
		shadowOf(page).receiveResult(add(page, Database.CALL), Database.ERROR, new Intent());
		assertEquals(app.getString(R.string.database_error_occured_try_again),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void thePopupRefusesAnEmptyOrNonNumericCallNumberAndTheAnyKeyword() {
		blacklistMainPage page = Robolectric.buildActivity(blacklistMainPage.class).setup().get();
		Intent call = add(page, Database.CALL);
		assertFalse(save(page, call, "", "").isFinishing());
		assertEquals(app.getString(R.string.please_enter_all_fields), ShadowToast.getTextOfLatestToast());
		assertFalse(save(page, call, "555-CALL", "").isFinishing());
		assertEquals(app.getString(R.string.enter_only_numbers), ShadowToast.getTextOfLatestToast());
		assertFalse(save(page, add(page, Database.SMS), "", Database.ANY).isFinishing());
		assertEquals(app.getString(R.string.invalid_keyword), ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(page));
	}

	@Test
	public void rowMenuChangesDeletesAndDeletesAll() {
		Database db = new Database(app);
		db.open();
		db.insertTypeBoth("5550111", Database.BLACKLIST);
		db.insertTypeCAll("5550122", Database.BLACKLIST);
		db.insertTypeCAll("5550133", Database.WHITELIST);
		db.close();
		blacklistMainPage page = Robolectric.buildActivity(blacklistMainPage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.blacklist_view);

		page.onContextItemSelected(rowMenu(R.id.change_context_menu, list, 0));
		Intent change = shadowOf(page).getNextStartedActivity();
		assertTrue(change.getBooleanExtra("change_item", false));
		assertEquals("5550111", ((EditText) Robolectric.buildActivity(CallAndSMSPopUp.class, change).setup().get()
				.findViewById(R.id.blocked_phoneno_edt)).getText().toString());
		save(page, change, "5550119", "");
		assertEquals("5550119|5550122|", rows(page));

		page.onContextItemSelected(rowMenu(R.id.delete_context_menu, list, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("5550119|", rows(page));

		page.onContextItemSelected(rowMenu(R.id.delete_all_context_menu, list, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("", rows(page));
		// the white list keeps its entry
		assertEquals("5550133|", rows(Robolectric.buildActivity(whitelistMainPage.class).setup().get()));
	}

	@Test
	public void aNumberPickedFromContactsOrTheCallLogFillsThePopup() {
		Device.contact(app, "Bob", "+1 (555) 0177");
		Device.loggedCall(app, "+1 555-0144", CallLog.Calls.MISSED_TYPE);
		blacklistMainPage page = Robolectric.buildActivity(blacklistMainPage.class).setup().get();
		CallAndSMSPopUp popUp = Robolectric.buildActivity(CallAndSMSPopUp.class, add(page, Database.CALL)).setup().get();

		popUp.findViewById(R.id.btnPicker).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent contacts = shadowOf(popUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, contacts.getAction());
		shadowOf(popUp).receiveResult(contacts, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 1)));
		assertEquals("+15550177", ((EditText) popUp.findViewById(R.id.blocked_phoneno_edt)).getText().toString());

		popUp.findViewById(R.id.btnPicker).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(popUp).getNextStartedActivity();
		LogPicker picker = Robolectric.buildActivity(LogPicker.class, pick).setup().visible().get();
		ListView list = picker.getListView();
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		shadowOf(popUp).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		assertEquals("+15550144", ((EditText) popUp.findViewById(R.id.blocked_phoneno_edt)).getText().toString());
	}
}
