/*
 * Dialog-styled activity that asks the user to register. It fills the shared popup frame with the
 * boot registration content and hides the cancel and close buttons, so OK is the only exit.
 * Pressing OK opens the License activity and finishes this one.
 */
package com.syviNia.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;

public class RegistrationBootPopUp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates straight into llCenter, so the registration content lands in the middle slot of
		// the shared popup frame.
		inflater.inflate(R.layout.registration_popup_boot, llCenter);
		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		btnCancle.setVisibility(View.GONE);

		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);
		Button btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setOnClickListener(saveClickListener);
		TextView tvFocus = (TextView) findViewById(R.id.commonTitleId);
		tvFocus.setText(R.string.register);
	}

	View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RegistrationBootPopUp.this, License.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);
			finish();
		}
	};
}
