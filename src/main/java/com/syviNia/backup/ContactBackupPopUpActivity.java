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
 * Contacts backup popup. After confirmation (none when the server asked for the backup) it runs
 * ProgressThread, which writes all contacts as vCards to a new file in the app directory. The
 * file name goes to "last_contact_backup" (the local restore reads it) and the file is uploaded
 * to the management server; a failed upload stays pending under localcontactfileupload until
 * Wi-Fi comes back (SdcardGPSStatusBroadcast).
 */
public class ContactBackupPopUpActivity extends Activity {

	/** Preference key: true while a contacts backup still waits for its upload. */
	public static String localcontactfileupload = "localcontactfileupload";
	public static final String LAST_CONTACT_BACKUP = "last_contact_backup";

	/** The running backup, so that a second request does not start another one. */
	private static ProgressThread progressThread = null;

	private TextView tvTitle;
	private TextView tvMessage;
	private ProgressBar pbServer;
	private Button btnOk;
	private Button btnCancel;
	private String fileName;
	private String exportMessage = "";
	private int totalCount;
	private boolean isRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WriteLogToFile.write_general_log("ContactBackupPopUpActivity - create", this);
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

		if (progressThread != null && progressThread.isAlive()) {
			Toast.makeText(this, R.string.backup_running, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		if (getIntent().getBooleanExtra("is_called_from_gcm_for_backup_restore", false)) {
			startBackup();
		} else {
			tvTitle.setText(R.string.confirm_backup);
			tvMessage.setText(R.string.are_you_sure_you_want_to_backup_your_contacts_);
			pbServer.setVisibility(View.GONE);
			btnOk.setText(R.string.ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startBackup();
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

	private void startBackup() {
		isRunning = true;
		fileName = "Contacts_" + RestoreContactServiceForGCM.getDateTime() + ".vcf";
		WriteLogToFile.writeCommunicationLog("Contact backup started: " + fileName, this);

		tvTitle.setText(R.string.backup_contacts);
		tvMessage.setText(R.string.backup_running);
		pbServer.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.GONE);
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setText(R.string.stop);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation; YES makes the thread end after the current contact.
				progressThread.doStop();
			}
		});

		progressThread = new ProgressThread(handler, this, fileName);
		progressThread.start();
	}

	/**
	 * Status Bundles from ProgressThread: start, then one Bundle with only "count" per contact,
	 * then over; or noContacts / noSDCard / notEnoughMemory.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String status = bundle.getString("status");
			if (status == null) {
				tvMessage.setText(exportMessage + "\n" + bundle.getInt("count") + " / " + totalCount);
			} else if (status.equals("start")) {
				totalCount = bundle.getInt("totalCount");
				exportMessage = bundle.getString("message") + fileName + "\"";
				tvMessage.setText(exportMessage);
			} else if (status.equals("noContacts")) {
				endBackup(getString(R.string.no_contacts_found), false);
			} else if (status.equals("noSDCard")) {
				endBackup(getString(R.string.no_sd_card_detected), false);
			} else if (status.equals("notEnoughMemory")) {
				endBackup(getString(R.string.not_enough_free_space_on_sd_card), false);
			} else if (status.equals("over")) {
				if (ProgressThread.stop) {
					endBackup(getString(R.string.backup_cancel), false);
				} else {
					endBackup(getString(R.string.contact_backup_) + " " + fileName, true);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Closes the popup. A successful backup becomes the last backup and is uploaded; an
	 * unfinished file is removed.
	 */
	private void endBackup(String result, boolean success) {
		isRunning = false;
		Context appContext = getApplicationContext();
		Database db = new Database(appContext);
		db.open();
		if (success) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(LAST_CONTACT_BACKUP, fileName);
			edit.putBoolean(localcontactfileupload, true);
			edit.commit();
			db.insertlogmessage(RestoreContactServiceForGCM.getDateTime(), "Contact backup " + fileName + " Success");
			new LongOperationUploadFile(appContext).execute("");
		} else {
			new File(commonGlobalVariables.getDirectoryPath(appContext) + File.separator + fileName).delete();
			db.insertlogmessage(RestoreContactServiceForGCM.getDateTime(), "Contact backup " + fileName + " Failed: " + result);
		}
		db.close();
		WriteLogToFile.writeCommunicationLog("Contact backup end: " + result, appContext);
		Toast.makeText(appContext, result, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * The popup stays until the backup ends; Stop is the way to end it early.
	 */
	@Override
	public void onBackPressed() {
		if (!isRunning) {
			super.onBackPressed();
		}
	}

	/**
	 * Uploads the file named by "last_contact_backup" to the management server. Uses only the
	 * Context it is given, so it also runs from a receiver through an unattached instance.
	 */
	public class LongOperationUploadFile extends AsyncTask<String, Void, Integer> {

		private Context context;
		private String uploadName;
		private boolean noFile = false;

		public LongOperationUploadFile(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			uploadName = pref.getString(LAST_CONTACT_BACKUP, "null");
			File file = new File(commonGlobalVariables.getDirectoryPath(context) + File.separator + uploadName);
			if (uploadName.equals("null") || !file.exists()) {
				noFile = true;
				return -1;
			}
			return new UploadToServer(context).uploadFile(file.getAbsolutePath(), "contact");
		}

		@Override
		protected void onPostExecute(Integer result) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = pref.edit();
			// Pending stays set only for a file that exists and did not get through.
			edit.putBoolean(localcontactfileupload, !noFile && result != 0);
			edit.commit();

			Database db = new Database(context);
			db.open();
			if (result == 0) {
				db.insertlogmessage(RestoreContactServiceForGCM.getDateTime(), "Contact backup " + uploadName + " uploaded to server");
				Toast.makeText(context, R.string.file_uploaded, Toast.LENGTH_SHORT).show();
			} else if (!noFile) {
				db.insertlogmessage(RestoreContactServiceForGCM.getDateTime(), "Contact backup " + uploadName + " upload failed");
			}
			db.close();
			WriteLogToFile.writeCommunicationLog("Contact backup upload " + uploadName + " result " + result, context);
		}
	}
}
