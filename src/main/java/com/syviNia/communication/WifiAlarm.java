/*
 * Shows a full-width popup that plays a looping alarm sound at the music stream's maximum volume
 * until something stops it. onCreate builds the screen and calls scream(). It calls stopScream()
 * right away if the "is__wifi_scream_enabled" preference is already true. The stop button also
 * sets that flag. WiFiRestriction.WifiLockOrScream reads it to decide whether to launch this
 * activity a second time to end the alarm. The screamStatus flag controls whether the completion
 * listener replays the sound. stopScream() clears it, releases the player and finishes the
 * activity.
 */
package com.syviNia.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.EscanEncoder;

public class WifiAlarm extends Activity{


	public static String IS_NOT_FROM_NOTIFICATION_ALAR = "is_from_wifi_alarm";
	/**
	 * Created in scream(), then stopped, released and nulled in stopScream().
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * True while the alarm should keep looping; the completion listener replays the sound only
	 * while it is true.
	 */
	boolean screamStatus;
	Intent Activityintent;
	EditText etPassword;
	TextView tvSecretCodeError;
	String password = "";

	
	/**
	 * Because super is not called, back does not finish the activity, so the alarm stays up until
	 * the stop button or a stopScream() call ends it.
	 */
	@Override
    public void onBackPressed() {
        // back key is ignored while the alarm is shown
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activityintent = getIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		setContentView(R.layout.comon_pupup);
		
		// Called after setContentView so that the window spans the screen width but is only as
		// tall as its content.
		this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
		
		WriteLogToFile.writeCommunicationLog("Wifialaram Scream ",this);
		
		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflaterScream = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflaterScream.inflate(R.layout.sream_layout, llCenter);

		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		btnCancle.setText(R.string.stop_screaming);
		btnCancle.setOnClickListener(cancleListener);
		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);
		Button btnOK = (Button) findViewById(R.id.btnOkCommon);
		btnOK.setVisibility(View.GONE);

		TextView view = (TextView) findViewById(R.id.commonTitleId);
		view.setText(R.string.screaming_alarm);
		
		TextView view1 = (TextView) findViewById(R.id.tvScreamMessage);
		
		SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
		// When the decoded "cn_dsa" value equals this fixed value, the secret code label and field
		// are hidden. The click listener checks the same condition and stops the alarm without
		// asking for a code.
		if(EscanEncoder.androidDecode(pref.getString("cn_dsa", null)).equals("ALPHAMARTESCAN")){
			EditText etPasswordScream = (EditText) findViewById(R.id.etPassword_scream);
			TextView tvScreamMessage = (TextView) findViewById(R.id.tvScreamMessage);
						
			TextView tvSecretCode=(TextView)findViewById(R.id.tvSecretCode);
			tvSecretCode.setVisibility(View.GONE);
			etPasswordScream.setVisibility(View.GONE);
			tvScreamMessage.setText("Please Click on Stop Scream button to stop alarm.");
		}
		
		// scream() runs before the flag check. If the alarm was already dismissed, stopScream()
		// then releases the new player and closes the screen at once.
		scream();
			
			
		if(pref.getBoolean("is__wifi_scream_enabled", false)){
			stopScream();
		}
		
	}
	/**
	 * Stops and releases the player so the sound does not outlive the activity.
	 */
	@Override
	protected void onDestroy(){
		stopScream();
		super.onDestroy();
	}
	
	/**
	 * Each resume with "ClearWifiNotification" set stops the alarm and finishes the activity.
	 */
	@Override
	protected void onResume() {
		
		 SharedPreferences pref = PreferenceManager
		 .getDefaultSharedPreferences(this); if
		 (pref.getBoolean("ClearWifiNotification", false)) {
		
		 stopScream(); }
		 
		super.onResume();
	}
	
	/**
	 * Compares the entered text with the decoded "cn_dsa" value, both trimmed. On a match it sets
	 * "is__wifi_scream_enabled" to true and cancels notification id 5, the same id
	 * WifiLockOrScream cancels, then finishes. On a mismatch the sound keeps playing.
	 */
	private OnClickListener cancleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			etPassword = (EditText) findViewById(R.id.etPassword_scream);
			tvSecretCodeError = (TextView) findViewById(R.id.tvSecretCodeError_scream);

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(WifiAlarm.this);
			String password = EscanEncoder.androidDecode(pref.getString("cn_dsa", null));

			if(EscanEncoder.androidDecode(pref.getString("cn_dsa", null)).equals("ALPHAMARTESCAN")){
				WriteLogToFile.write_general_log(
						"ScreamActivity --> mediaplayer stopped ",
						WifiAlarm.this);
				screamStatus = false;
				mediaPlayer.stop();
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("is__wifi_scream_enabled", true);
				editor.commit();

				commonGlobalVariables.cancelNotification(
						WifiAlarm.this,5);

				finish();
				
			}
			else if (etPassword.getText().toString().trim()
					.equals(password.trim())) {

				WriteLogToFile.write_general_log(
						"ScreamActivity --> mediaplayer stopped ",
						WifiAlarm.this);
				screamStatus = false;
				mediaPlayer.stop();
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("is__wifi_scream_enabled", true);
				editor.commit();

				commonGlobalVariables.cancelNotification(
						WifiAlarm.this,5);

				finish();

			} else {
				// On a wrong code the error text is shown and the field is emptied for another
				// try.
				tvSecretCodeError.setVisibility(View.VISIBLE);
				tvSecretCodeError.setText(getResources().getString(
						R.string.secret_Code_incorrect));

				etPassword.setText("");

			}
		}
	
	};

		/**
		 * This method will stop the alarm ringer started by scream()
		 */
		public void stopScream() {

			SharedPreferences pfrs = PreferenceManager
					.getDefaultSharedPreferences(this);
			
			// Cleared first so that a completion callback that arrives now does not start playback
			// again.
			screamStatus = false;

			// A playing player is stopped, and any player is released. Nulling it makes repeated
			// calls skip this block, for example onResume and then onDestroy.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
			WriteLogToFile.writeCommunicationLog("Wifialaram Scream stoped ",this);
			
			// Every caller of stopScream(), including onResume and onCreate, ends up closing the
			// alarm screen.
			finish();
		}

		/**
		 * This method will scream till user does not enter valid secret code
		 */
		public void scream() {
			WriteLogToFile.writeCommunicationLog("Wifialaram Scream started ",this);
			final AudioManager am = (AudioManager) getApplication()
					.getSystemService(Context.AUDIO_SERVICE);

			final int streamMaxVolume = am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			// Raises the music stream to its maximum index, and volume keys then act on that
			// stream.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, 0);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			mediaPlayer = MediaPlayer.create(WifiAlarm.this, R.raw.wifialram);

			mediaPlayer.setVolume(streamMaxVolume, streamMaxVolume);

			// Looping is done by hand: after each play-through, while screamStatus is true, the
			// volume is forced back to maximum and playback restarts. Any volume the user lowered
			// is undone at that point.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					if (screamStatus) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC,
								streamMaxVolume, 0);
						mediaPlayer.setVolume(streamMaxVolume, streamMaxVolume);
						mp.start();

					}
				}
			});

			// Set before start so that the first completion already restarts playback.
			screamStatus = true;
			mediaPlayer.start();

		}

}
