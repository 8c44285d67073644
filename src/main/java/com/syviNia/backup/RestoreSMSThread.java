/*
 * Restores text messages from an SQLite backup file into the phone's SMS provider on a background
 * thread, and reports each stage as a Message that onProgressUpdate hands to the caller's Handler.
 * doInBackground picks the file in one of two ways. It uses the constructor's name when
 * SMSbackupDBActivity.is_called_for_sms_restore is set, and otherwise the path stored under the
 * last_sms_backup preference. It writes that choice into SMSBackupHelperdownload's static fields
 * before building SMSBackupDataSourceDownload. It then deletes older phone messages and inserts
 * every backup row, sending codes 4, 3, a 2 per row, then 7, or 6 when there is nothing to
 * restore.
 */
package com.syviNia.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.io.File;

public class RestoreSMSThread extends AsyncTask<Void, Message, Void>{
	public String thread_id;
	public String address;
	public String person;
	public String date;
	public String read;
	public String type;
	public String body;
	 /**
	  * Static so the handler side can read it after code 6: it is set to 1 when no backup path was
	  * ever stored and to 0 when the chosen file does not exist.
	  */
	 public static int norestorefile=0;
		Context context;
		 private SQLiteDatabase database;
		private int max_count;
		/**
		 * Set by onCancelled; the copy loop checks isCancelled() instead of this flag.
		 */
		private boolean isCancled;
		private Handler handler;
		public SMSBackupDataSourceDownload dataSource;
		Cursor cursor;
		   private static final String TAG = "RestoreSMSThread";
		SharedPreferences bpref;
		File file;
		String gcmfile;
		public RestoreSMSThread(Context context,  Handler handler,String gc_file_name){
			bpref=null;
			file=null;
			this.context = context;
			this.handler = handler;
			gcmfile=gc_file_name;
		}
	@Override
	protected void onCancelled() 
	{
		WriteLogToFile.write_general_log("RestoreSMSThread - cancel", context);
		super.onCancelled();
		isCancled = true;
	}
	@Override
	protected Void doInBackground(Void... voids) 
	{
		
		WriteLogToFile.write_general_log("RestoreSMSThread - doInBackground", context);
		isCancled=false;
		bpref = PreferenceManager.getDefaultSharedPreferences(context);
		String filename = null;
		if (SMSbackupDBActivity.is_called_for_sms_restore) {
			filename = gcmfile;
			
			// Must be set before SMSBackupDataSourceDownload is created, because the helper's
			// constructor reads DATABASE_PATH to decide which file to open.
			SMSBackupHelperdownload.DATABASE_NAME = filename;
			SMSBackupHelperdownload.DATABASE_PATH=commonGlobalVariables.getDirectoryPath(context)+File.separator+filename;
			file = new File(commonGlobalVariables.getDirectoryPath(context)+File.separator+filename);
		} else {
			// A missing preference yields the literal string "null", which is treated as no backup
			// ever taken.
			filename = bpref.getString("last_sms_backup", "null");
			if(filename.equalsIgnoreCase("null"))
			{
				norestorefile=1;
				Message sms_back = Message.obtain(null,
						6);
				publishProgress(sms_back);
				return null;
			}
			// Takes the fourth slash-separated piece: "/a/b/x.db" splits into "", "a", "b", "x.db"
			// and gives "x.db".
			SMSBackupHelperdownload.DATABASE_NAME = filename.split("/")[3];
			SMSBackupHelperdownload.DATABASE_PATH=filename;
			file = new File(filename);
		}
		// Checking first means a missing file is reported as code 6 rather than being created
		// empty when the helper opens it.
		if(file.exists()) {
		 dataSource = new SMSBackupDataSourceDownload(context);
		dataSource.open();
		//delete already existing before inserting
		
		Cursor cur1 = dataSource.MaxValue();
		// The newest backup row's column 4 (date) bounds a delete of phone inbox and sent
		// messages, so restored rows do not sit beside old copies. For example, a newest date of
		// 500 removes phone messages dated 500 or earlier and keeps newer ones; an empty backup
		// deletes nothing.
		if(cur1.getCount()>0)
		{
			cur1.moveToFirst();
			String mdate = cur1.getString(4);
			dataSource.DeleteSMS(mdate);
		}
		cur1.close();
		
		cursor = dataSource.Access_Restore();
		max_count = cursor.getCount();
		Message sms_send = Message.obtain(null,
				3);
		// Code 3 carries the total row count in arg1.
		sms_send.arg1 = max_count;
		publishProgress(sms_send);
		int i = 0;
		if(cursor.getCount()>0)
		{
			// isCancelled() is set by cancel() at once; onCancelled runs only after this loop
			while(cursor.moveToNext() && !isCancelled())
			{
				Message file_name = Message.obtain(null,
						2);
				// Code 2 carries the zero-based index of the row about to be inserted.
				file_name.arg1 = i;
				
				publishProgress(file_name);
				
				// Columns 1 to 7 follow the table order thread_id, address, person, date, read,
				// type, body; thread_id is read but not put into values.
				String thread_id = cursor.getString(1);
				 String address = cursor.getString(2);
				 String person = cursor.getString(3);
				String date = cursor.getString(4);
				String read = cursor.getString(5);
				String type = cursor.getString(6);
				String body = cursor.getString(7);
				
				ContentValues values = new ContentValues();
				values.put("address", address);
				values.put("person", person);
				values.put("date", date);
				values.put("body", body);
				// type and read are parsed to integers, so a non-numeric value throws
				// NumberFormatException and ends the task.
				values.put("type", Integer.parseInt(type));
				values.put("read",Integer.parseInt(read));
		
				// Type 1 goes to the inbox and type 2 to sent; any other type is skipped but still
				// counted in i.
				if(type.equals("1")) {
					context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
				}else if(type.equals("2"))
				{
					context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
				}
				i++;
				
			}
			
		}
		Message sms_sent = Message.obtain(null,
				7);
		// Code 7 reports i, the number of rows read, including when the loop stopped early on
		// cancel.
		sms_sent.arg1 = i;
		publishProgress(sms_sent);
		
		dataSource.close();
		cursor.close();
			 
		}else{
			norestorefile=0;
			Message sms_back = Message.obtain(null,
					6);
			publishProgress(sms_back);
			return null;
			
	       }
		
		return null;
	}
	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		
	}
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		Message start_message = Message.obtain(null,
				4);
		// Code 4 is the first message sent, before doInBackground does any work.
		publishProgress(start_message);
		
	}
	@Override
	protected void onProgressUpdate(Message... values) 
	{
		WriteLogToFile.write_general_log("RestoreSMSThread - prog upd", context);
		super.onProgressUpdate(values);
		Message msg = values[0];
		// Runs on the main thread; every Message was freshly obtained for a single send.
		handler.sendMessage(msg);
	}

}
