/*
 * Shows a popup that runs a virus-definition update through UpdateService and mirrors its
 * progress. onCreate builds the view, starts the service and binds to it. Once connected, a code-0
 * message carrying this activity's Messenger is sent, so the service can post Bundles back to the
 * handler. The handler treats a Bundle with a "status" key as the final result and any other
 * Bundle as a progress step. Hide unbinds and leaves the started service running, Cancel sends
 * code 2 and logs an abort, and Close on the result screen unbinds, finishes and broadcasts a
 * close notice.
 */
package com.syviNia.antivirus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.Events;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Update PopUp activity handles downloading process of new virus definitions.
 * User is provided with options to Hide or Cancel the update process.
 * Displays the progress of the update process and total bytes downloaded.
 * 
 */
public class UpdatePopUpActivity extends Activity {

	/**
	 * Set on connect and cleared on disconnect; both click listeners do nothing while it is null,
	 * so Hide and Cancel have no effect before the service is bound.
	 */
	private Messenger mService;
	/**
	 * Assigned in onCreate and read by the handler for the stored "update_date" time.
	 */
	SharedPreferences pref;
	private static final String updateURL = "http://upgrade.bitdefender.com/av32bit-arm";
	private TextView tvStatus, tvMessage, tvTitle, tvDatabaseDate,
			tvDatabaseMsg;
	private TextView tvBytesDownloaded, tvTotalBytes;
	/**
	 * Acts as Cancel while the update runs and is given a new listener that turns it into Close
	 * once a final status arrives.
	 */
	private Button btnUpdateNegative;
	Button btnOk;

	private ProgressBar pbDialog;
	private LinearLayout llBytesDownloading, llTotalBytes, llUpdating, llDate,
			llMessage;

	private TextView tvBytes;
	private Message lastMessage;

	/**
	 * Formats the current time as day/month/year digits for the VNM product and as month name, day
	 * and year for every other product; the order follows CustomizableClass.PRODUCT, not the
	 * device locale.
	 */
	public String getDate() {
		String mDate;

		if (CustomizableClass.PRODUCT == CustomizableClass.Products.VNM) {
			mDate = DateFormat.format("dd/MM/yyyy", (new Date().getTime()))
					.toString();
		} else {
			mDate = DateFormat.format("MMMM dd, yyyy", (new Date().getTime()))
					.toString();
		}

		return mDate;
	}

