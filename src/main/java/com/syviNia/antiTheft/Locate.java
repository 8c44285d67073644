package com.syviNia.antiTheft;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.syviNia.adp.work.R;
import com.syviNia.help.MainHelp;

/**
 * This class is the implementation of GPS find preference tab.
 * The "enable_gps" checkbox lets the LOCATE SMS command (AntiTheftBroadcast) find the position
 * of the device; the "locate_email" entry opens EmailPopUp to set the address the position is
 * mailed to.
 */
public class Locate extends PreferenceActivity {

	public static final String KEY_ENABLE_GPS = "enable_gps";
	private static final String KEY_LOCATE_EMAIL = "locate_email";

	private CheckBoxPreference enableGps;
	private Preference email;

	/**
	 * Called when the activity is first created. Shows the GPS find settings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.locate);

		enableGps = (CheckBoxPreference) findPreference(KEY_ENABLE_GPS);
		email = (Preference) findPreference(KEY_LOCATE_EMAIL);

		/*The e-mail entry opens the popup to set the address*/
		email.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Locate.this, EmailPopUp.class);
				startActivity(intent);
				return false;
			}
		});

		/*The e-mail entry can be used only while GPS find is on*/
		enableGps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				email.setEnabled(Boolean.parseBoolean(newValue.toString()));
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(Locate.this).edit();
				editor.putBoolean("is_setting_change", true);
				editor.commit();
				return true;
			}
		});
	}

	/**
	 * Refreshes the e-mail entry when coming back from EmailPopUp.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String address = pref.getString(EmailPopUp.EMAIL_ADDRESS_LOCATE, "");
		if (address.trim().length() == 0) {
			email.setSummary(R.string.there_is_no_email_address_to_send_the_location_please_provide_email_address);
		} else {
			email.setSummary(address);
		}
		email.setEnabled(pref.getBoolean(KEY_ENABLE_GPS, false));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		/*Help menu is clicked activity to open help html file is called*/
		case R.id.icontext:
			Intent i = new Intent(this, MainHelp.class);
			i.putExtra("raw_id", R.raw.gps_find_help);
			startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
