/*
 * Shows the call and SMS filter settings screen from a preference XML and keeps two checkboxes'
 * enabled state in step with the chosen filter mode. Both the mode change listener and onResume
 * turn the mode value into its position in the mode entryValues array and pass that index to
 * setCheckPreferences. setCheckPreferences enables or disables the block-non-numeric and
 * allow-contacts checkboxes and sets the shared "is_setting_change" flag. onResume also refreshes
 * the mode summary and shows the number of filter log rows on the event log item, whose click
 * opens FilterLog. The options menu opens a help screen.
 */
package com.syviNia.smsncallFilter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.Events;
import com.syviNia.communication.OutgoingCallsMainActivity;
import com.syviNia.help.MainHelp;

public class mainFilterPage extends PreferenceActivity {
	private static final String TAG = "mainFilterPage";
	public static final String KEY_MODE = "callnsms_mode";
	public static final String KEY_BLOCK_NON_NUMERIC = "block_non_numeric";
	public static final String KEY_ALLOW_CONTACTS = "allow_contacts";
	public final static String KEY_EVENT_LOG = "callnsms_event_log";
	/**
	 * Default shared preferences, set in onCreate before any listener or setCheckPreferences can
	 * run; both write the "is_setting_change" flag through it.
	 */
	SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("create- contextSelect", this);
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preferences must be inflated before findPreference can return the mode and event log
		// items below.
		addPreferencesFromResource(R.xml.smsncallfilter_preferences);
		
		
		
		ListPreference mode = (ListPreference) findPreference(KEY_MODE);
		mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String[] entries = getResources().getStringArray(R.array.prefs_callnsmsFilter_mode_entries);
				String[] entryValues = getResources().getStringArray(R.array.prefs_callnsmsFilter_mode_entryValues);
				// i ends as the index of newValue in entryValues, or entryValues.length if no
				// value matches; entries is read with the same index, so both arrays must list the
				// modes in the same order.
				int i = 0;
				for (String string : entryValues) {
					if (newValue.equals(string)){
						break;
					}
					i++;
				}
				setCheckPreferences(i);
				switch (prefs.getInt(OutgoingCallsMainActivity.OUTGOING_MODE, 0)) {
				default:
					Events event = new Events(mainFilterPage.this);
					
					break;
				}
				
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("is_setting_change", true);
				edit.commit();
				// Shows the label of the chosen mode, e.g. a match at index 2 shows entries[2].
				preference.setSummary(entries[i]);
				// Returning true lets the ListPreference store newValue.
				return true;
			}
		});
		Preference eventlog = (Preference) findPreference(KEY_EVENT_LOG);
		eventlog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				WriteLogToFile.write_general_log(TAG + "- pref click", mainFilterPage.this);
				Intent newIntent = new Intent(getApplicationContext(), FilterLog.class);
				startActivity(newIntent);
				return true;
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		WriteLogToFile.write_general_log(TAG + "- option menu create", this);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		WriteLogToFile.write_general_log(TAG + "- option menu sel", this);
		switch (item.getItemId()) {
		case R.id.icontext:
			Intent callHelp = new Intent(this, MainHelp.class);
			callHelp.putExtra("raw_id", R.raw.call_sms_help);
			startActivity(callHelp);
			break;
		default:
			break;
		}
		return true;
	}
	@Override
	protected void onResume() {
		WriteLogToFile.write_general_log(TAG + "- resume", this);
		super.onResume();
		Preference eventlog = (Preference) findPreference(KEY_EVENT_LOG);
		ListPreference pref_callnsms_mode = (ListPreference) findPreference(KEY_MODE);
		// getEntry gives the label matching the stored value, so the summary agrees with what the
		// change listener sets.
		pref_callnsms_mode.setSummary(pref_callnsms_mode.getEntry());
		
		Database database = new Database(this);
		database.open();
		Cursor cur = database.getFilterlogCursor();
		int count = cur.getCount();
		// The summary is the entries label followed by the filter log row count, e.g. " : 5"; the
		// cursor and database are closed right after because only the count is kept.
		eventlog.setSummary(getString(R.string.entries) + " : " +String.valueOf(count));
		cur.close();
		database.close();
		
		String myStr = pref_callnsms_mode.getValue();
		String[] entryValues = getResources().getStringArray(R.array.prefs_callnsmsFilter_mode_entryValues);
		int i = 0;
		// Matches case-insensitively, unlike the change listener; if no value is stored or none
		// matches, i reaches entryValues.length and setCheckPreferences changes no checkbox.
		for (String myString : entryValues) {
			if (myString.equalsIgnoreCase(myStr)){
				break;
			}
			i++;
		}
		setCheckPreferences(i);
	}
	
	/**
	 * Maps the mode index to checkbox state: 0 disables both, 1 enables only block-non-numeric, 2
	 * enables only allow-contacts, 3 enables both, and any other index leaves them as they are.
	 * The flag after the switch is written on every call, including each call from onResume.
	 */
	public void setCheckPreferences(int checker) {

		WriteLogToFile.write_general_log(TAG + "- setcheck Pref", this);
		
		CheckBoxPreference prefs_callnsms_blockNonNumeric = (CheckBoxPreference) findPreference(KEY_BLOCK_NON_NUMERIC);
		CheckBoxPreference pref_callnsms_allowcontacts = (CheckBoxPreference) findPreference(KEY_ALLOW_CONTACTS);
		
		
		switch (checker) {
		case 0:
			pref_callnsms_allowcontacts.setEnabled(false);
			prefs_callnsms_blockNonNumeric.setEnabled(false);			
			break;
		case 1:
			pref_callnsms_allowcontacts.setEnabled(false);
			prefs_callnsms_blockNonNumeric.setEnabled(true);
			break;
		case 2:
			pref_callnsms_allowcontacts.setEnabled(true);
			prefs_callnsms_blockNonNumeric.setEnabled(false);
			break;
		case 3:
			pref_callnsms_allowcontacts.setEnabled(true);
			prefs_callnsms_blockNonNumeric.setEnabled(true);
			break;
		default:
			break;
		}
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("is_setting_change", true);
		edit.commit();
		
	}
	
	

}
