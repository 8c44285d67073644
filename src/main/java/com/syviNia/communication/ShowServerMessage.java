package com.syviNia.communication;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.commonGlobalVariables;

/**
 * Popup activity that shows an administrator message from the "server_message_to_be_shown" extra,
 * with a single OK button that closes it. The extra must be present.
 */
public class ShowServerMessage extends  Activity{
	
	SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String messageToBeShown = getIntent().getStringExtra("server_message_to_be_shown");
		// Only "%20" is turned back into spaces. Other escapes stay as they are, e.g.
		// "Hi%20there%21" shows "Hi there%21".
		messageToBeShown = messageToBeShown.replaceAll("%20", " ");

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// Must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.comon_pupup);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		getWindow().setLayout(-1, -2);
		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);

		LayoutInflater myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		myInflater.inflate(R.layout.application_restraction_layout, llCenter);

		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		btnCancle.setVisibility(View.GONE);
		
		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);
		
		Button btnSave= (Button) findViewById(R.id.btnOkCommon);
		btnSave.setText(R.string.ok);
		
		btnSave.setOnClickListener(okClickListener);
		
		TextView tv = (TextView) findViewById(R.id.commonTitleId);
		tv.setText(R.string.administrator_message);

		
		
		TextView tvMessageRestraction = (TextView) findViewById(R.id.tvMessageRestraction);
		tvMessageRestraction.setText(messageToBeShown);
		
		// The alert sound plays only when key_sound_alert is on. It is off by default.
		if(pref.getBoolean("key_sound_alert", false)){
			commonGlobalVariables.notificationAlert(this);
		}
	}
	public View.OnClickListener okClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			ShowServerMessage.this.finish();
			
		}
	};
	
}
