/*
 * Offers the same operations as SMSBackupDataSource, but against whatever file
 * SMSBackupHelperdownload.DATABASE_PATH names when this object is constructed. Callers such as
 * RestoreSMSThread must therefore set that static path first. open has to run before any query or
 * insert, because it alone assigns database. DeleteSMS targets the phone's SMS provider, not the
 * downloaded file.
 */
package com.syviNia.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.syviNia.common.WriteLogToFile;

public class SMSBackupDataSourceDownload 
{
	private SQLiteDatabase database;
	private SMSBackupHelperdownload smsHelper;
	private Context context;

	public SMSBackupDataSourceDownload(final Context context) 
	{
		smsHelper = new SMSBackupHelperdownload(context);
		this.context = context;
	}

	public Cursor Access_Restore()
	{
		WriteLogToFile.write_general_log("SMSBackupDataSourceDownload - Access_Restore", context);
		// Reads every row of the downloaded table; RestoreSMSThread walks this cursor by column
		// index.
		Cursor cursor = database.query(SMSBackupHelperdownload.TABLE_NAME,null, null, null,null, null, null);
		return cursor;
	}

	public void close()
	{
		WriteLogToFile.write_general_log("SMSBackupDataSourceDownload - close", context);
		smsHelper.close();
	}

	public void delete_row() 
	{
		WriteLogToFile.write_general_log("SMSBackupDataSourceDownload - delete_row", context);
		database.delete(SMSBackupHelperdownload.TABLE_NAME, null, null);
	}
	
	public int DeleteSMS(String mdate)
	{
		 Uri uriSms = Uri.parse("content://sms");
		// Deletes phone messages of type 1 or 2 dated at or before mdate and returns the count
		// deleted.
		int i =context.getContentResolver().delete(uriSms,"date <= ? and (type = 1 or type = 2)", new String[] {mdate});
		return i;
         
	}
	public int Insert_Backup(String thread_id,String address,String person,String date,String read,String type,String body)
	{
		ContentValues values = new ContentValues();
		values.put("thread_id", thread_id);
		values.put("address", address);
		values.put("person", person);
		values.put("date", date);
		values.put("read",read );
		values.put("type", type);
		values.put("body", body);
		// Returns the new row id, or -1 if the insert fails.
		int id = (int) database.insert(SMSBackupHelperdownload.TABLE_NAME, null, values);
		return id;
	}
	
	public Cursor MaxValue()
	{
		// Passing LIMIT inside the orderBy string makes the cursor hold at most one row, the one
		// with the highest date.
		Cursor cursor = database.query(SMSBackupHelperdownload.TABLE_NAME,null, null, null,null, null, " date DESC LIMIT 1");
		return cursor;
	}
	
	
	public void open() throws SQLException 
	{
		WriteLogToFile.write_general_log("SMSBackupDataSourceDownload - open", context);
		try 
		{
			database = smsHelper.getWritableDatabase();
		}
		catch(Exception e)
		{
			// Falls back to a read-only handle when a writable one cannot be opened; reads still
			// work but writes do not.
			database = smsHelper.getReadableDatabase();
		}
		
	}

}
