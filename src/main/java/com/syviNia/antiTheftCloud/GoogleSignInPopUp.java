/*
 * Shows the shared popup layout with the account sign-in prompt placed in its middle section. The
 * close button is relabelled "configure" and opens the system sync settings, cancel just closes
 * the popup, and the OK button is hidden. Both clicks are written to the general log.
 */
package com.syviNia.antiTheftCloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

public class GoogleSignInPopUp extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.comon_pupup);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the screen width and
		// wraps its content height.
		getWindow().setLayout(-1, -2);
		
		// This object is used to set the Layout.
		LinearLayout llcenter = (LinearLayout)findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing llcenter as the root attaches the inflated prompt as its child.
		inflater.inflate(R.layout.sign_into_google, llcenter);	
		
		Button configure = (Button)findViewById(R.id.btnCloseCommon);
		Button ok = (Button)findViewById(R.id.btnOkCommon);
		ok.setVisibility(Button.GONE);
		configure.setText(R.string.configure);
				
		// Some Default Settings.
		((TextView)findViewById(R.id.commonTitleId)).setText(R.string.anti_theft);
		((ImageView)findViewById(R.id.titleImageView)).setImageResource(R.drawable.escan_logo);
			
		configure.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				WriteLogToFile.write_general_log("Internet Configure CLick", GoogleSignInPopUp.this);
				// Opens the system sync settings through the action string, then closes the popup
				// so it is not on the stack on return.
				Intent intent = new Intent("android.settings.SYNC_SETTINGS"); 
				startActivity(intent);
				finish();
			}
		});
		
		Button btnCancle = (Button)findViewById(R.id.btnCancelCommon);
		btnCancle.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				WriteLogToFile.write_general_log("Internet Cancel CLick", GoogleSignInPopUp.this);
				finish();
			}
		});
	}
}
