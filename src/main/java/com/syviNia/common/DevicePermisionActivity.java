/*
 * Shows a popup prompt that sends the user to the system usage access settings. Both buttons first
 * call commonGlobalVariables.notifyFirst. Skip checks the main activity's static checkAdmin flag;
 * when it is set, Skip stores "adminlogin" = true in the "ADMIN" preferences, then finishes with
 * result code 2000. Next opens the usage access settings for a result. Any return from that screen
 * makes this prompt report RESULT_OK and close. Back does nothing.
 */
package com.syviNia.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.EScanAntivirusMainActivity;
import com.syviNia.adp.work.R;

public class DevicePermisionActivity extends Activity {

	/**
	 * Request code for the usage access settings screen, distinct from the 1001 and 1003 codes
	 * used by the other prompts.
	 */
	public static final int REQUEST_ENABLE = 1002;
	/**
	 * Assigned only inside the Skip handler.
	 */
	public SharedPreferences getPref;
	public static final String TAG = "DevicePermissionActivity";
	ComponentName mAdminName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout llcenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_applock_permission, llcenter);
		TextView titileTextview = ((TextView) findViewById(R.id.commonTitleId));
		titileTextview.setText(R.string.title_activity_parental_permission);
		Button btnCross = ((Button) findViewById(R.id.btnCancelCommon));
		btnCross.setVisibility(View.GONE);
		Button closeButton = ((Button) findViewById(R.id.btnCloseCommon));
		closeButton.setText(R.string.skip);
		closeButton.setOnClickListener(skipListener);
		Button okButton = ((Button) findViewById(R.id.btnOkCommon));
		okButton.setText(R.string.next);
		okButton.setOnClickListener(clickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_device_admin, menu);
		return true;
	}

	OnClickListener skipListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			commonGlobalVariables.notifyFirst(DevicePermisionActivity.this);
			if (EScanAntivirusMainActivity.checkAdmin) {
				// Mode 0 is MODE_PRIVATE, so only this app can read the "ADMIN" preferences file.
				getPref = getSharedPreferences("ADMIN", 0);
				SharedPreferences.Editor edit = getPref.edit();
				edit.putBoolean("adminlogin", true);
				// commit writes synchronously, so the flag is on disk before finish returns
				// control to the caller.
				edit.commit();
			}
			// 2000 signals an explicit skip and differs from both RESULT_OK and RESULT_CANCELED.
			setResult(2000);
			finish();
		}
	};
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			commonGlobalVariables.notifyFirst(DevicePermisionActivity.this);
			Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
			startActivityForResult(intent, REQUEST_ENABLE);
		}
	};

	@Override
	public void onBackPressed() {
		// Back is ignored; the user has to choose Skip or Next
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("Request code", requestCode + ":" + resultCode + ":" + data);
		switch (requestCode) {
		case REQUEST_ENABLE:
			// resultCode is ignored. Whether usage access was actually granted is not checked
			// here.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}

	}

}
