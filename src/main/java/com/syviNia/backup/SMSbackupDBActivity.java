package com.syviNia.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.UploadToServer;

import java.io.File;

/**
 * SMS backup ("type" "1") and restore ("type" "2") popup. Backup copies the SMS into the
 * eScan_SMS_backup.db file (BackupSMSThread), stores its full path in "last_sms_backup" and
 * uploads it to the management server; a failed upload stays pending under localsmsfileupload.
 * Restore reads the last backup (RestoreSMSThread), or, when the server asked for it
 * ("is_call_for_sms_restore"), first downloads the server's file named by "gcmfile".
 */
public class SMSbackupDBActivity extends Activity {

	/** Read by RestoreSMSThread: restore the downloaded server file instead of the last backup. */
	public static boolean is_called_for_sms_restore = false;
	/** Preference key: true while an SMS backup still waits for its upload. */
	public static String localsmsfileupload = "localsmsfileupload";
	public static final String LAST_SMS_BACKUP = "last_sms_backup";

	private static final String TYPE_BACKUP = "1";

	/** The running backup or restore, so that a second request does not start another one. */
	private static AsyncTask<Void, Message, Void> runningTask = null;

	private TextView tvTitle;
	private TextView tvMessage;
	private ProgressBar pbServer;
	private Button btnOk;
	private Button btnCancel;
	private boolean isBackup;
	private boolean fromServer;
	private String gcmFile;
	private int totalCount;
	private boolean isRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WriteLogToFile.write_general_log("SMSbackupDBActivity - create", this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout llMiddle = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_server_response_dialog, llMiddle);

		tvTitle = (TextView) findViewById(R.id.commonTitleId);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		pbServer = (ProgressBar) findViewById(R.id.pbServer);
		btnOk = (Button) findViewById(R.id.btnOkCommon);
		btnCancel = (Button) findViewById(R.id.btnCancelCommon);
		((Button) findViewById(R.id.btnCloseCommon)).setVisibility(View.GONE);

