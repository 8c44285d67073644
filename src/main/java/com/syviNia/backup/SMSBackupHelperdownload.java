/*
 * Opens a restore database at whatever path DATABASE_PATH holds when the constructor runs. It uses
 * the same sms_backup schema as SMSBackupHelper, so a file that class wrote can be read here by
 * column index.
 */
package com.syviNia.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syviNia.common.WriteLogToFile;

public class SMSBackupHelperdownload extends SQLiteOpenHelper 
{
	public static final int DATABASE_VERSION = 1;
	/**
	 * Static and set by callers; RestoreSMSThread writes it before building
	 * SMSBackupDataSourceDownload. A null value makes SQLiteOpenHelper use an in-memory database.
	 */
	public static String DATABASE_PATH ;
	/**
	 * Written by callers only; the constructor relies on DATABASE_PATH alone.
	 */
	public static String DATABASE_NAME ;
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
	public SMSBackupHelperdownload(Context context)
	{
		super(context, DATABASE_PATH, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs only when the file at DATABASE_PATH has no schema yet, such as a new file. The log
		// text matches SMSBackupHelper's, so log lines do not say which helper created a table.
		WriteLogToFile.write_general_log("SMSBackupHelper - create", context);
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		WriteLogToFile.write_general_log("SMSBackupHelper - upgrade", context);
	}
}
