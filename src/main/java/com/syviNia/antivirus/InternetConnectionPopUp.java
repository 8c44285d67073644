/*
 * Shows the shared popup frame with an internet-connection message and two actions. The OK button
 * is hidden and the Close button is relabelled Configure. Configure logs the click, opens the
 * system wireless settings and closes the popup. Cancel logs the click and closes the popup.
 */
package com.syviNia.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

public class InternetConnectionPopUp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		LinearLayout llcenter=(LinearLayout)findViewById(R.id.middelCommonLayout);
		LayoutInflater inflator=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The message layout goes into the frame's middle section, so its views are found through
		// this activity like the frame's own.
		inflator.inflate(R.layout.internet_connection, llcenter);
		
		// This is the common layout's Close button, which is relabelled Configure below, leaving
		// Configure and Cancel as the only visible buttons.
		Button configureButton=(Button)findViewById(R.id.btnCloseCommon);
		Button btnOkButton=(Button)findViewById(R.id.btnOkCommon);
		
		btnOkButton.setVisibility(View.GONE);
		
		configureButton.setText(R.string.configure);
		
		TextView tvTitle=(TextView)findViewById(R.id.commonTitleId);
		tvTitle.setText(R.string.internetConnection);
		
		ImageView imgTitle=(ImageView)findViewById(R.id.titleImageView);
		imgTitle.setImageResource(R.drawable.escan_logo);
		
		configureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WriteLogToFile.write_general_log("Internet Configure CLick", InternetConnectionPopUp.this);
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
				// finish runs right after startActivity, so returning from the settings screen
				// skips this popup.
				finish();
			}
		});
		
		Button btnCancle=(Button)findViewById(R.id.btnCancelCommon);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WriteLogToFile.write_general_log("Internet Cancel CLick", InternetConnectionPopUp.this);
				finish();
			}
		});
	}
}