	OnClickListener defaultClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only when bound, this sends message code 2 to the service and records an
			// update-aborted event; the activity itself is not finished here.
			if (mService != null) {
				Message msg = Message.obtain(null, 2);
				try {
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				Events eObj = new Events(UpdatePopUpActivity.this);

				eObj.eventUpdateAborted();

			}

		}
	};// defaultClick

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WriteLogToFile.write_general_log(
					"UpdatePopUp - " + "ServiceConn", UpdatePopUpActivity.this);
			mService = new Messenger(service);

			// Code 0 with replyTo hands the service this activity's Messenger; the handler
			// receives progress and results only through that Messenger.
			Message msg = Message.obtain(null, 0);
			msg.replyTo = mMessenger;
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			WriteLogToFile.write_general_log("UpdatePopUp - "
					+ "ServiceDisConn", UpdatePopUpActivity.this);
			// Clearing the reference makes Cancel and Hide do nothing until a new connection is
			// made.
			mService = null;

		}

	};// mConnection

	OnClickListener HideClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unbinding does not stop the update, since onCreate also started the service with
			// startService; the null check means Hide does nothing before the connection exists.
			if (mService != null) {
				unbindService(mConnection);
				finish();

			}

		}
	};// HideClick

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) copies the message, because the original is recycled by the
			// looper once handleMessage returns.
			lastMessage = Message.obtain(msg);
			// Every message is expected to carry a Bundle in obj; which keys it holds decides the
			// branch taken below.
			Bundle res = (Bundle) msg.obj;
			// The first reply enables Hide and Cancel, which onCreate left disabled.
			btnOk.setEnabled(true);
			int RESULT_CODE = 0;
			btnUpdateNegative.setEnabled(true);

			// A "status" key marks the final result: progress views are hidden, the bar is set to
			// full, Hide disappears and the negative button becomes Close.
			if (res.containsKey("status")) {
				pbDialog.setVisibility(View.GONE);
				llBytesDownloading.setVisibility(View.GONE);
				llMessage.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);

				tvStatus.setText(res.getString("message"));
				btnOk.setVisibility(View.GONE);
				pbDialog.setProgress(100);
				btnUpdateNegative.setText(getString(R.string.close));
				btnUpdateNegative.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Close unbinds, finishes and broadcasts "com.update.receiver" with
						// some_msg "Close"; the later unbind in onDestroy then throws
						// IllegalArgumentException, which it ignores.
						unbindService(mConnection);
						finish();
						Intent i = new Intent("com.update.receiver")
								.putExtra("some_msg", "Close");
						sendBroadcast(i);

					}
				});
				// update_date holds epoch milliseconds, and 0 means no stored date, so the current
				// time is shown instead. The pattern uses 12-hour hh with no AM/PM field, so 14:05
				// appears as 02:05.
				Long updateDate = 0l;
				updateDate = pref.getLong("update_date", 0);

				String date;
				// Displaying the update date
				SimpleDateFormat dateFormate = new SimpleDateFormat(
						"dd MMM yyyy hh:mm");
				// if no update date is stored, use the current date
				if (updateDate != 0) {
					date = dateFormate.format(updateDate);
				} else {
					date = dateFormate.format(new Date());
				}
				llDate = (LinearLayout) findViewById(R.id.llDate);
				llDate.setVisibility(View.VISIBLE);
				tvDatabaseDate = (TextView) findViewById(R.id.tvDatabaseDate);
				tvDatabaseMsg = (TextView) findViewById(R.id.tvDatabaseMsg);
				tvDatabaseDate.setText(date);

				// Only the exact status "update" counts as success and sets result code 1. Any
				// other status is shown as an error with result 0, and the total size and database
				// date rows are hidden.
				if ("update".equals(res.getString("status"))) {
					tvTitle.setText(getString(R.string.update) + " : "
							+ getString(R.string.update_complete));
					RESULT_CODE = 1;

				}

				else {
					tvTitle.setText(getString(R.string.update) + " : "
							+ getString(R.string.update_error));
					RESULT_CODE = 0;
					llTotalBytes.setVisibility(View.GONE);
					tvDatabaseDate.setVisibility(View.GONE);
					tvDatabaseMsg.setVisibility(View.GONE);
				}

				// The code reaches a caller only if this activity was started for a result.
				setResult(RESULT_CODE);

			} // if
			else {
				// A Bundle without "status" is a progress step. Each key is applied only when
				// present, so the service can send partial updates, and the first one ends the
				// indeterminate bar.
				pbDialog.setIndeterminate(false);
				if (res.containsKey("message")) {
					tvStatus.setVisibility(View.GONE);
					llUpdating.setVisibility(View.VISIBLE);
					// A message replaces the initial status text with the updating row.
					tvMessage.setText(res.getString("message"));
				}
				if (res.containsKey("percentage")) {
					pbDialog.setProgress(res.getInt("percentage"));
				}
				if (res.containsKey("bytesDownloaded")) {
					// The integer is shown unchanged with a KB suffix, with no conversion; 512
					// shows as "512 KB".
					tvBytesDownloaded.setText(String.valueOf(res
							.getInt("bytesDownloaded")) + " KB");
				}
				if (res.containsKey("totalBytes")) {
					tvTotalBytes.setText(String.valueOf(res
							.getInt("totalBytes")) + " KB");
				}
			}

		};
	};

	/**
	 * Reply channel handed to the service on connect. handler was created with the no-argument
	 * constructor on the main thread during construction, so replies run there and may touch
	 * views.
	 */
	protected Messenger mMessenger = new Messenger(handler);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log(
				"UpdatePopUp - " + "Create", this);
		super.onCreate(savedInstanceState);
		// This must precede setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the update body into the shared popup's middle area; the findViewById lookups
		// below rely on these views being attached.
		inflater.inflate(R.layout.custom_update_dialog, llCenter);
		TextView tvLblBytes = (TextView) findViewById(R.id.tvBytes);
		tvLblBytes.setText(getString(R.string.total_downloaded) + " : ");
		TextView tvLblTotalBytes = (TextView) findViewById(R.id.textView3);
		tvLblTotalBytes.setText(getString(R.string.total_size) + " : ");
		TextView	tvDownloadingBytes = (TextView) findViewById(R.id.tvdownloadingLabel);
		tvDownloadingBytes.setText(getString(R.string.downloadingFiles)+ " : ");
		

		Button btnCloseCommon;
		btnCloseCommon = (Button) findViewById(R.id.btnCloseCommon);

		btnCloseCommon.setVisibility(View.GONE);

		
		btnOk = (Button) findViewById(R.id.btnOkCommon);
		// Hide stays disabled until the first service reply, and so does Cancel below.
		btnOk.setEnabled(false);
		btnOk.setText(R.string.hide);
		btnOk.setOnClickListener(HideClick);
		
	

		ImageView titleImage = (ImageView) findViewById(R.id.titleImageView);
		titleImage.setImageResource(R.drawable.updater);

		tvTitle = (TextView) findViewById(R.id.commonTitleId);
		
		tvTitle.setText(getString(R.string.update) + " : "
				+ getString(R.string.running));
		btnUpdateNegative = (Button) findViewById(R.id.btnCancelCommon);
		btnUpdateNegative.setOnClickListener(defaultClick);
		btnUpdateNegative.setEnabled(false);

		tvStatus = (TextView) findViewById(R.id.tvUpdateAntivirus);
		tvBytesDownloaded = (TextView) findViewById(R.id.tvBytesDownloading);
		tvTotalBytes = (TextView) findViewById(R.id.tvTotalBytes);
		pbDialog = (ProgressBar) findViewById(R.id.pbUpdateDialog);

		tvStatus.setText(getString(R.string.initializing_update_));

		tvMessage = (TextView) findViewById(R.id.tvMessage);
		llUpdating = (LinearLayout) findViewById(R.id.llUpdating);
		llBytesDownloading = (LinearLayout) findViewById(R.id.llByteDownloading);
		llTotalBytes = (LinearLayout) findViewById(R.id.lltotal);

		llMessage = (LinearLayout) findViewById(R.id.llMessage);

		// With max 100, the "percentage" values from the service map directly onto the bar.
		pbDialog.setProgress(0);
		pbDialog.setMax(100);

		Intent serviceIntent = new Intent(UpdatePopUpActivity.this,
				UpdateService.class);
		// Starting before binding keeps the service alive after Hide or Close unbinds;
		// BIND_AUTO_CREATE creates it if the start has not already done so.
		startService(serviceIntent);
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

	}// onCreate

	@Override
	protected void onDestroy() {
		// This unbind covers exits that skip Hide and Close, such as the back key.
		try {
			unbindService(mConnection);
		} catch (IllegalArgumentException e) {
			// Already unbound by Hide or Close.
		}
		super.onDestroy();
	}// onDestroy

}// class
