/*
 * Shows a popup that asks for the admin password before changing the Wi‑Fi restriction settings.
 * The typed text is compared with a stored password that is read from default shared preferences
 * and decoded first. On a match, the restriction flags and a settings-changed flag are written and
 * the activity closes. On a mismatch, an error is shown and the field is cleared so the user can
 * try again. Cancel closes the popup without writing anything.
 */
package com.syviNia.additional;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.license.EscanEncoder;

/** 
 * Description 
 *  Class to show the activity for entering the password for Wifi Restriction Enable/Disable.
 * It has the listeners OKListener and cancleListener.
*/public class WifiRestictionEnableDisable extends Activity{
	

	Intent Activityintent;
	/**
	 * Assigned in the OK listener on every click, not in onCreate.
	 */
	EditText etPassword ;
	boolean screamStatus;
	TextView tvSecretCodeError;
	String password="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activityintent = getIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		// The popup fills the screen width, and its height wraps the inflated form.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout llCenter = (LinearLayout)findViewById(R.id.middelCommonLayout);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Puts the password form into the middle of the shared popup; the OK listener looks up the
		// field and error label from this layout.
		inflator.inflate(R.layout.sream_layout, llCenter);
		
		Button btnCancle = (Button)findViewById(R.id.btnCancelCommon);
		btnCancle.setText(R.string.cancel);
		btnCancle.setOnClickListener(cancleListener);
		
		Button btnClose = (Button)findViewById(R.id.btnCloseCommon);
		// Hides the close button, so only Cancel and the relabelled OK button are shown.
		btnClose.setVisibility(View.GONE);
		
		Button btnSave = (Button)findViewById(R.id.btnOkCommon);
		btnSave.setText(R.string.disable);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(OKListener);
		
		TextView tvTitle = (TextView)findViewById(R.id.commonTitleId);
		tvTitle.setText(R.string.wifi_restriction);
			
		TextView tvSecretCode = (TextView)findViewById(R.id.tvSecretCode);
		tvSecretCode.setText(R.string.enter_admin_password);
		
		TextView tvScreamMessage = (TextView)findViewById(R.id.tvScreamMessage);
		tvScreamMessage.setText(R.string.please_enter_your_admin_password_to_disable_wifi_restriction_);			
		
		PreferenceManager.getDefaultSharedPreferences(this);
		
		
	}
	private OnClickListener cancleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			finish();
			
		}
	};

	private OnClickListener OKListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			
			etPassword = (EditText)findViewById(R.id.etPassword_scream);
			tvSecretCodeError = (TextView)findViewById(R.id.tvSecretCodeError_scream);
			
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(WifiRestictionEnableDisable.this);
			// Reads the stored admin password under "cn_dsa" and decodes it with EscanEncoder
			// before comparing.
			String password = EscanEncoder.androidDecode(pref.getString("cn_dsa", null));
			
			// Both sides are trimmed and compared case-sensitively, so " abc " matches a stored
			// "abc" but "ABC" does not.
			if(etPassword.getText().toString().trim().equals(password.trim()))
			{
				
				SharedPreferences.Editor editor = pref.edit();
				// Sets is_wifi_restricted to true and is_wifi_restriction_ssid to false in one
				// synchronous commit.
				editor.putBoolean("is_wifi_restricted", true);
				editor.putBoolean("is_wifi_restriction_ssid", false);
				editor.commit();
				
				SharedPreferences.Editor edit = pref.edit(); 		
				// Sets is_setting_change in a second commit, after the restriction flags are
				// saved.
				edit.putBoolean("is_setting_change", true);
				edit.commit();
				
				finish();
			}
			else{
				
				// On a wrong password the activity stays open, the error becomes visible and the
				// input is emptied.
				tvSecretCodeError.setVisibility(View.VISIBLE);
				tvSecretCodeError.setText(getResources().getString(R.string.secret_Code_incorrect));
				etPassword.setText("");
			}
			
		}
		
	};
	

}
