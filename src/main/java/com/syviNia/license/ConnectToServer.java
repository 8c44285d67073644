/*
 * Shows a popup while a background registration thread runs, then turns each result code the
 * handler receives into a message, stored preferences and an activity result. onCreate builds the
 * dialog with OK disabled and reads the "method" and "registration type" extras. It then records
 * Bluetooth presence in the default SharedPreferences and starts RegistrationThread with this
 * activity, the handler and both extras. The handler switches on msg.what, and on code -14 on
 * msg.arg1, to pick the text. Back presses are ignored, so the popup closes only through OK or the
 * cases that call finish.
 */
package com.syviNia.license;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

public class ConnectToServer extends Activity {
	private RegistrationThread regThread;
	private TextView tvMessage, tvTitle;
	private Button btnOk;
	/**
	 * Preference key under which bluetoothStatus stores "1" when a default adapter exists and "0"
	 * otherwise.
	 */
	public static final String BLUETOOTHSTATUS = "bluetoothstatus";
	private ProgressBar pbServer;
	
	/*
	 * Result code set after the activation SMS has been sent; activation completes once the server responds
	 */
	public static final int RESULT_SMS_SERVER_RESPONSE = -3;
	

	/**
	 * Preference flag that this activity only ever sets to true, on an OK press and on code 3003.
	 */
	public static final String SET_PREFERENCE_IF_SERVER_ERROR_FOR_ALPHAMART="set_preference_if_server_error_for_alphamart";
	/**
	 * Left empty so the back key cannot dismiss the popup.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		// Fills the screen's width but only as much height as the inflated content needs.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout llMiddle = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing llMiddle as the root attaches the server-response layout inside the common
		// popup's middle area.
		inflater.inflate(R.layout.custom_server_response_dialog, llMiddle);

		tvTitle = (TextView) findViewById(R.id.commonTitleId);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setText(R.string.enrolling_now_please_wait_);
		btnOk = (Button) findViewById(R.id.btnOkCommon);
		// Stays disabled until the handler receives its first message.
		btnOk.setEnabled(false);

		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		pbServer = (ProgressBar) findViewById(R.id.pbServer);
		btnCancle.setVisibility(View.VISIBLE);
		btnClose.setVisibility(View.GONE);
		btnCancle.setVisibility(View.GONE);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes with whatever result the handler set earlier; codes that never call
				// setResult leave the activity's default result.
				SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(ConnectToServer.this);
				Editor editor=pref.edit();
				editor.putBoolean(SET_PREFERENCE_IF_SERVER_ERROR_FOR_ALPHAMART, true);
				editor.commit();
				finish();

			}
		});
		Intent intent = getIntent();
		// Both extras default to 1; only a registration type of exactly 2 gets the
		// full-registration title, and every other value gets the trial title.
		int method = intent.getIntExtra("method", 1);
		int regType = intent.getIntExtra("registration type", 1);
		if (regType == 2)
			tvTitle.setText(R.string.full_registration);
		else
			tvTitle.setText(R.string.trial_registration);

		// A logging failure is only printed, so it cannot stop the registration from starting.
		try {
			WriteLogToFile.writeCommunicationLog("RegistrationThread started", ConnectToServer.this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Runs before the thread starts, so the Bluetooth preference is already committed when
		// registration begins.
		bluetoothStatus();
		regThread = new RegistrationThread(this, handler, method, regType);
		regThread.start();
	}

	/**
	 * Created with no Looper argument while the activity is being constructed, so it handles
	 * messages on that thread's looper.
	 */
	Handler handler = new Handler() {
		// enable OK button and disable progress msg.
		@Override
		public void handleMessage(Message msg) {
			
			int code = msg.what;
			// Every code, including the default case, enables OK and hides the progress bar before
			// the case-specific text is set.
			btnOk.setEnabled(true);
			pbServer.setVisibility(View.GONE);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ConnectToServer.this);
			WriteLogToFile.writeCommunicationLog("In ConnectToServer Handler msg - " + String.valueOf(code), ConnectToServer.this);
			
			switch (code) {
			
			case -15:
				tvMessage.setText(getString(R.string.this_facility_is_not_currently_available_on_your_device_));
				break;
			// For -14 the server's detail code arrives in arg1; an unlisted value such as 1008
			// shows the generic activation-failed text followed by " (Error Code :1008)".
			case -14:
				if (msg.arg1 == 1009) {
					tvMessage.setText(getString(R.string.device_date_not_correct_please_correct_the_date_and_try_again));

				} else if(msg.arg1 == 1005) {
					WriteLogToFile.writeCommunicationLog("ConnectToServer - Invalid Lic key response from server -14 & 1005", ConnectToServer.this);
					tvMessage.setText(getString(R.string.invalid_license_key));
				} else if(msg.arg1 == 1007){
					tvMessage.setText(getString(R.string.license_key_is_already_in_use_on_another_device));
				}else if (msg.arg1 == 1006) {
					tvMessage.setText(getString(R.string.license_key_expired_));
				} else if (msg.arg1 == 1010) {
					tvMessage.setText("Application is deactive");	
				} else if (msg.arg1 == 1011) {
					
					tvMessage.setText(R.string.short_code_does_not_match);	
				} else if (msg.arg1 == 1012) {
					tvMessage.setText("Invalid secret code");	
				}else if (msg.arg1 == 1013) {
					tvMessage.setText("Invalid IP");	
				}else if (msg.arg1 == 1014) {
					tvMessage.setText("Invalid keyword");	
				}
				else
					tvMessage.setText(getString(R.string.server_response_activation_failed) + " (Error Code :" + msg.arg1 + ")");
				break;
			case -13:
				tvMessage.setText(getString(R.string.no_network_connection_try_again_later));
				break;
			// These connection failures append the code to the text, so -3 ends in the error_code
			// string followed by -3.
			case -12:
			case -5:
			case -4:
			case -3:
			case -2:
				tvMessage.setText(getString(R.string.not_able_to_connect_to_server_please_check_internet_connection_or_try_again_later_) + " (" + getResources().getString(R.string.error_code) + code + ")");
				pbServer.setVisibility(View.GONE);
				break;
			case -8:
			case -6:
				tvMessage.setText(getString(R.string.server_error_please_try_again_later_) + " (Error Code :" + code + ")");
				pbServer.setVisibility(View.GONE);
				break;
			// Saves the send time as lastSMSSent and returns RESULT_SMS_SERVER_RESPONSE (-3), not
			// RESULT_OK, to the caller.
			case -1: {
				// SMS sent successfully; activation will be processed as soon as the server responds
				tvMessage.setText(getString(R.string.sms_sent_successfully_activation_will_be_processed_as_soon_as_server_response_));
				Editor editor = pref.edit();
				editor.putLong("lastSMSSent", System.currentTimeMillis());
				editor.commit();
				ConnectToServer.this.setResult(RESULT_SMS_SERVER_RESPONSE);
				break;
			}
			case 1:
			case 2:
			case 3:
			case 4:
				tvMessage.setText(getString(R.string.network_error_please_check_your_network_and_try_again_) + " (" + getResources().getString(R.string.error_code) + code + ")");
				pbServer.setVisibility(View.GONE);
				break;
			// Sets RESULT_OK but leaves the popup open until the user presses OK.
			case 2001:
				tvMessage.setText(getString(R.string.trial_period_expired));
				ConnectToServer.this.setResult(RESULT_OK);
				break;
			case 2002:
				tvMessage.setText(getString(R.string.your_trial_period_is_suspended));
				break;
			case 2003:
				// The stored "csfs" value is decoded and parsed as a millisecond timestamp. The
				// remaining time is divided by 86,400,000 and truncated, so an expiry 3.5 days
				// ahead shows 3.
				String strExpiryDate =EscanEncoder.androidDecode(pref.getString("csfs", null)).trim();
				Long expiryDate=Long.valueOf(strExpiryDate);
				tvMessage.setText(String.format(getString(R.string.registration_successful_enjoy_using_trial_version_of_escan),
												(expiryDate - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)));
				setResult(RESULT_OK);
				// Finishes right away with RESULT_OK.
				finish();
				break;
			case 3001:
				tvMessage.setText(R.string.your_license_period_is_expried);
				break;
			case 3002:
				tvMessage.setText(R.string.your_key_has_been_suspended_by_the_administrator);
				break;
			case 3003:
				// Waits up to five seconds on the handler's own monitor before recording the
				// local-server registration.
				synchronized (this) {
					try {
						wait(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Editor myeditor = pref.edit();
				myeditor.putBoolean("is_regester_on_local_server", true);
				myeditor.commit();
				setResult(RESULT_OK);
				
				SharedPreferences stst=PreferenceManager.getDefaultSharedPreferences(ConnectToServer.this);
				Editor editor=stst.edit();
				editor.putBoolean(SET_PREFERENCE_IF_SERVER_ERROR_FOR_ALPHAMART, true);
				editor.commit();
				
				ConnectToServer.this.finish();
				break;
			case 3004:
				// A toast is used because the activity finishes at once and the popup text would
				// not stay on screen.
				Toast.makeText(ConnectToServer.this, R.string.connection_timeout_please_try_again_, Toast.LENGTH_LONG).show();
				ConnectToServer.this.finish();
				break;
			default :
				// Any unlisted code is shown as a bare number, for example "Error Code :5000".
				tvMessage.setText("Error Code :" + code);
				pbServer.setVisibility(View.GONE);
				
			}
			
		}
	};


	/**
	 * Stores "0" both when the adapter lookup returns null and when it throws; any exception is
	 * logged with its message. The commit writes synchronously before onCreate continues.
	 */
	public void bluetoothStatus() {
		SharedPreferences shr = PreferenceManager.getDefaultSharedPreferences(this);
		Editor edit = shr.edit();
		String bluetoothInfo = "0";
		try {
			WriteLogToFile.writeCommunicationLog("CHECKING BLUETOOTH", ConnectToServer.this);
			BluetoothAdapter mint = BluetoothAdapter.getDefaultAdapter();
			if (mint != null) {
				WriteLogToFile.writeCommunicationLog("CHECKING BLUETOOTH Adaptor not null so value is 1", ConnectToServer.this);
				bluetoothInfo = "1";
			} else {
				WriteLogToFile.writeCommunicationLog("CHECKING BLUETOOTH Adaptor is null so value is 0", ConnectToServer.this);
				bluetoothInfo = "0";
			}
		} catch (Exception ex) {
			WriteLogToFile.writeCommunicationLog("EXCEPTION IN CHECKING BLUETOOTH EXCEPTION-" + ex.getMessage(), ConnectToServer.this);
			bluetoothInfo = "0";
		}
		edit.putString(BLUETOOTHSTATUS, bluetoothInfo);
		edit.commit();
	}
}
