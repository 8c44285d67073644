/*
 * Wraps the backup database opened by SMSBackupHelper at a fixed file. open must be called first,
 * because every query, insert and delete goes through the database field that only open sets.
 * Insert_Backup fills the sms_backup table, and Access_Restore and MaxValue read it back.
 * DeleteSMS acts on the phone's SMS provider rather than on the backup.
 */
package com.syviNia.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.syviNia.common.WriteLogToFile;

public class SMSBackupDataSource 
{
	private SQLiteDatabase database;
	private SMSBackupHelper smsHelper;
	private Context context;

	public SMSBackupDataSource(final Context context) 
	{
		smsHelper = new SMSBackupHelper(context);
		this.context = context;
	}

	public Cursor Access_Restore()
	{
		WriteLogToFile.write_general_log("SMSBackupDataSource - Access_Restore", context);
		// Returns all columns and all rows, in no stated order.
		Cursor cursor = database.query(SMSBackupHelper.TABLE_NAME,null, null, null,null, null, null);
		return cursor;
	}

	public void close()
	{
		WriteLogToFile.write_general_log("SMSBackupDataSource - close", context);
		smsHelper.close();
	}

	public void delete_row() 
	{
		WriteLogToFile.write_general_log("SMSBackupDataSource - delete_row", context);
		database.delete(SMSBackupHelper.TABLE_NAME, null, null);
	}
	public int DeleteSMS(String mdate)
	{
		 Uri uriSms = Uri.parse("content://sms");
		// Removes provider messages of type 1 or 2 whose date is at most mdate and returns how
		// many were deleted; mdate is bound as an argument, not spliced into the SQL.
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
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; the cast to int keeps
		// that -1.
		int id = (int) database.insert(SMSBackupHelper.TABLE_NAME, null, values);
		return id;
	}
	
	public Cursor MaxValue()
	{
		// The LIMIT is slipped in through the orderBy argument, so the cursor holds at most the
		// one row with the greatest date.
		Cursor cursor = database.query(SMSBackupHelper.TABLE_NAME,null, null, null,null, null, " date DESC LIMIT 1");
		return cursor;
	}
	
	
	public void open() throws SQLException 
	{
		WriteLogToFile.write_general_log("SMSBackupDataSource - open", context);
		try 
		{
			database = smsHelper.getWritableDatabase();
		}
		catch(Exception e)
		{
			// If no writable handle can be had, a read-only one is used, and later inserts or
			// deletes on the backup table then fail.
			database = smsHelper.getReadableDatabase();
		}
		
	}

}
