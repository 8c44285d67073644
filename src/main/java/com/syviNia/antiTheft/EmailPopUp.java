package com.syviNia.antiTheft;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;

import java.util.regex.Pattern;

/**
 * This activity is implementation of email address setting popup. 
 * This activity is used to set email address.
 */

public class EmailPopUp extends Activity{
	
	public static final String EMAIL_ADDRESS_LOCATE = "locate_email_id";
	public EditText etEmail;
	public View.OnClickListener cancleClickListener=new View.OnClickListener() {
		public void onClick(View arg0) {
			EmailPopUp.this.finish();
		}
	};
	public View.OnClickListener saveListener=new View.OnClickListener() {
		public void onClick(View arg0) {
			
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(EmailPopUp.this);
			SharedPreferences.Editor editor = pref.edit();
						
			if(!Pattern.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", etEmail.getText().toString().trim())){
				if(etEmail.getText().toString().trim().equals("")){
					/*empty email address is entered and saved in shared preference*/
					editor.putString(EMAIL_ADDRESS_LOCATE, etEmail.getText().toString().trim());
					editor.commit();
					Log.v("email address",etEmail.getText().toString());
					EmailPopUp.this.finish();
				}else{
					/*Informing the user about invalid email address*/
					etEmail.setText(R.string.email_address_incorrect);
					etEmail.selectAll();
					etEmail.setFocusable(true);
					
				}
				
			}else{
				/*valid email address is entered and save the address in shared preference*/
				editor.putString(EMAIL_ADDRESS_LOCATE, etEmail.getText().toString().trim());
				editor.commit();
				Log.v("email address",etEmail.getText().toString());
				EmailPopUp.this.finish();
			}
			
		}
	};
	
	/**
	 * Called when the activity is first created. This is where you should do all of your normal static set up:
	 * create views, bind data to lists, and so on. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		/*Common layout is created
		 * Email address layout is included in the middle layout*/
		LinearLayout llCenter=(LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflates=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflates.inflate(R.layout.email_address,llCenter);
		
		/*For dispalying the cancel button on screen*/
		Button btnCancle=(Button) findViewById(R.id.btnCancelCommon);
		btnCancle.setOnClickListener(cancleClickListener);
		
		/*The close button of the popup is hidden*/
		Button btnCancleCross=(Button) findViewById(R.id.btnCloseCommon);
		btnCancleCross.setVisibility(View.GONE);
		
		/*OK button is displayed on screen*/
		Button btnSave=(Button) findViewById(R.id.btnOkCommon);
		btnSave.setOnClickListener(saveListener);
		
		/*Email address set by user in shared preference is displayed on screen*/
		etEmail=(EditText) findViewById(R.id.email_address);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if(pref.contains(EMAIL_ADDRESS_LOCATE)){
			etEmail.setText(pref.getString(EMAIL_ADDRESS_LOCATE, ""));

		}
		
		TextView tvTitle=(TextView) findViewById(R.id.commonTitleId);
		tvTitle.setText(R.string.enter_email_address);
		
		
	}
}
