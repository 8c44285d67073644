/*
 * Copies SMS messages other than drafts from the system provider into SMSBackupDataSource on a
 * background thread. It reports each stage to the caller's Handler as a Message whose what code
 * marks the stage: 4 at start, 8 when external storage is not mounted, 5 when there are no
 * messages, 0 with the total, 2 before each row and 1 at the end with the count copied.
 * onPreExecute records the storage state before doInBackground reads it. onProgressUpdate forwards
 * each Message to the handler on the UI thread. The static stop flag, set from the doStop dialog,
 * ends the copy loop between rows.
 */
package com.syviNia.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

/**
 * Asynctask for Backing up the SMS.
 */
public class BackupSMSThread extends AsyncTask<Void, Message, Void> {

	private static final String TAG ="BackupSMSThread";
	Context context;
	private Handler handler;
	public SMSBackupDataSource dataSource;
	private String[] columns;
	private int max_count;
	private Cursor cursor;
	private Boolean isSDPresent;
	/**
	 * Static and volatile because the dialog writes it on the UI thread while the background loop
	 * reads it, and any running instance sees the same value.
	 */
	public static volatile boolean stop = false;
	private boolean isCancled;
	public BackupSMSThread(final Context context, final Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	@Override
	protected Void doInBackground(final Void... params) {
		// Reset at the start so that a stop left over from an earlier run does not abort this one.
		stop = false;
		WriteLogToFile.write_general_log("BackupSMSThread - doInBackground",context);
		if (!isSDPresent) {
			Message my_msg = Message.obtain(null, 8);
			publishProgress(my_msg);
		} else {
			isCancled = false;

			final Uri uri = Uri.parse("content://sms");
			// Skip drafts (type 3)
			cursor = context.getContentResolver().query(uri, null,
					" type<>3 ", null, null);
			if (cursor.getCount() == 0) {
				Message msg = Message.obtain(null, 5);
				publishProgress(msg);
			} else {
				dataSource = new SMSBackupDataSource(context);
				dataSource.open();
				dataSource.delete_row();
				columns = new String[] { "thread_id", "address",
						"person", "date", "read", "type", "body" };

				max_count = cursor.getCount();
				Message msg = Message.obtain(null, 0);
				// arg1 carries the total, e.g. 120 messages gives arg1 = 120, so the receiver can
				// scale progress against the per-row indexes.
				msg.arg1 = max_count;
				publishProgress(msg);
				int i = 0;
				if (cursor.getCount() > 0) {

					while (cursor.moveToNext() && !stop) {
						if (stop)
							break;
						msg = Message.obtain(null, 2);
						// The index is sent before the row is stored, so the first row reports 0.
						msg.arg1 = i;
						publishProgress(msg);

						final String thread_Id = cursor.getString(cursor
								.getColumnIndex(columns[0]));
						final String address = cursor.getString(cursor
								.getColumnIndex(columns[1]));
						final String person = cursor.getString(cursor
								.getColumnIndex(columns[2]));
						final String date = cursor.getString(cursor
								.getColumnIndex(columns[3]));
						final String read = cursor.getString(cursor
								.getColumnIndex(columns[4]));
						final String type = cursor.getString(cursor
								.getColumnIndex(columns[5]));
						final String body = cursor.getString(cursor
								.getColumnIndex(columns[6]));
						dataSource.Insert_Backup(thread_Id, address,
								person, date, read, type, body);
						i++;
					}
				}
				msg = Message.obtain(null, 1);
				// i is the number of rows actually inserted; if the user stops after 30 of 120,
				// arg1 is 30, not 120.
				msg.arg1 = i;
				publishProgress(msg);

				dataSource.close();

			}
			cursor.close();
		}
		return null;
	}
	@Override
	protected void onCancelled() {
		WriteLogToFile.write_general_log("BackupSMSThread - onCancelled",context);

		isCancled = true;

	}
	/**
	 * Asks the user to confirm. YES sets stop, which takes effect at the next row, and opens
	 * CanclePopup. NO leaves the copy running.
	 */
	public synchronized void doStop() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.backup_cancel);
		dialog.setMessage(R.string.are_you_sure_you_want_to_stop_);
		dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				stop = true;
				dialog.dismiss();
				final Intent intent = new Intent(context, CanclePopup.class);
			    context.startActivity(intent);
				
			}
		});
		dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				stop = false;
				dialog.dismiss();
			}
		});

		dialog.show();

	}
	protected void onPostExecute(final Void result) {
		WriteLogToFile.write_general_log("BackupSMSThread - onPostExecute",context);
		super.onPostExecute(result);

	}
	protected void onPreExecute() {
		super.onPreExecute();
		Message msg = Message.obtain(null, 4);
		publishProgress(msg);
		isSDPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	@Override
	protected void onProgressUpdate(final Message... values) {

		super.onProgressUpdate(values);
		final
		Message msg = values[0];

		// The handler receives each Message exactly once, in the order it was published.
		handler.sendMessage(msg);

	}

}
