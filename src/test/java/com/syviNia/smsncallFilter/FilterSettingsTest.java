package com.syviNia.smsncallFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The filter settings (mainFilterPage) and the filter log (FilterLog). */
@RunWith(RobolectricTestRunner.class)
public class FilterSettingsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.enrolled(app);
	}

	/** What the ListPreference does when a mode is chosen in its dialog. */
	private static void choose(ListPreference mode, String value) {
		if (mode.getOnPreferenceChangeListener().onPreferenceChange(mode, value)) {
			mode.setValue(value);
		}
	}

	@Test
	public void theChosenModeIsStoredForTheFilterAndEnablesOnlyTheOptionsItUses() {
		mainFilterPage page = Robolectric.buildActivity(mainFilterPage.class).setup().get();
		ListPreference mode = (ListPreference) page.findPreference(mainFilterPage.KEY_MODE);
		CheckBoxPreference nonNumeric = (CheckBoxPreference) page.findPreference(mainFilterPage.KEY_BLOCK_NON_NUMERIC);
		CheckBoxPreference contacts = (CheckBoxPreference) page.findPreference(mainFilterPage.KEY_ALLOW_CONTACTS);
		// nothing chosen yet: the filter's own default
		assertEquals(app.getString(R.string.mode_both_lists), mode.getSummary().toString());
		assertTrue(nonNumeric.isEnabled() && contacts.isEnabled());

		choose(mode, "blacklist");
		assertEquals("blacklist", PreferenceManager.getDefaultSharedPreferences(app).getString(mainFilterPage.KEY_MODE, null));
		assertEquals(app.getString(R.string.black_List), mode.getSummary().toString());
		assertTrue(nonNumeric.isEnabled());
		assertFalse(contacts.isEnabled());

		choose(mode, "whitelist");
		assertFalse(nonNumeric.isEnabled());
		assertTrue(contacts.isEnabled());

		choose(mode, "none");
		assertFalse(nonNumeric.isEnabled() || contacts.isEnabled());
		assertEquals(app.getString(R.string.off), mode.getSummary().toString());
	}

	@Test
	public void theEventLogListsBlockedCallsAndSmsAndClears() {
		Database db = new Database(app);
		db.open();
		db.insertIntoFilterLog("5550111", Database.CALL);
		db.insertIntoFilterLog("5550122", Database.SMS);
		db.close();

		mainFilterPage page = Robolectric.buildActivity(mainFilterPage.class).setup().get();
		Preference eventLog = page.findPreference(mainFilterPage.KEY_EVENT_LOG);
		assertEquals(app.getString(R.string.entries) + " : 2", eventLog.getSummary().toString());
		eventLog.getOnPreferenceClickListener().onPreferenceClick(eventLog);
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(FilterLog.class.getName(), opened.getComponent().getClassName());

		ActivityController<FilterLog> controller = Robolectric.buildActivity(FilterLog.class, opened).setup().visible();
		FilterLog log = controller.get();
		ListView list = log.getListView();
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		String rows = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			rows += ((TextView) list.getChildAt(i).findViewById(R.id.txtDescription)).getText() + "|";
		}
		assertTrue(rows, rows.contains(app.getString(R.string.incoming_call_from_, "5550111"))
				&& rows.contains(app.getString(R.string.incoming_sms_from_, "5550122")));

		log.onOptionsItemSelected(new RoboMenuItem(R.id.clearMenu));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, log.findViewById(R.id.noLogItem).getVisibility());
		controller.pause().stop().destroy();
	}
}
