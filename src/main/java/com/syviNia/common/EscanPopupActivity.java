/*
 * Shows a popup telling the user that a feature is restricted, with a close button as the only
 * action. The title and message come from string resources placed into the shared popup frame.
 * Closing simply finishes the activity without setting a result. Unlike the permission prompts,
 * this activity does not override onBackPressed, so Back closes it as usual.
 */
package com.syviNia.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;

public class EscanPopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because requesting a window feature afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		LinearLayout llcenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Content comes from the internet_connection layout. Only its tvUpdateAntivirus text view
		// is used here, with its text replaced below.
		inflater.inflate(R.layout.internet_connection, llcenter);
		
		Button closeButton = ((Button) findViewById(R.id.btnCloseCommon));
		Button OkButton = ((Button) findViewById(R.id.btnOkCommon));
		Button btnCross = ((Button) findViewById(R.id.btnCancelCommon));
		// Hiding OK and the cross button leaves close as the only button.
		OkButton.setVisibility(View.GONE);
		btnCross.setVisibility(View.GONE);
		TextView titileTextview = ((TextView) findViewById(R.id.commonTitleId));
		titileTextview.setText(R.string.escan_manage_space);
		
		TextView textView=(TextView)findViewById(R.id.tvUpdateAntivirus);
		textView.setText(R.string.this_feature_is_restricted_by_escan);
		
		
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
