/*
 * Shows a registration reminder inside the shared popup layout and, when its single OK button is
 * pressed, opens the License screen and closes. onCreate inflates the registration body into the
 * popup's middle area, hides the cancel and close buttons and wires OK to saveClickListener.
 */
package com.syviNia.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.license.License;

/**
 * Update Registration Reminder activity is for displaying notification of
 * product registration to the user.
 * 
 * 
 */
public class UpdatePopUpNotification extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because the popup sets its own title text instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.update_registration, llCenter);

		Button btnCancle;

		btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		// With cancel and close hidden, OK is the only button left on the reminder.
		btnCancle.setVisibility(View.GONE);

		Button btnClose;

		btnClose = (Button) findViewById(R.id.btnCloseCommon);

		btnClose.setVisibility(View.GONE);

		Button btnSave;

		btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setOnClickListener(saveClickListener);

		TextView tvTitle = (TextView) findViewById(R.id.commonTitleId);
		tvTitle.setText(R.string.update);
	}

	OnClickListener saveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UpdatePopUpNotification.this,
					License.class);
			// MAIN with LAUNCHER makes License open as if from the launcher; finishing right after
			// removes the reminder from the back stack.
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);
			finish();

		}
	};
}
