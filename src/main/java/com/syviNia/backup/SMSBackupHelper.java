/*
 * Defines the sms_backup table and keeps it in a file named DATABASE_NAME inside the directory
 * from commonGlobalVariables.getDirectoryPath. SQLiteOpenHelper calls onCreate once, when the file
 * has no schema yet. The version stays at 1 and onUpgrade only logs, so a change to TABLE_CREATE
 * would not reach a file that already exists.
 */
package com.syviNia.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

public class SMSBackupHelper extends SQLiteOpenHelper 
{
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "eScan_SMS_backup.db";
	public static final String TABLE_NAME = "sms_backup";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_THREAD_ID = "thread_id";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_PERSON = "person";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_READ = "read";
	public static final String COLUMN_TYPE= "type";
	public static final String COLUMN_BODY= "body";

	// Database creation sql statement
	public static final String TABLE_CREATE = "create table " + TABLE_NAME
			+ "( " + COLUMN_ID + " integer primary key autoincrement,"
			+ COLUMN_THREAD_ID + " integer not null,"
			+ COLUMN_ADDRESS + " text ,"
			+ COLUMN_PERSON + " text ,"
			+ COLUMN_DATE + " text not null,"
			+ COLUMN_READ + " text not null,"
			+ COLUMN_TYPE + " text not null,"
			+ COLUMN_BODY+ " text not null);";
	private Context context;
	  
	public SMSBackupHelper(Context context)
	{
		
		// Passing an absolute path as the name makes SQLiteOpenHelper open the file there instead
		// of in the app's private databases folder.
		super(context, commonGlobalVariables.getDirectoryPath(context).toString()+"/"+DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		WriteLogToFile.write_general_log("SMSBackupHelper - create", context);
		// _id autoincrements, and every column except address and person is NOT NULL, so inserting
		// a row with a null date, read, type or body fails.
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		WriteLogToFile.write_general_log("SMSBackupHelper - upgrade", context);
	}
}
