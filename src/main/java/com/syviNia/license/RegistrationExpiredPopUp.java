/*
 * Popup that tells the user why registration is needed, choosing its text from the key stored
 * under "ktlk" in the default preferences. The key is trimmed and decoded by EnDecode. A zero
 * return lets the decoded license type pick the trial-expired or license-expired message. A
 * missing key or a failed decode shows the please-register text. The message goes into the shared
 * popup frame, whose OK button just closes the activity.
 */
package com.syviNia.license;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;

public class RegistrationExpiredPopUp extends Activity {

	public static final String REGISTRATION_EXPIRED_STRING = "registration_expired_string";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String strMsg = null;
		String lickey = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The default of null sends a key that was never saved to the please-register branch.
		lickey = pref.getString("ktlk", null);
		if (lickey != null) {
			EnDecode objDecode = new EnDecode();
			int nReturn = objDecode.tDecode(lickey.trim().toCharArray());

			if (nReturn == 0x00) {
				// Any license type other than 1 or 2 leaves strMsg null, so this method gives the
				// message view no text.
				KeyData data = objDecode.getResult();
				// 1 = trial key, 2 = commercial key
				if (data.getTypeOfLic() == 1) {
					strMsg = getResources().getString(R.string.trial_period_expired);
				} else if (data.getTypeOfLic() == 2) {
					strMsg = getResources().getString(R.string.license_has_expired);
				}
			}else{
				strMsg = getResources().getString(R.string.please_register);
			}
		}else{
			strMsg = getResources().getString(R.string.please_register);
		}

		// Called after the preference work but still before setContentView, because window
		// features must be requested before any content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.registration_expired_pop_up, llCenter);
		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setText(strMsg);
		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		btnCancle.setVisibility(View.GONE);
		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);
		Button btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setOnClickListener(okListener);
		TextView tvTitle = (TextView) findViewById(R.id.commonTitleId);
		// The title is always the please-register text, whichever message was chosen.
		tvTitle.setText(getResources().getString(R.string.please_register));
		ImageView iveScanHead = (ImageView) findViewById(R.id.titleImageView);
		iveScanHead.setImageDrawable(getResources().getDrawable(R.drawable.escan_dialog_logo));

	}

	public View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