		isBackup = TYPE_BACKUP.equals(getIntent().getStringExtra("type"));
		if (runningTask != null && runningTask.getStatus() != AsyncTask.Status.FINISHED) {
			Toast.makeText(this, isBackup ? R.string.backup_running : R.string.restore_running,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		if (isBackup) {
			fromServer = getIntent().getBooleanExtra("is_called_from_gcm_for_backup_restore", false);
			is_called_for_sms_restore = false;
		} else {
			fromServer = getIntent().getBooleanExtra("is_call_for_sms_restore", false);
			is_called_for_sms_restore = fromServer;
			gcmFile = getIntent().getStringExtra("gcmfile");
		}

		if (fromServer) {
			start();
		} else {
			tvTitle.setText(isBackup ? R.string.confirm_backup : R.string.confirm_restore);
			tvMessage.setText(isBackup ? R.string.are_you_sure_you_want_to_backup_sms_
					: R.string.are_you_sure_you_want_to_restore_your_sms);
			pbServer.setVisibility(View.GONE);
			btnOk.setText(R.string.ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					start();
				}
			});
			btnCancel.setText(R.string.cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private void start() {
		isRunning = true;
		pbServer.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.GONE);
		if (isBackup) {
			tvTitle.setText(R.string.backup_SMS);
			final BackupSMSThread backupThread = new BackupSMSThread(this, backupHandler);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText(R.string.stop);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks for confirmation; YES ends the copy after the current message.
					backupThread.doStop();
				}
			});
			runningTask = backupThread;
			backupThread.execute();
		} else {
			tvTitle.setText(R.string.restore_SMS);
			btnCancel.setVisibility(View.GONE);
			if (is_called_for_sms_restore) {
				tvMessage.setText(R.string.downloading_file);
				new DownloadSMSFile(getApplicationContext()).execute(gcmFile);
			} else {
				startRestore();
			}
		}
	}

	private void startRestore() {
		RestoreSMSThread restoreThread = new RestoreSMSThread(this, restoreHandler, gcmFile);
		runningTask = restoreThread;
		restoreThread.execute();
	}

	/**
	 * BackupSMSThread: 4 start, 8 no SD card, 5 no SMS, 0 total in arg1, 2 progress (index in
	 * arg1), 1 done (count in arg1).
	 */
	private Handler backupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				tvMessage.setText(R.string.backup_running);
				break;
			case 8:
				endBackup(getString(R.string.sd_card_is_not_present_or_mounted), -1);
				break;
			case 5:
				endBackup(getResources().getQuantityString(R.plurals.backup_message, 0, 0), -1);
				break;
			case 0:
				totalCount = msg.arg1;
				break;
			case 2:
				tvMessage.setText((msg.arg1 + 1) + " / " + totalCount);
				break;
			case 1:
				if (BackupSMSThread.stop) {
					endBackup(getString(R.string.backup_cancel), -1);
				} else {
					endBackup(getResources().getQuantityString(R.plurals.backup_message, msg.arg1, msg.arg1), msg.arg1);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * RestoreSMSThread: 4 start, 6 no backup file, 3 total in arg1, 2 progress (index in arg1),
	 * 7 done (count in arg1).
	 */
	private Handler restoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				tvMessage.setText(R.string.restore_running);
				break;
			case 6:
				if (RestoreSMSThread.norestorefile == 1) {
					endRestore(getString(R.string.no_file_to_restore_please_take_backup_first_), false);
				} else {
					endRestore(getString(R.string.backup_file_not_found), false);
				}
				break;
			case 3:
				totalCount = msg.arg1;
				break;
			case 2:
				tvMessage.setText((msg.arg1 + 1) + " / " + totalCount);
				break;
			case 7:
				endRestore(getResources().getQuantityString(R.plurals.restore_message, msg.arg1, msg.arg1), true);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * count is the number of messages saved, or -1 when no backup was made.
	 */
	private void endBackup(String result, int count) {
		isRunning = false;
		Context appContext = getApplicationContext();
		Database db = new Database(appContext);
		db.open();
		if (count >= 0) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(LAST_SMS_BACKUP, commonGlobalVariables.getDirectoryPath(appContext) + File.separator
					+ SMSBackupHelper.DATABASE_NAME);
			edit.putBoolean(localsmsfileupload, true);
			edit.commit();
			db.insertlogmessage(RestoreContactServiceForGCM.getDateTime(), "SMS backup " + SMSBackupHelper.DATABASE_NAME
					+ " Success (" + count + ")");
			new LongOperationUploadSMSFile(appContext).execute("");
		} else {
			db.insertlogmessage(RestoreContactServiceForGCM.getDateTime(), "SMS backup Failed: " + result);
		}
		db.close();
		WriteLogToFile.writeCommunicationLog("SMS backup end: " + result, appContext);
		Toast.makeText(appContext, result, Toast.LENGTH_LONG).show();
		finish();
	}

	private void endRestore(String result, boolean success) {
		isRunning = false;
		Context appContext = getApplicationContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
		String file = is_called_for_sms_restore ? gcmFile : pref.getString(LAST_SMS_BACKUP, "null");
		String log;
		if (is_called_for_sms_restore) {
			log = "Task from " + pref.getString("server_name", "null") + " Restore " + file;
		} else {
			log = "SMS restore " + file;
		}
		Database db = new Database(appContext);
		db.open();
		db.insertlogmessage(RestoreContactServiceForGCM.getDateTime(), log + (success ? " Success" : " Failed: " + result));
		db.close();
		WriteLogToFile.writeCommunicationLog("SMS restore end: " + result, appContext);
		Toast.makeText(appContext, result, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onBackPressed() {
		if (!isRunning) {
			super.onBackPressed();
		}
	}

	/**
	 * Fetches the server's SMS backup named by "gcmfile" into the app directory, then restores it.
	 */
	private class DownloadSMSFile extends AsyncTask<String, Void, Integer> {

		private Context context;

		DownloadSMSFile(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			String name = params[0];
			if (!RestoreContactServiceForGCM.isInsideDirectory(commonGlobalVariables.getDirectoryPath(context), name)) {
				WriteLogToFile.writeCommunicationLog("SMS restore - invalid file name", context);
				return -1;
			}
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String servername = pref.getString("server_name", "null");
			int serverport = pref.getInt("server_port", 12345);
			String mobilenumber = pref.getString("user_mobile_number", "null");
			return new UploadToServer(context).downloadFile(name,
					"http://" + servername + ":" + serverport + "/mdm_backup/" + mobilenumber + "/sms/" + name);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				startRestore();
			} else {
				endRestore(getString(R.string.downloading_fail), false);
			}
		}
	}

	/**
	 * Uploads the SMS backup file named by "last_sms_backup" to the management server. Uses only
	 * the Context it is given, so it also runs from a receiver through an unattached instance.
	 */
	public class LongOperationUploadSMSFile extends AsyncTask<String, Void, Integer> {

		private Context context;
		private String uploadPath;
		private boolean noFile = false;

		public LongOperationUploadSMSFile(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			uploadPath = pref.getString(LAST_SMS_BACKUP, "null");
			if (uploadPath.equals("null") || !new File(uploadPath).exists()) {
				noFile = true;
				return -1;
			}
			return new UploadToServer(context).uploadFile(uploadPath, "sms");
		}

		@Override
		protected void onPostExecute(Integer result) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = pref.edit();
			// Pending stays set only for a file that exists and did not get through.
			edit.putBoolean(localsmsfileupload, !noFile && result != 0);
			edit.commit();

			Database db = new Database(context);
			db.open();
			if (result == 0) {
				db.insertlogmessage(RestoreContactServiceForGCM.getDateTime(), "SMS backup " + uploadPath + " uploaded to server");
				Toast.makeText(context, R.string.file_uploaded, Toast.LENGTH_SHORT).show();
			} else if (!noFile) {
				db.insertlogmessage(RestoreContactServiceForGCM.getDateTime(), "SMS backup " + uploadPath + " upload failed");
			}
			db.close();
			WriteLogToFile.writeCommunicationLog("SMS backup upload " + uploadPath + " result " + result, context);
		}
	}
}
