/*
 * Popup that reports a registration outcome passed in through Intent extras. REMAINING_STATUS
 * picks the case: -1 reads the ERROR string and matches known codes by substring, while the 3000
 * and 4000 series values map to fixed trial and license messages. A missing status defaults to -2
 * and leaves the layout's default text. Opening the popup also resets the "lastSMSSent" preference
 * to 0, and OK just finishes the activity.
 */
package com.syviNia.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

public class TimeExpiredPopUp extends Activity {
	/** Remaining status */
	public static final String REMAINING_STATUS = "remaining_status";
	/** Error occurred */
	public static final String ERROR = "error";
	/** Registration expiry date */
	public static final String EXPIRY_DATE = "remaining_time";

	@Override
	protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.comon_pupup);
	getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

	LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
	LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	inflator.inflate(R.layout.time_expired, llCenter);

	TextView tvFocus = (TextView) findViewById(R.id.commonTitleId);

	tvFocus.setText(R.string.escan_registration);

	TextView tvMessage = (TextView) findViewById(R.id.tvTimeExpired);
	Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
	btnCancle.setVisibility(View.GONE);
	Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
	btnClose.setVisibility(View.GONE);
	Button btnSave = (Button) findViewById(R.id.btnOkCommon);
	btnSave.setOnClickListener(okListener);

	Intent intent = getIntent();

	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	SharedPreferences.Editor edit = pref.edit();
	// The reset happens on every launch, before the status is read, whatever the outcome.
	edit.putLong("lastSMSSent", 0);
	edit.commit();

	int remainingStatus = intent.getIntExtra(REMAINING_STATUS, -2);
	switch (remainingStatus) {

	case -1:
		String error = intent.getStringExtra(ERROR);
		// Code for time not correct error code is 1009
		if (error.contains("1009")){
			tvMessage.setText(getString(R.string.device_date_not_correct_please_correct_the_date_and_try_again));
		}

		// Code for invalid license key error code is 1005
		else if (error.contains("1005")) {
			WriteLogToFile.writeCommunicationLog("TimeExpiredPopUp - Invalid Lic key, server response 1005", this);
			tvMessage.setText(getString(R.string.invalid_license_key));
		}

		// Code for key is already used error code is 1007
		else if (error.contains("1007")) {
			tvMessage.setText(getString(R.string.license_key_is_already_in_use_on_another_device));
		}

		// Code for key expired error code is 1006
		else if (error.contains("1006")) {
			tvMessage.setText(getString(R.string.license_key_expired_));
		}

		// Any other error code
		else {
			// An unmatched error shows the generic failure text with the trimmed error string in
			// parentheses.
			tvMessage.setText(getString(R.string.server_response_activation_failed) + " " + getString(R.string.error_code) + "("
					+ intent.getStringExtra(ERROR).trim() + ")");
		}
		break;
	case 3000:
		tvMessage.setText(R.string.trial_period_expired);
		break;
	case 3002:
		// Counts whole days left, truncated: an expiry 2.5 days ahead is 216000000 ms, which
		// divided by 86400000 gives 2. A missing EXPIRY_DATE is read as 0, which gives a negative
		// count.
		int remainingTimeInDays = (int) ((getIntent().getLongExtra(EXPIRY_DATE, 0) - System.currentTimeMillis()) / (86400000));
		// The day count fills the format placeholder in the trial success string.
		tvMessage.setText(String.format(getString(R.string.registration_successful_enjoy_using_trial_version_of_escan),remainingTimeInDays));
		break;
	case 4000:
		tvMessage.setText(R.string.license_key_expired);
		break;
	case 4001:
		tvMessage.setText(R.string.your_license_is_suspended);
		break;
	case 4002:
		tvMessage.setText(R.string.registration_successful_enjoy_using_escan);
		break;
	case 3001:
		tvMessage.setText(R.string.your_trial_period_is_suspended);
		break;

	// Any unlisted status, including the default of -2, sets no message.
	default:
		break;
	}
}

	View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
