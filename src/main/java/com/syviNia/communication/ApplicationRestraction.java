/*
 * Shows a popup saying the device is not registered, with the reason passed in the launching
 * intent's REASON_PHRAS extra. The reason is first saved to default shared preferences under
 * LAST_MESSAGE_STORED and then read back for display, so the text shown comes from preferences
 * rather than straight from the intent. Retry opens the registration screen, while Cancel and Back
 * send the user to the home screen; each of these closes the popup.
 */
package com.syviNia.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.license.RegistrationActivity;

public class ApplicationRestraction extends Activity {

	public static final String LAST_MESSAGE_STORED = "last_message_stored";
	public static final String REASON_PHRAS = "reason_phras";
	SharedPreferences pref ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String msg = getIntent().getStringExtra(REASON_PHRAS);
		WriteLogToFile.writeCommunicationLog(
				"In ApplicationRestraction msg - " + msg, this);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor edit = pref.edit();
		// An empty extra stores a fixed fallback text instead. A missing extra gives null, which
		// passes this check; storing null removes the key, so the getString below falls back to
		// its own default.
		if (!"".equals(msg)) {
			edit.putString(LAST_MESSAGE_STORED, msg);
			edit.commit();
		} else {
			edit.putString(LAST_MESSAGE_STORED, "Local Server Not Found");
			edit.commit();
		}
		// Must run before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);

		// Full width but only as tall as its content.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// dynamically inflate the restriction layout into the popup body
		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.application_restraction_layout,
				llCenter);

		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		btnCancle.setOnClickListener(cancleClickListener);

		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);

		Button btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setText(R.string.retry); // set as retry
		btnSave.setOnClickListener(okClickListener);

		TextView title = (TextView) findViewById(R.id.commonTitleId);
		title.setText(R.string.device_not_registered);
		
		TextView tvMessageRestriction = (TextView) findViewById(R.id.tvMessageRestraction);
		tvMessageRestriction.setText(pref.getString(LAST_MESSAGE_STORED, "Device not Enrolled"));

	}

	/**
	 * Sends the user to the home screen and finishes, so this popup is not left in the back stack.
	 */
	public OnClickListener cancleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			finish();
		}
	};

	public OnClickListener okClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Retry opens registration with activation_using set to 2. CLEAR_TOP reuses a
			// registration screen already in the task by clearing the activities above it.
			Intent intent = new Intent(ApplicationRestraction.this,
					RegistrationActivity.class);
			intent.putExtra("activation_using", 2);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		
		// Back behaves like Cancel: go home and close.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		finish();
		super.onBackPressed();
	}

}
