/*
 * SQLite wrapper for three tables (blacklist, whitelist and filter log), each with an
 * autoincrement id, a number and a type, plus a time column in the log. The constructor only
 * builds the open helper; open must run before the query or insert methods, which use the db
 * field, and close releases it. Failures are logged and swallowed: queries then return null and
 * inserts store nothing.
 */
package com.syviNia.smsncallFilter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CopyOfsmsncallFilter_database {
	@SuppressWarnings("unused")
	private static final String TAG = "smsncallFilter_database";
	private SQLiteDatabase db;
	private smsncall_database_helper database_helper;
	private static final String DATABASE_NAME = "smsncall_database";
	private static final String BLACKLIST_TABLE = "blacklist_table";
	private static final String WHITELIST_TABLE = "whitelist_table";
	private static final String FILTERLOG_TABLE = "filterlog_table";
	
	/**
	 * Column names used both in the CREATE statements and in the ContentValues of the inserts.
	 */
	public static final String Key_id = "_id";
	public static final String Key_number = "_number";
	public static final String Key_type = "type";
	public static final String Key_time = "time";

	/**
	 * Type values for callers; nothing in this class checks that a stored type is one of them.
	 */
	public static final String CALL = "call";
	public static final String SMS = "sms";
	public static final String BOTH = "both";
	
	public CopyOfsmsncallFilter_database(Context ctx) {
		onCreate(ctx);
	}

	public void close() {
		try {
			db.close();
		} catch (Exception e) {
			Log.e("smsncallFilter_database", e.getMessage());
		}
	}
		
	/**
	 * Returns every row, unordered, or null if the query throws SQLiteException.
	 */
	public Cursor getBlacklistCursor() {
		Cursor cur = null;
		try {
			cur = db.query(BLACKLIST_TABLE, null, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e("smsncallFilter_database", e.getMessage());
		}
		return cur;

	}

	public Cursor getFilterlogCursor() {
		Cursor cur = null;
		try {
			cur = db.query(FILTERLOG_TABLE, null, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.v("smsncallFilter_database", e.getMessage());
		}
		return cur;

	}

	public Cursor getWhitelistCursor() {
		Cursor cur = null;
		try {
			cur = db.query(WHITELIST_TABLE, null, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e("smsncallFilter_database", e.getMessage());
		}
		return cur;

	}

	/**
	 * There is no duplicate check, so the same number can be stored twice.
	 */
	public void insertIntoBlacklist(String phone_number, String type) {
		try {
			ContentValues content = new ContentValues();
			content.put(Key_number, phone_number);
			content.put(Key_type, type);
			db.insert(BLACKLIST_TABLE, null, content);
		} catch (Exception e) {
			Log.e("smsncallFilter_database", e.getMessage());
		}

	}

	/**
	 * The time is stored exactly as passed; the schema declares the column as LONG.
	 */
	public void insertIntoFilterLog(String phone_number, String type, long time) {
		try {
			ContentValues content = new ContentValues();
			content.put(Key_number, phone_number);
			content.put(Key_type, type);
			content.put(Key_time, time);
			db.insert(FILTERLOG_TABLE, null, content);
		} catch (Exception e) {
			Log.e("smsncallFilter_database", e.getMessage());
		}

	}

	public void insertIntoWhitelist(String phone_number, String type) {
		try {
			ContentValues cont_with_number = new ContentValues();
			cont_with_number.put(Key_number, phone_number);
			cont_with_number.put(Key_type, type);
			db.insert(WHITELIST_TABLE, null, cont_with_number);
		} catch (Exception e) {
			Log.e("smsncallFilter_database", e.getMessage());
		}

	}

	/**
	 * Version 1 is passed to the helper; raising it would trigger onUpgrade on existing installs.
	 */
	public void  onCreate(Context ctx) {
		database_helper = new smsncall_database_helper(ctx, DATABASE_NAME,
				null, 1);
	}


	/**
	 * If the writable database cannot be opened, it falls back to a readable one; later inserts
	 * may then fail and only be logged.
	 */
	public void open() throws SQLiteException {
		try {
			db = database_helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e("smsncallFilter_database", e.getMessage());
			db = database_helper.getReadableDatabase();

		}

	}


	private class smsncall_database_helper extends SQLiteOpenHelper {

		private static final String CREATE_BLACKLIST_TABLE = "CREATE TABLE "
				+ BLACKLIST_TABLE + " (" + Key_id + " INTEGER PRIMARY KEY AUTOINCREMENT , " + Key_number
				+ " TEXT NOT NULL, " + Key_type + " TEXT " + ");";
		private static final String CREATE_WHITELIST_TABLE = "CREATE TABLE "
				+ WHITELIST_TABLE + " (" + Key_id + " INTEGER PRIMARY KEY AUTOINCREMENT , " + Key_number
				+ " TEXT NOT NULL, " + Key_type + " TEXT " + ");";
		private static final String CREATE_FILTERLOG_TABLE = "CREATE TABLE "
				+ FILTERLOG_TABLE + " (" + Key_id + " INTEGER PRIMARY KEY AUTOINCREMENT , " + Key_number
				+ " TEXT NOT NULL, " + Key_type + " TEXT, " + Key_time + " LONG " + ");";

		public smsncall_database_helper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}


		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_BLACKLIST_TABLE);
			db.execSQL(CREATE_WHITELIST_TABLE);
			db.execSQL(CREATE_FILTERLOG_TABLE);
		}

		/**
		 * Drops all three tables and recreates them, so every stored entry is lost on a version
		 * change.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + BLACKLIST_TABLE);
			db.execSQL("Drop Table if exists " + WHITELIST_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + FILTERLOG_TABLE);

			onCreate(db);

		}
	}

}
