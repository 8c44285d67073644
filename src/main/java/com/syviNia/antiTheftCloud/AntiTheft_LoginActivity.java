/*
 * Runs the anti-theft sign-in screen. Once the email, password and alias are checked on the UI
 * thread, a background thread builds a brace-delimited request from them plus the stored
 * registration id, license key, device id and MAC address, and posts it to the login URL. The
 * thread reports progress and the server's status code to a handler. The handler shows the
 * progress dialog, maps each zero or negative code to an error text, or on success records the
 * registration in default preferences, schedules the alarm and opens Block. After success the
 * thread sends a second request saying whether blocking is on.
 */
package com.syviNia.antiTheftCloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.antivirus.InternetConnectionPopUp;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.EscanException;
import com.syviNia.license.EscanServerCommunication;
import com.syviNia.license.License;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AntiTheft_LoginActivity extends Activity{
	private static final String TAG="ANtiTheft_LoginActivity";	
	public static final String ANTI_THEFT_LOGIN_URL = "http://server.example/mwscnew/chkatservices1.asp";

	EditText login, password;
	private EditText aliasName;
	TextView tvError;
	private static final int DIALOG_LOGIN = 1;
	private static final int DIALOG_LOGIN_ERROR = 2;
	private static final int DIALOG_LOGIN_SUCCESS = 3;
	private static final int BEGIN = 1001;
	protected static final int SUCCESS = 1;
	private static final int DIALOG_NO_REGISTRATION = 4;
	private String recoveryKey;
	private String packageName;
	protected static final String YES = "YES";
	protected static final String NO = "NO";
	/**
	 * Shared by both server requests made on the worker thread; constructed with this activity as
	 * its context.
	 */
	EscanServerCommunication esc = new EscanServerCommunication(this);
	public SharedPreferences pref;
	/**
	 * Read from preferences in onCreate; true means an earlier login succeeded.
	 */
	private boolean registrationDone=false;
	/**
	 * Returns true only when an active network exists and reports itself connected; doLogin does
	 * its own check, testing only that an active network exists.
	 */
	public boolean checkNetwork() {
		ConnectivityManager cm =(ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return(true);
		}
		return(false);
	}
	/**
	 * Created with the activity, so its messages run on the UI thread; the worker thread reaches
	 * the screen only through these messages. BEGIN opens the progress dialog and each listed
	 * status closes it before showing its result.
	 */
	final Handler antiTheftLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case BEGIN:
				showDialog(DIALOG_LOGIN);
				break;
			// Also sent when the request throws, or when the reply is empty or has no brace.
			case -6:	//Could not connect to the server
				dismissDialog(DIALOG_LOGIN);
				tvError.setVisibility(View.VISIBLE);

				tvError.setText(getString(R.string.server_error_please_try_again_later_));
				break;
			case -5:	//Device registration id does not match with the one in the server
				dismissDialog(DIALOG_LOGIN);
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(getString(R.string.device_registration_id_does_not_match_with_the_one_in_the_server));
				break;
			case -4:	//"This deviceId is managed by another anti theft account"
				dismissDialog(DIALOG_LOGIN);
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(getString(R.string.this_device_is_managed_by_another_anti_theft_account));
				break;
			case -3:	//"Registration not completed"
				dismissDialog(DIALOG_LOGIN);
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(getString(R.string.registration_not_completed));
				break;
			case -2:	//"Account suspended"
				dismissDialog(DIALOG_LOGIN);
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(getString(R.string.account_suspended));
				break;
			case -1:	//"Service not available"
				dismissDialog(DIALOG_LOGIN);
				tvError.setVisibility(View.VISIBLE);
				tvError.setText("Service not available");
				break;
			// Zero is also what a non-numeric status field becomes.
			case 0:
				dismissDialog(DIALOG_LOGIN);		
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(getString(R.string.authentication_fails));
				break;
			// The registered_on_server flag written here is the one onCreate reads, so later
			// launches skip this screen.
			case SUCCESS:
				dismissDialog(DIALOG_LOGIN);
				SharedPreferences settings =
					PreferenceManager.getDefaultSharedPreferences(AntiTheft_LoginActivity.this);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("registered_on_server", true);
				editor.commit();
				GCMRegistrar.setRegisteredOnServer(AntiTheft_LoginActivity.this, true); //storing the registered on server variable
				Intent block = new Intent(AntiTheft_LoginActivity.this,Block.class);
				startActivity(block);
	// Antitheft starts when the user logs in
				commonGlobalVariables.setAlarm(AntiTheft_LoginActivity.this);			
				// Finishing removes the login screen so Back from Block does not return here.
				finish();
				break;
			default:
				break;
			}			
		}			
	};	
	/**
	 * Started on a new thread for each login tap by doLogin; it does blocking network I/O, so it
	 * must not run on the UI thread.
	 */
	private final Runnable antiTheftLoginRunnable = new Runnable() {

		@Override
		public void run() {

			// Queued first so the progress dialog is open before any status message, since one
			// thread's messages are handled in order.
			antiTheftLoginHandler.sendEmptyMessage(BEGIN);

			int status=0;
			int next_request_to_server=0;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AntiTheft_LoginActivity.this);
			
			String login_input = login.getText().toString().trim();
			String password_input = password.getText().toString().trim();
			String strAliasName = aliasName.getText().toString().trim();
			// UNKNOWN stands in for values missing from preferences, so every request field has a
			// value.
			String device_regis_id = prefs.getString("registration_id", "UNKNOWN");
			String lic_key = prefs.getString("ktlk", "UNKNOWN");
// IMEI number

			TelephonyManager  telManager =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			String IMEIID = telManager.getDeviceId();
			// Null or empty device ids become UNKNOWN before upper-casing, so toUpperCase is never
			// called on null.
			if(IMEIID == null || IMEIID.length() ==0)
				IMEIID = "UNKNOWN";
			IMEIID = IMEIID.toUpperCase();

// MAC address
			WifiManager wifiManager= (WifiManager)getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String macAddress;
			// From API 23 the MAC comes from a helper instead of WifiInfo; below that a null
			// address becomes an empty string.
			if(Build.VERSION.SDK_INT >= 23) {
				macAddress=commonGlobalVariables.getMacAddrForMashMallow();
			}
			else
			{
				macAddress = wifiInfo.getMacAddress() == null ? "" : wifiInfo.getMacAddress().toUpperCase();
			}			
			// An empty address falls back to a second helper that takes this activity as context.
			if(macAddress == "UNKNOWN" || macAddress.length() == 0 ){
				macAddress = commonGlobalVariables.mac_Address(AntiTheft_LoginActivity.this);
			}
			else{
				if(macAddress == "UNKNOWN" && macAddress.length() >= 0)	{
					//Do nothing
				}
				else{
					// Writes only when the address differs from the stored mac_address, ignoring
					// case, so repeated logins skip needless commits.
					if(!macAddress.equalsIgnoreCase(prefs.getString("mac_address", "UNKNOWN"))){
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("mac_address", macAddress);
						editor.commit();

					}
				}				
			}
			boolean hasTelephonyFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			// Sent as YES or NO so the server can tell whether the device has telephony.
			String strHasTelephonyFeature = hasTelephonyFeature ? YES : NO;
			// Read before the request so the follow-up report reflects the block state at login
			// time.
			Boolean anti_theft_status = prefs.getBoolean("block_state", false);
			
			// Fields are joined by braces in a fixed order; the alias and the telephony flag are
			// separated by the shared separator constant instead of a brace.
			String parameters = "1{" + device_regis_id + "{" + lic_key + "{" + IMEIID + "{" + login_input + "{" + password_input + 
					"{1{1{0{0{0{" + strAliasName + commonGlobalVariables.DATA_SEPARATER + strHasTelephonyFeature;
			
			EscanEncoder.androidEncode(parameters);
			// the password is masked in the log
			WriteLogToFile.write_general_log(TAG+"Sending Parameters - "+parameters.replace("{" + password_input + "{", "{****{"),AntiTheft_LoginActivity.this);
			String response = null;
			
			try {
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("action",parameters));
				// Blocking POST that carries the whole request as the single action parameter.
				response = esc.communicate(ANTI_THEFT_LOGIN_URL, param, EscanServerCommunication.POST);
				WriteLogToFile.write_general_log(TAG+"Server response - "+response,AntiTheft_LoginActivity.this);
			} catch (EscanException e) {
				// The run continues after this message; response stays null, so the check below
				// also ends the run.
				antiTheftLoginHandler.sendEmptyMessage(-6);
			}
			if(response == null || response.trim().length() == 0)
			{
				antiTheftLoginHandler.sendEmptyMessage(-6); //either the server response could not be parsed or there was some unknown error at the server
				return;
			}
			response = response.trim(); //removing any leading and trailing whitespaces
			// A reply without a brace cannot hold the status and interval fields, so it is treated
			// as a server error.
			if (response.contains("{") == false )
			{
				antiTheftLoginHandler.sendEmptyMessage(-6);	//Server error
				return;
			}

			String [] arrResponse = null;

			try{
				// For a reply 1{30 the split yields [1, 30], so status becomes 1 and the request
				// interval 30.
				arrResponse = response.split("\\{");
			}
			catch (Exception e)
			{							
				return;
			}

			if(arrResponse.length > 0)
			{
				String strStatus = arrResponse[0];
				try{
					status = Integer.parseInt(strStatus);
				}
				catch (Exception e)
				{								
					// A non-numeric status maps to 0, which the handler shows as an authentication
					// failure.
					status = 0;
				}
			}

