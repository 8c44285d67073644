/*
 * Pop-up activity that edits one SIM-watch contact, the phone number or the email address, as
 * chosen by the FROM_PHONE extra. The value is saved in default shared preferences under the keys
 * SIMWatchPreference reads. The email address is validated before saving and the phone number is
 * not. Close is hidden, and Cancel finishes without writing.
 */
package com.syviNia.antiTheft;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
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

import java.util.regex.Pattern;

public class SimWatchPopUp extends Activity
{

	/**
	 * SIMWatchPreference reads these same keys through string literals in onResume and
	 * onBackPressed.
	 */
	public static final String PHONE_SIMWATCH_NUMBER = "phone_simwatch_address";
	public static final String EMAIL_SIMWATCH_ADDRESS = "email_simwatch_address";
	public EditText etEmail;
	/**
	 * Launch extras; both onCreate and saveListener read FROM_PHONE from them, so the caller must
	 * supply them.
	 */
	public Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The title must be removed before setContentView for the request to take effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		setContentView(R.layout.comon_pupup);
		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The email_address layout is inflated into the middle of the shared pop-up layout, and
		// the same field serves for phone entry.
		inflater.inflate(R.layout.email_address, llCenter);
		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		btnCancle.setOnClickListener(cancleClickListener);
		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);
		Button btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setOnClickListener(saveListener);
		bundle = getIntent().getExtras();
		etEmail = (EditText) findViewById(R.id.email_address);
		TextView textEmailAddresstitle=(TextView)findViewById(R.id.commonTitleId);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SimWatchPopUp.this);
		if(bundle.getBoolean(SIMWatchPreference.FROM_PHONE)){
			textEmailAddresstitle.setText(R.string.enter_phone_number);
			etEmail.setText(pref.getString(PHONE_SIMWATCH_NUMBER,""));
			etEmail.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		else{
			textEmailAddresstitle.setText(R.string.enter_email_address);
			etEmail.setText(pref.getString(EMAIL_SIMWATCH_ADDRESS,""));
		}
		
		
		
		
	}

	public OnClickListener saveListener = new OnClickListener()
	{

		public void onClick(View v)
		{
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SimWatchPopUp.this);
			SharedPreferences.Editor editor = pref.edit();
			
			// Phone input is saved trimmed with no check.
			if (bundle.getBoolean(SIMWatchPreference.FROM_PHONE))
			{
				
				editor.putString(PHONE_SIMWATCH_NUMBER, etEmail.getText().toString().trim());
				editor.commit();
				Log.v("phone no", etEmail.getText().toString());
				finish();
			}
			else
			{
				if (Pattern.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", etEmail.getText().toString().trim()))
				{
					
					editor.putString(EMAIL_SIMWATCH_ADDRESS, etEmail.getText().toString().trim());
					editor.commit();
					Log.v("email address", etEmail.getText().toString());
				finish();
				}
				else
				{	if(etEmail.getText().toString().trim().equals("")){
					
					// An empty entry is accepted and saved, which clears the stored address.
					editor.putString(EMAIL_SIMWATCH_ADDRESS, etEmail.getText().toString().trim());
					editor.commit();
					Log.v("email address", etEmail.getText().toString());
					finish();
				}
				else{
					// The error text replaces the input and is selected, so typing overwrites it.
					etEmail.setText(R.string.email_address_incorrect);
					etEmail.selectAll();
					etEmail.setFocusable(true);
				}
				}
			}
		}
	};

	
	public OnClickListener cancleClickListener = new OnClickListener()
	{

		public void onClick(View v)
		{
			// Finishes without writing anything, so the stored value is unchanged.
			finish();
		}
	};

}
