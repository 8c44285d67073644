/*
 * Asks the user for VPN permission so the firewall can start. Next calls VpnService.prepare: a
 * returned intent opens the system consent dialog, while null means consent already exists and
 * onActivityResult is called directly with RESULT_OK. On OK the block list is read from a policy
 * ini file into preferences, SinkholeService is started, an enable event is sent and vpnEnabled is
 * set. Skip closes the activity and, when the deny checkbox is shown and ticked, records
 * PERMISSION_DENY_VPN.
 */
package com.syviNia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.communication.Events;
import com.syviNia.firewall.SinkholeService;

import java.io.File;

import org.ini4j.Ini;

/**
 * Activity to ask VPN permission for the firewall
 *
 */
public class VpnPermisionActivity extends Activity {
	public static final int REQUEST_VPN = 1010;
	private final String TAG = VpnPermisionActivity.class.getSimpleName();
	/**
	 * Preference key set to true when the user skips with the deny box ticked.
	 */
	public static final String PERMISSION_DENY_VPN = "PERMISSION_DENY_VPN";

	public SharedPreferences getPref;
	CheckBox checkView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((ImageView) findViewById(R.id.titleImageView)).setImageResource(R.drawable.escan_logo_shadow);
		LinearLayout llcenter = (LinearLayout) findViewById(R.id.middelCommonLayout);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_vpn_permission, llcenter);

		TextView tvCommonTitle = (TextView) findViewById(R.id.commonTitleId);
		tvCommonTitle.setText(R.string.title_activity_vpn_permission);

		Button btnCancel = (Button) findViewById(R.id.btnCancelCommon);
		btnCancel.setVisibility(View.GONE);

		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setText(R.string.skip);
		btnClose.setOnClickListener(skipListener);

		final Button btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setText(R.string.next);
		btnSave.setOnClickListener(clickListener);

		// The checkbox is made visible only for callers that pass mainActivityCall as true;
		// otherwise it keeps the visibility set in the layout.
		boolean showCheckBox = getIntent().getBooleanExtra("mainActivityCall", false);

		checkView = (CheckBox) findViewById(R.id.denyCheckbox);
		if (showCheckBox) {
			checkView.setVisibility(View.VISIBLE);
			checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Ticking the box disables Next, so a user who declines can only leave through
					// Skip.
					if (isChecked) {
						// buttons disable
						btnSave.setEnabled(false);
					} else {
						// buttons enable
						btnSave.setEnabled(true);
					}

				}
			});
		}

	}

	View.OnClickListener skipListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only a ticked box writes the preference; otherwise Skip just closes.
			if (checkView.isChecked()) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VpnPermisionActivity.this);
				// apply writes in the background, which is enough because nothing here reads the
				// value back.
				prefs.edit().putBoolean(PERMISSION_DENY_VPN, true).apply();

				WriteLogToFile.writeCommunicationLog("VPN Permission skipped", VpnPermisionActivity.this);
			}
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		return;
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent vpnIntent = VpnService.prepare(VpnPermisionActivity.this);
				if (vpnIntent != null) {
					// ask the user for VPN permission
					startActivityForResult(vpnIntent, REQUEST_VPN);
				} else {
					// permission already granted
					onActivityResult(REQUEST_VPN, RESULT_OK, null);
				}
			} catch (Throwable t) {
				// Throwable is caught, so a failing prepare or consent launch only logs and leaves
				// the dialog open.
				Log.e(TAG, "VPN permission request failed", t);
				WriteLogToFile.write_general_default_log("VPN permission request exception : " + t,
						VpnPermisionActivity.this, 1);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.v("Request code", requestCode + ":" + resultCode + ":" + data);
		Events eObj = new Events(this);

		if (requestCode == REQUEST_VPN) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			if (resultCode == Activity.RESULT_OK) {
				WriteLogToFile.writeCommunicationLog("VPN Permission granted", this);
				Ini getApps = null;

				try {
					try {
						// The block list lives under the app directory from commonGlobalVariables,
						// at a fixed path to the policy ini.
						getApps = new Ini(new File(commonGlobalVariables.getDirectoryPath(this)
								+ "/eScan/eScanPolicyTask/policy-NWBlockPkgList.ini"));
						// Reads the block key of the firewall section. A missing file, section or
						// key throws into the catch below, which stores UNKNOWN, so the preference
						// always gets a value.
						String apps = getApps.get("firewall", "block").trim();
						prefs.edit().putString("firewall_applist", apps).apply();
					} catch (Exception e) {
						// No list to block
						WriteLogToFile.write_general_default_log("Exception : " + e, VpnPermisionActivity.this,
								1);
						prefs.edit().putString("firewall_applist", "UNKNOWN").apply();
					}

					// prepare is asked again just before starting, so the firewall starts only
					// while consent is held; a non-null intent leaves it off.
					Intent intent = VpnService.prepare(this);
					if (intent == null) {
						SinkholeService.start("prepared", this);
						eObj.eventFirewallEnable();
						// vpnEnabled is set only once the start and the event calls have returned
						// without throwing.
						prefs.edit().putBoolean("vpnEnabled", true).apply();
					}
				} catch (Exception e) {
					WriteLogToFile.write_general_default_log("Firewall reading exception : " + e, this,
							1);
				}
				// Finishes after OK whether or not the firewall started; on RESULT_CANCELED the
				// dialog stays open for another try or Skip.
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				WriteLogToFile.writeCommunicationLog("VPN Permission denied", VpnPermisionActivity.this);
			}

		} else
			super.onActivityResult(requestCode, resultCode, data);

	}
}
