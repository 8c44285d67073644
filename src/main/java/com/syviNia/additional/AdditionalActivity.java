package com.syviNia.additional;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.syviNia.adp.work.R;
import com.syviNia.common.VpnPermRemoveActivity;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.help.MainHelp;

/**
 * The Additional tab: a preference screen whose entries open the sync, OTP, settings status,
 * Wi-Fi restriction, message history, test tool, about and VPN screens, and the uninstall.
 */
public class AdditionalActivity extends PreferenceActivity {

	/** Default preference holding the time of the last successful sync, as text. */
	public static final String LAST_SYNC_DATE = "last_sync_date";

	public static final String KEY_SYNC = "additional_sync";
	public static final String KEY_OTP = "additional_otp";
	public static final String KEY_SETTINGS = "additional_settings";
	public static final String KEY_WIFI_RESTRICTION = "additional_wifi_restriction";
	public static final String KEY_MESSAGE_HISTORY = "additional_message_history";
	public static final String KEY_TEST_TOOL = "additional_test_tool";
	public static final String KEY_ABOUT = "additional_about";
	public static final String KEY_VPN = "additional_vpn";
	public static final String KEY_UNINSTALL = "additional_uninstall";

	/** Set by SyncThread when the server no longer manages the device. */
	private static final String SHOULD_ADDITIONAL_FINISH = "should_additional_finish";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WriteLogToFile.write_general_log("AdditionalActivity - create", this);
		addPreferencesFromResource(R.xml.additional_pref_layout);

		openOnClick(KEY_SYNC, SyncProgrees.class);
		openOnClick(KEY_OTP, OtpVerification.class);
		openOnClick(KEY_SETTINGS, SettingsActivity.class);
		openOnClick(KEY_WIFI_RESTRICTION, WifiRestictionEnableDisable.class);
		openOnClick(KEY_MESSAGE_HISTORY, MessageHistory.class);
		openOnClick(KEY_TEST_TOOL, TestTool.class);
		openOnClick(KEY_ABOUT, About.class);
		openOnClick(KEY_VPN, VpnPermRemoveActivity.class);

		// The dashboard stores whether the admin is logged in; only the admin may switch the
		// VPN firewall off.
		SharedPreferences adminPref = getSharedPreferences("ADMIN", MODE_PRIVATE);
		findPreference(KEY_VPN).setEnabled(adminPref.getBoolean("AdminValue", false));

		findPreference(KEY_UNINSTALL).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// ParentalService skips its uninstall notice once when the uninstall is asked here.
				PreferenceManager.getDefaultSharedPreferences(AdditionalActivity.this).edit()
						.putBoolean(commonGlobalVariables.KEY_CALLED_BY_ADDITIONAL, true).commit();
				startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
				return true;
			}
		});
	}

	private void openOnClick(String key, final Class<?> screen) {
		findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				WriteLogToFile.write_general_log("AdditionalActivity - open " + screen.getSimpleName(),
						AdditionalActivity.this);
				startActivity(new Intent(AdditionalActivity.this, screen));
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean(SHOULD_ADDITIONAL_FINISH, false)) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean(SHOULD_ADDITIONAL_FINISH, false);
			edit.commit();
			finish();
			return;
		}

		String lastSync = pref.getString(LAST_SYNC_DATE, null);
		if (lastSync == null) {
			findPreference(KEY_SYNC).setSummary(R.string.not_yet_synced);
		} else {
			findPreference(KEY_SYNC).setSummary(getString(R.string.last_sync_) + " " + lastSync);
		}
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
		case R.id.icontext:
			Intent helpIntent = new Intent(this, MainHelp.class);
			helpIntent.putExtra("raw_id", R.raw.additional_tab_help);
			startActivity(helpIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