// Request interval to the server, as provided by the server
			if(arrResponse.length > 1)
			{
				String strNext_request_to_server = arrResponse[1];
				try{
					next_request_to_server = Integer.parseInt(strNext_request_to_server);
				}
				catch (Exception e)
				{								
					next_request_to_server = 0;
				}
			}
			// Stored whatever the status, so a failed login still records the interval; a missing
			// or non-numeric field stores 0.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("next_request_to_server", next_request_to_server);
			editor.commit();

			// The third field is only passed to parseInt, and any parse failure is ignored.
			if(arrResponse.length > 2)
			{
				String strRegistration_code = arrResponse[2];
			
				try{
					Integer.parseInt(strRegistration_code);
				}
				catch (Exception e)
				{
				}
			}
		
			// Every status is posted, including ones the handler's default branch ignores; only
			// SUCCESS goes on to the status report.
			antiTheftLoginHandler.sendEmptyMessage(status);
			if(status != SUCCESS)
				return;
			String Anti_Theft_Status_Parameters;
			// The last field is 1 when blocking is on and -1 when off, matching the format notes
			// below.
			if(anti_theft_status == true)
			{
				Anti_Theft_Status_Parameters = "4{" + IMEIID + "{" + macAddress + "{" + lic_key + "{1";
				Log.v("Parameters",Anti_Theft_Status_Parameters);
			}
			else
			{
				Anti_Theft_Status_Parameters = "4{" + IMEIID + "{" + macAddress + "{" + lic_key + "{-1";
				Log.v("Parameters",Anti_Theft_Status_Parameters);
			}
			// Runs on the same worker thread after SUCCESS was queued, so the handler may already
			// have finished the activity; the reply is only logged.
			send_anti_theft_status_to_Server(Anti_Theft_Status_Parameters);
			//4{<IMEI>{<MAC>{<licencekey>{1  -Block
			//4{<IMEI>{<MAC>{<licencekey>{-1 -UnBlock
		}
		// A failure here only posts -6; the login result has already been reported.
		private void send_anti_theft_status_to_Server(String anti_Theft_Status_Parameters) {
			try {
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("action",anti_Theft_Status_Parameters));
				String response = esc.communicate(ANTI_THEFT_LOGIN_URL, param, EscanServerCommunication.POST);
				WriteLogToFile.write_general_log(TAG+"Server response - "+response,AntiTheft_LoginActivity.this);
			} catch (EscanException e) {
				antiTheftLoginHandler.sendEmptyMessage(-6);
			}	
		}
	};
	/**
	 * Opens the account-creation page in whatever activity handles VIEW for the URL; a toast is
	 * shown when none exists.
	 */
	public void createAccountClick(View view){
		WriteLogToFile.write_registration_log("Create Account", AntiTheft_LoginActivity.this);
		Intent open_create_account_link = new Intent(Intent.ACTION_VIEW);		
		try{
			open_create_account_link.setData(Uri.parse("http://server.example/mwscnew/customerlogin.asp?deviceid=XXXXXXX&key=YYYYYYY"));
			startActivity(open_create_account_link);			
		}catch(android.content.ActivityNotFoundException anfe)
		{
			Toast.makeText(getApplicationContext(), R.string.browser_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Validates on the UI thread before any thread starts: all three fields must be non-empty
	 * after trimming, otherwise the error text is shown and nothing is sent.
	 */
	private void doLogin() {

		String login_input = login.getText().toString().trim();
		String password_input = password.getText().toString().trim();
		String strAliasName = aliasName.getText().toString().trim();
		if(login_input.length() ==0 
				|| password_input.length() == 0 ||
				strAliasName.length() == 0){
			tvError.setText(R.string.please_enter_all_the_fields);
			tvError.setVisibility(View.VISIBLE);
			return;
		}
		ConnectivityManager cm =(ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();	
		// With no active network the pop-up activity is started instead of the login thread.
		if(activeNetworkInfo != null){
			// Internet connection available
			Thread antiTheftLoginThread = new Thread(antiTheftLoginRunnable);
			antiTheftLoginThread.start();
		}
		else {
			Intent noInternetConnectionIntent =new Intent(AntiTheft_LoginActivity.this,InternetConnectionPopUp.class);
			noInternetConnectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(noInternetConnectionIntent);//User not connected to internet connection popup

		}

	}
	/**
	 * Click entry that delegates to doLogin.
	 */
	public void loginClick(View v)	{
		doLogin();	
	}
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anti_theft_login);

		SharedPreferences settings =
			PreferenceManager.getDefaultSharedPreferences(this);
		// A true flag means a previous login succeeded, so the screen hands off to Block and
		// finishes.
		registrationDone = settings.getBoolean("registered_on_server", false);
		if(registrationDone) {
			Intent block = new Intent(AntiTheft_LoginActivity.this,Block.class);
			startActivity(block);
			finish();
		}

		// These lookups run even after finish is called above; the views must be bound before any
		// click or handler message uses them.
		login = (EditText) findViewById(R.id.etEmailAddress)	;
		password = (EditText) findViewById(R.id.etPassword);
		aliasName = (EditText) findViewById(R.id.etAlias);
		tvError = (TextView) findViewById(R.id.tvError);
	}

	/**
	 * Builds dialogs by id for showDialog; the login progress dialog cannot be cancelled, so only
	 * a status message from the worker thread closes it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.anti_theft_login);
		switch (id) {
		case DIALOG_LOGIN: 
			dialog = ProgressDialog.show(this, getString(R.string.anti_theft_login), 
					getString(R.string.verifying_username_and_password));
			dialog.setCancelable(false);
			break;		
		case DIALOG_LOGIN_ERROR:
		case DIALOG_LOGIN_SUCCESS:
			adb.setCancelable(false);
			if(DIALOG_LOGIN_ERROR == id)
				adb.setMessage(R.string.login_error_please_check_username_and_password);
			else
				adb.setMessage(R.string.login_successfull);
			adb.setPositiveButton(R.string.ok, null);
			dialog = adb.create();
			break;
		case DIALOG_NO_REGISTRATION:
			adb.setMessage(R.string.email_id_not_found_please_register_application_for_password_recovery_);
			adb.setCancelable(false);			
			// OK opens the License screen with showPage set to true.
			adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WriteLogToFile.write_general_log("Password recovery click - no email id found",AntiTheft_LoginActivity.this);
					Intent registerIntent = new Intent(AntiTheft_LoginActivity.this, License.class);
					registerIntent.putExtra("showPage", true);
					startActivity(registerIntent);
				}
			});
			dialog = adb.create();
			break;
		}
		return dialog;
	}
	/**
	 * Only defers to the base class; the new intent is neither stored nor read.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
