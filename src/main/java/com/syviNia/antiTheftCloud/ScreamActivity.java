/*
 * Shows a popup that plays a siren in a loop at full music-stream volume until the user stops it.
 * The stop button works only when the typed code matches the stored one, unless the stored value
 * decodes to the preset marker. onCreate builds the shared popup layout, hides the close and OK
 * buttons, blocks messages through AntiTheftFunctioning and then calls scream(). The screamStatus
 * flag links the parts: the completion listener restarts the sound only while it is true, and both
 * the stop path and onDestroy clear it. Back presses are ignored, and a successful stop saves
 * "is_scream_enabled" as false before finishing.
 */
package com.syviNia.antiTheftCloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.license.EscanEncoder;

public class ScreamActivity extends Activity {
	private MediaPlayer mediaPlayer;
	/**
	 * Read by the completion listener to decide whether to replay; scream() sets it true, and the
	 * stop path and onDestroy set it false.
	 */
	boolean screamStatus;
	EditText etPassword;
	TextView tvSecretCodeError;
	String password = "";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//To hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//SET Content view and set width and height
		setContentView(R.layout.comon_pupup);
		// Full screen width, with height sized to the content, so the popup spans the screen but
		// not its height.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		//ADD Middel view layout
		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Puts the scream body into the common popup's middle container; the ids looked up below
		// (tvScreamMessage, etPassword_scream, tvSecretCode) come from this layout.
		inflator.inflate(R.layout.sream_layout, llCenter);
		
		//Find buttons for set visibility
		Button btnCancel = (Button) findViewById(R.id.btnCancelCommon);
		// The common cancel button becomes the only active button and is the one that stops the
		// alarm.
		btnCancel.setText(R.string.stop_screaming);
		btnCancel.setOnClickListener(cancleListener);
		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);
		Button btnOk = (Button) findViewById(R.id.btnOkCommon);		
		btnOk.setVisibility(View.GONE);
		
		//Find Title view and set text
		TextView tvTitle = (TextView) findViewById(R.id.commonTitleId);
		tvTitle.setText(R.string.screaming_alarm);
		
		TextView tvScreamMessage = (TextView) findViewById(R.id.tvScreamMessage);
		//preferences for password 
		 SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
		 String str=pref.getString("cn_dsa", null);
		// When the stored value decodes to the preset marker, the code label and field are hidden
		// and the message just asks for the stop button; cancleListener makes the same check and
		// stops without reading any input.
		if (EscanEncoder.androidDecode(str).equals("PRESET_CODE_PLACEHOLDER")) {
			 final EditText etSecretCode = (EditText) findViewById(R.id.etPassword_scream);
			 tvScreamMessage = (TextView) findViewById(R.id.tvScreamMessage);
			TextView tvSecretCode = (TextView) findViewById(R.id.tvSecretCode);
			tvSecretCode.setVisibility(View.GONE);
			etSecretCode.setVisibility(View.GONE);
			tvScreamMessage.setText(R.string.please_click_on_stop_scream_button_to_stop_alarm_);
		}
		 
		//block message through Device admin API.
		AntiTheftFunctioning af =  new AntiTheftFunctioning(ScreamActivity.this);
		// Runs before scream(), so blocking is already in place when the alarm starts.
		af.onBlockMessageUsingDeviceAdmin();
		
		//Call Scream functionality
		scream();
	}

	/**
	 * @description Overriding method and does not allow to cancel this
	 *              pop-up
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		// Clearing the flag first means a completion callback cannot restart playback; nulling
		// after release keeps a released player from being reused.
		screamStatus = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * @function Scream
	 * @description scream() is used to scream(keep on playing sound) through
	 *              MediaPlayer at maximum volume. When the sound completes it
	 *              is restarted as long as screaming is active
	 * */
	private void scream() {

		final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		final int streamMaxVolume = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flags 0 means the volume is changed without showing any volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, 0);
		
		// Hardware volume keys then act on the same music stream that was just maxed.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mediaPlayer = MediaPlayer.create(this, R.raw.police_siren);
		mediaPlayer.setVolume(streamMaxVolume, streamMaxVolume);
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// The player is not set to loop, so each completion restarts it; volume is
						// set again first in case it was lowered during playback.
						if (screamStatus) {
							// replay while screaming is active
							am.setStreamVolume(AudioManager.STREAM_MUSIC,
									streamMaxVolume, 0);
							mediaPlayer.setVolume(streamMaxVolume,
									streamMaxVolume);
							mp.start();
						}
					}
				});
		// Set before start, so the very first completion already sees screaming as active.
		screamStatus = true;
		mediaPlayer.start();
	}

	private View.OnClickListener cancleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			etPassword = (EditText)  findViewById(R.id.etPassword_scream);
			tvSecretCodeError = (TextView) findViewById(R.id.tvSecretCodeError_scream);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ScreamActivity.this);
			// Decoded copy used for comparison with the typed code below; the check on the next
			// line decodes the same preference again.
			String password =EscanEncoder.androidDecode(pref.getString("cn_dsa", null));
			if (EscanEncoder.androidDecode(pref.getString("cn_dsa", null)).equals("PRESET_CODE_PLACEHOLDER")) {
				WriteLogToFile.write_general_log(
						"ScreamActivity --> mediaplayer stopped ",
						ScreamActivity.this);
				screamStatus = false;
				mediaPlayer.stop();
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("is_scream_enabled", false);
				// commit writes synchronously, so the disabled flag is stored before the activity
				// finishes.
				editor.commit();
				finish();
				return;
			}
			// Both sides are trimmed, so " 4821 " typed against a stored "4821" still stops the
			// alarm.
			if (etPassword.getText().toString().trim().equals(password.trim())) {
				WriteLogToFile.write_general_log(
						"ScreamActivity --> mediaplayer stopped ",
						ScreamActivity.this);
				screamStatus = false;
				mediaPlayer.stop();
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("is_scream_enabled", false);
				editor.commit();
				finish();
			} else {
				// On a wrong code the error shows and the field is cleared, while the siren keeps
				// looping.
				tvSecretCodeError.setVisibility(View.VISIBLE);
				tvSecretCodeError.setText(getResources().getString(R.string.secret_Code_incorrect));
				etPassword.setText("");
			}
			
		}
	};
}
