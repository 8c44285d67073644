/*
 * Stores and queries an app's local SQLite data through one Database object: number and keyword
 * filter rules, filter and message history, allowed and blocked website lists, a
 * domain-to-category cache, folder paths, queued event strings, one-time codes, daily byte totals,
 * a content library, alerts and outgoing call numbers. The constructor only builds the inner
 * SQLiteOpenHelper subclass, and open() must run before any query because it is the only place the
 * shared db field is set. Cursor-returning methods hand an open cursor to the caller. Filter-rule
 * inserts and lookups report their outcome through the public int codes, and many methods also
 * append a line through WriteLogToFile.
 */
package com.syviNia.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Database {

	// #########################################
	public static final String EVENT_TABLE = "event_table";
	public static final String EVENT_TABLE_SERVER = "event_table_server";
	public static final String DATA_USAGE_TABLE = "data_usage";

	public static final String OTP_TABLE = "otp_table";

	/**
	 * Codes stored in the filter_type column of common_table and filterlog_table: a rule for SMS,
	 * for calls, or one rule covering both.
	 */
	public static final int SMS = 0;
	public static final int CALL = 1;
	public static final int BOTH = 2;

	/**
	 * Codes stored in list_type. Every lookup below maps a stored 1 to IS_PRESENT_IN_BLACKLIST and
	 * any other stored value to IS_PRESENT_IN_WHITELIST.
	 */
	public static final int BLACKLIST = 1;
	public static final int WHITELIST = 0;

	/**
	 * Result codes of the int-returning methods. NOT_FOUND comes only from getCategoryId. ERROR is
	 * returned when an SQLiteException is caught, and the two add-website methods also return it
	 * when insert reports -1.
	 */
	public static final int NOT_FOUND = -1;
	public static final int INSERTED_SUCCESSFULLY = 0;
	public static final int ERROR = 3;

	/**
	 * Marker stored in place of an empty number or an empty keyword, so that a rule without a
	 * number or without text can still be found by an exact match in SQL.
	 */
	public static final String ANY = "$any$";

	public static final String UNKNOWN = "UNKNOWN";

	/**
	 * Presence codes returned by the exact and LIKE lookups. IS_NOT_PRESENT has the same value, 0,
	 * as INSERTED_SUCCESSFULLY; the insert methods return 0 only on the path where they call
	 * db.insert.
	 */
	public static final int IS_PRESENT_IN_WHITELIST = 1;
	public static final int IS_PRESENT_IN_BLACKLIST = 2;
	public static final int IS_NOT_PRESENT = 0;

	private static final String CACHE_DATABASE = "cache_database";
	private static final String CATEGORY_TABLE = "category_table";
	private static final String MAIN_TABLE = "common_table";
	private static final String FILTERLOG_TABLE = "filterlog_table";
	private static final String WEBSITE_TABLE = "website_table";
	private static final String FOLDER_TABLE = "folder_table";
	private static final String LOG_TABLE = "BackupRestoreLog_Table";
	private static final String MESSAGE_HISTORY_TABLE = "message_history_table";
	private static final String BLOCK_WEBSITE_TABLE = "block_website_table";
	private static final String DATABASE_NAME = "escan_database";

	/** The database field names */
	public static final String KEY_ID = "_id";
	public static final String KEY_LIBRARY_ID = "key_content_ID";
	public static final String KEY_NUMBER = "_number";
	public static final String KEY_FILTER_TYPE = "filter_type";
	public static final String KEY_LIST_TYPE = "list_type";
	public static final String KEY_FORBIDDEN_TEXT = "forbidden_text";
	public static final String KEY_CATEGORY_NAME = "category_name";
	public static final String KEY_CATEGORY_DISC = "category_disp";
	public static final String KEY_CATEGORY_ID = "category_id";
	public static final String KEY_CATEGORY_STATUS = "category_status";
	public static final String KEY_WEBSITE_NAME = "websiteName";
	public static final String KEY_WEBSITE_DOMAIN = "websiteDomain";
	public static final String KEY_LAST_FETCHED_TIME = "lastFetchedTime";
	public static final String KEY_FOLDER_PATH = "folder_path";
	public static final String KEY_FOLDER_NAME = "folder_name";
	public static final String KEY_TIME = "time";
	public static final String KEY_LOGDATE = "log_date";
	public static final String KEY_DATA = "log_data";
	/**
	 * Column of the calls table that holds an outgoing number.
	 */
	public static final String KEY_Nameid = "number";
	public static final String KEY_EVENT = "key_event";
	public static final String KEY_DESCRIPTION = "_description";

	public static final String ALERT_TABLE = "elert_table";
	public static final String ALERT_TYPE = "elert_type";
	public static final String ALERT_CONTENT = "elert_content";

	/**
	 * Assigned only in open(); every query method goes through it, so calling one before open()
	 * dereferences null.
	 */
	private SQLiteDatabase db;

	// ##########################################
	public static final String COLUMN_TOAL_BYTES = "data_description";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_SYNC = "isSync";

	/**
	 * Projection shared by the data usage cursors, so callers can read columns by these names.
	 */
	public static final String[] DATA_USAGE_COLUMN = { KEY_ID, COLUMN_TOAL_BYTES, COLUMN_DATE, COLUMN_TIME, COLUMN_SYNC };

	// ##########################################
	public static final String CONTENT_LIBRARY_TABLE = "content_library_table";
	public static final String CONTENT_LIB_IMAGE = "content_lib_image";
	public static final String CONTENT_LIB_NAME = "content_lib_name";
	public static final String CONTENT_LIB_DATE = "content_lib_date";
	public static final String CONTENT_LIB_SIZE = "content_lib_size";
	public static final String CONTENT_LIB_STATUS = "content_lib_status";

	// ##########################################

	/** The log tag. */
	private static final String TAG = "Database";

	/**
	 * The database helper object.
	 */
	private database_helper database_helper;

	/**
	 * The context used by the helper and the log writers.
	 */
	private Context ctx;

	/**
	 * Keeps the context for the log writers and builds the helper; SQLiteOpenHelper opens or
	 * creates the file only when open() asks for a handle.
	 */
	public Database(Context ctx) {
		Log.v(TAG, "constrcutor database");
		this.ctx = ctx;
		onCreate(ctx);
	}

	/**
	 * General to All
	 */
	// open db methods
	public void onCreate(Context ctx) {
		// Version 7 is what SQLiteOpenHelper compares with the version stored in the file: a
		// missing file goes to the helper's onCreate, an older one to onUpgrade with its old
		// number.
		database_helper = new database_helper(ctx, DATABASE_NAME, null, 7);
	}

	public void open() throws SQLiteException {

		WriteLogToFile.write_general_log("Database - open", ctx);
		try {
			// If getWritableDatabase throws, a read-only handle is taken instead, and later
			// inserts, updates and deletes through it fail. If the read-only attempt throws as
			// well, that exception leaves open().
			db = database_helper.getWritableDatabase();

		} catch (Exception e) {
			db = database_helper.getReadableDatabase(); // Here we are opening
														// Database in ReadMode
		}
	}

	// close db methods
	public void close() {
		// Any exception from closing, including the one from a null db when open() never ran, is
		// caught and logged.
		try {
			db.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	/*
	 * Methods for All Category Table Starts Here
	 */

	// Add Category to Category table
	public void insertCategory(int category_id, String category_name, String category_disp) {
		WriteLogToFile.write_general_log("Database - insertCategory", ctx);
		// The three-argument form stores the category as disabled.
		insertCategory(category_id, category_name, category_disp, false);
	}

	// Add Category to Category table With status
	public void insertCategory(int category_id, String category_name, String category_disp, boolean category_status) {

		ContentValues cv = new ContentValues();
		cv.put(KEY_CATEGORY_ID, category_id);
		cv.put(KEY_CATEGORY_NAME, category_name);
		cv.put(KEY_CATEGORY_DISC, category_disp);
		// ContentValues writes a Boolean as 1 or 0, which is why getCategoryStatus compares the
		// stored text with "1" and "0".
		cv.put(KEY_CATEGORY_STATUS, category_status);

		// No duplicate check here; checkCategoryId is the separate test. The readers take the
		// first row for an id.
		db.insert(CATEGORY_TABLE, null, cv);

	}

	// Checks a Category ID is present or not
	public Boolean checkCategoryId(int Category_id) {
		// True when one or more rows carry the id.
		Cursor cur = db.query(CATEGORY_TABLE, null, KEY_CATEGORY_ID + " = ? ",
				new String[] { String.valueOf(Category_id) }, null, null, null);
		int count = cur.getCount();
		cur.close();
		return count != 0;
	}

	// update talbe by category id and status
	public void updateCategoryStatus(int category_id, Boolean category_status) {

		ContentValues cv = new ContentValues();
		cv.put(KEY_CATEGORY_STATUS, category_status);

		// Changes every row with this id; nothing changes when the id is absent.
		db.update(CATEGORY_TABLE, cv, KEY_CATEGORY_ID + " =? ", new String[] { String.valueOf(category_id) });

	}

	// get category status from category id
	public Boolean getCategoryStatus(int category_id) {
		WriteLogToFile.write_general_log("Database - getCategoryStatus", ctx);
		Boolean category_status = null;

		Cursor cur = db.query(CATEGORY_TABLE, new String[] { KEY_CATEGORY_ID, KEY_CATEGORY_STATUS },
				KEY_CATEGORY_ID + " = ? ", new String[] { String.valueOf(category_id) }, null, null, null);

		// A row for the id must exist: with no match the cursor stays before the first row and
		// getString throws. Text "1" gives true, "0" gives false, and any other text leaves null.
		cur.moveToFirst();
		String status = cur.getString(cur.getColumnIndex(KEY_CATEGORY_STATUS));
		if (status.equals("1")) {
			category_status = true;
		} else if (status.equals("0")) {
			category_status = false;
		}

		cur.close();
		return category_status;
	}

	// get category table cursor
	public Cursor getCategoryTableCursor() {

		// The caller owns the returned cursor and must close it; the same holds for every method
		// here that returns a Cursor.
		Cursor cur = db.query(CATEGORY_TABLE, null, null, null, null, null, null);
		return cur;
	}

	// Get Category name from Category table by category id
	public String getCategoryName(int category_id) {
		String category_name;
		try {
			// Returns UNKNOWN both when no row has the id and when the query throws
			// SQLiteException.
			Cursor cur = db.query(CATEGORY_TABLE, null, KEY_CATEGORY_ID + "=?",
					new String[] { String.valueOf(category_id) }, null, null, null);

			if (cur.getCount() == 0) {
				category_name = UNKNOWN;
				cur.close();
			} else {
				cur.moveToFirst();
				category_name = cur.getString(cur.getColumnIndexOrThrow(KEY_CATEGORY_NAME));
				cur.close();
			}

		} catch (SQLiteException e) {
			Log.v(TAG, e.getMessage());
			category_name = UNKNOWN;
		}

		return category_name;
	}

	// Delete all Categories from Category Table
	public void deleteAllCategories() {
		WriteLogToFile.write_general_log("Database - deleteAllCategories", ctx);
		// Deletes rows only; the table and its AUTOINCREMENT counter stay.
		db.delete(CATEGORY_TABLE, null, null);
	}

	// update all category table status
	public void updateAllCategoryStatus(Boolean status) {
		WriteLogToFile.write_general_log("Database - updateAllCategoryStatus", ctx);
		ContentValues cv = new ContentValues();
		cv.put(KEY_CATEGORY_STATUS, status);

		// With no selection every category row gets the same status.
		db.update(CATEGORY_TABLE, cv, null, null);
	}

	/*
	 * Methods for folder table starts here
	 */

	// delete all folder table
	public void deleteFolderTableAll() {
		db.delete(FOLDER_TABLE, null, null);
	}

	// delete a single row of folder table
	public void deleteFolderTableItems(long rowId) {

		try {
			db.delete(FOLDER_TABLE, KEY_ID + " = ? ", new String[] { String.valueOf(rowId) });

		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}

	}

	// insert folder path to folder Table
	public void insertIntoFolderTable(String folderPath) {
		ContentValues values = new ContentValues();
		values.put(KEY_FOLDER_PATH, folderPath);
		db.insert(FOLDER_TABLE, null, values);
	}

	// Method to check if a folder is present inside the folder table
	public Boolean IsFolderPresentInFolderTable(String folderName) {
		// Prefix test: the given name is compared with LIKE against each stored path followed by
		// %, so a stored "/a/b" matches "/a/b", "/a/b/c.txt" and also "/a/bc", since no separator
		// is required. LIKE ignores ASCII case, and a % or _ inside a stored path acts as a
		// wildcard.
		Cursor cur = db.query(FOLDER_TABLE, null, " ? like " + KEY_FOLDER_PATH + "||'%'", new String[] { folderName },
				null, null, null);
		int count = cur.getCount();
		cur.close();
		return count > 0;
	}

	// get folder table cursor
	public Cursor getFolderTableCursor() {

		Cursor cur = db.query(FOLDER_TABLE, null, null, null, null, null, null);
		return cur;
	}

	public void deleteFolderTable() {
		// Removes the table itself, not just its rows; folder queries then throw SQLiteException
		// until the table exists again, and in this class only the helper's create and upgrade
		// paths create it.
		db.execSQL("Drop Table if exists folder_table");
	}

	/*
	 * Methods for Queue Table Starts Here
	 */

	// Add Event to Event Table, marking its seventh field with [C]
	public void insertEventTable(String event) {
		// An event that already holds "[C]" anywhere is skipped entirely: it is neither marked
		// again nor stored.
		if (!event.contains("[C]")) {
			Log.v(TAG, "if !event.contains([c])");

			// The event needs at least seven ';'-separated fields or str[6] throws
			// ArrayIndexOutOfBoundsException. Example: "a;b;c;d;e;f;g;h" becomes
			// "a;b;c;d;e;f;[C]g;h". String.split drops trailing empty fields, so trailing
			// semicolons are not rebuilt.
			String c[] = event.split("\\;");
			String str[] = new String[c.length];
			str = event.split("\\;");
			// Index 6 is the seventh field; only it gains the prefix, and the other fields are
			// copied unchanged.
			str[6] = "[C]" + str[6];

			StringBuilder sb = new StringBuilder();
			boolean first = false;
			// first starts false, so the separator goes before every field except the first.
			for (String ss : str) {
				if (first)
					sb.append(";");
				sb.append(ss);
				first = true;
			}
			event = sb.toString();
			Log.v(TAG, "adding [c] now event -> " + event);

			// The presence check uses the marked text, because event_table rows are written only
			// here, after marking.
			boolean IsExist = checkEvent(event);
			if (!IsExist) {
				WriteLogToFile.writeCommunicationLog("Writing cashed events to table", ctx);
				// Both log writers run only for events not already stored.
				WriteLogToFile.writeEventLog("Event Inserted - " + event, ctx);
				ContentValues initialValues = new ContentValues();
				initialValues.put("key_event", event);
				// key_event is UNIQUE, so CONFLICT_REPLACE would replace a duplicate with a new
				// _id instead of failing; the checkEvent call above normally keeps a duplicate
				// from getting here.
				db.insertWithOnConflict(EVENT_TABLE, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
				Log.v(TAG, "if event not exist event then inserting ->" + event);

			}
		}
	}

	// delete an event from the event table
	public boolean deleteEvent(String event) {
		// The log line is written first, and true is returned whether or not a row matched or an
		// exception was thrown.
		WriteLogToFile.writeEventLog("Event Deleted - " + event, ctx);
		try {
			// The text must match exactly, including the "[C]" marker added by insertEventTable.
			db.delete(EVENT_TABLE, "key_event = ?", new String[] { event });
		} catch (Exception e) {

			e.printStackTrace();
		}

		return true;
	}

	// Check whether event is present or not, if present return true otherwise
	// false
	public boolean checkEvent(String event) {
		WriteLogToFile.write_general_log("Database - checkEvent", ctx);
		Cursor cur = db.query(EVENT_TABLE, null, "key_event = ?", new String[] { event }, null, null, null);
		int count = cur.getCount();
		cur.close();

		if (count > 0) {
			Log.v(TAG, "This event present into DB -> " + event);
			return true;
		}

		Log.v(TAG, "This event not present into DB -> " + event);
		return false;
	}

	// check Event is Empty OR not.
	public boolean isEntryinEventTable() {
		// Reads every row only to count them; true when at least one queued event exists.
		String[] strArray = { KEY_ID, KEY_EVENT };
		Cursor cur = db.query(EVENT_TABLE, strArray, null, null, null, null, null);
		int count = cur.getCount();
		cur.close();
		return count != 0;// if count=0 then return false
	}

	// get Event table
	public Cursor queueAll() {
		String[] strArray = { KEY_ID, KEY_EVENT };

		Cursor cursor = db.query(EVENT_TABLE, strArray, null, null, null, null, null);
		return cursor;
	}

	public void deleteEventFromServerTable() {

		try {
			// Empties event_table_server; exceptions are printed and swallowed.
			db.execSQL("delete from event_table_server");
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/*
	 * ========================================================================
	 *
	 * 
	 * Methods for Data Usage Starts Here
	 * 
	 * 
	 * =========================================================================
	 */

	public int getDataUsageCount() {
		Cursor mCursor;
		mCursor = db.query(DATA_USAGE_TABLE, null, null, null, null, null, null);
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	// keeps one record per day in data_usage table, adding to it if present
	public void insertDataUsage(Long values) {
		// Rows are keyed by the yyyy-MM-dd string from getDateForDataUsage; getCurrentDate and
		// getCurrentTime feed only the log line here. A zero amount writes nothing, and a null
		// Long throws when unboxed for the != 0 test.
		WriteLogToFile.write_general_log("Database - DATA_USAGE ", ctx);

		Log.v("DATA UASAGE INSERT VALEU", "Bytes ->" + values + " DATE -> " + getCurrentDate() + " TIME ->" + getCurrentTime());
		
		boolean date_present = checkDatePresent(getDateForDataUsage());
		Log.v(TAG, "DATE PRESENT  ->"+date_present+" DATE ->"+getDateForDataUsage());
		String date = getDateForDataUsage();
		if (date_present) {
			if (values != 0) {
				Log.v(TAG, "Value updated in DATA_USAGE_TABLE" + values);
				// The addition runs in SQL, so the day's total grows in place. Example: 500 and
				// then 300 bytes on the same day leave 800 in one row. The Long is appended as
				// plain digits, and a date without wildcards makes LIKE act as equality.
				db.execSQL("Update data_usage Set data_description = " + "data_description + " + values + " where date LIKE ?;",
						new Object[] { date });
			}
		} else {
			if (values != 0) {
				WriteLogToFile.write_general_log("Database - DATA_USAGE insert query", ctx);
				ContentValues initialValues = new ContentValues();
				// The first amount of a day creates the row; isSync is left to the column default
				// 0, so the row counts as unsynced.
				initialValues.put(COLUMN_TOAL_BYTES, values);
				initialValues.put(COLUMN_DATE, getDateForDataUsage());
				initialValues.put(COLUMN_TIME, getCurrentTime());
				db.insert(DATA_USAGE_TABLE, null, initialValues);
				Log.v(TAG, "Value inserted in DATA_USAGE_TABLE");
			}
		}
	}

	/**
	 * checkDatePresent and checkDate run the same exact-match count on the date column.
	 */
	public boolean checkDatePresent(String date_to_check) {
		Cursor cur = db.query(DATA_USAGE_TABLE, null, COLUMN_DATE + " = ?",
				new String[] { date_to_check }, null, null, null);
		int count = cur.getCount();
		cur.close();
		return count != 0;
	}

	public boolean checkDate(String date_to_check) {
		Cursor cur = db.query(DATA_USAGE_TABLE, null, COLUMN_DATE + " = ?",
				new String[] { date_to_check }, null, null, null);
		int count = cur.getCount();
		cur.close();
		return count != 0;
	}

	public void syncEventUpdate(String keyRowId) {

		// The argument is matched against the date column, not _id, so pass a yyyy-MM-dd string.
		// Marks that day's row as synced with 1.
		db.execSQL("Update data_usage Set isSync=1 where date LIKE ?;", new Object[] { keyRowId }); // date
																									// is
																									// the
																									// keyID
	}

	public Cursor getAllUsageData() {
		Cursor mCursor = db.query(DATA_USAGE_TABLE, DATA_USAGE_COLUMN, null, null, null, null, null, null);
		return mCursor;
	}

	public Cursor getDataUsage(String date) {

		// A plain yyyy-MM-dd string selects one day; a % inside the argument widens the LIKE match
		// to several days.
		Cursor mCursor = db.query(DATA_USAGE_TABLE, DATA_USAGE_COLUMN, "date LIKE ?", new String[] { date }, null,
				null, null, null);
		return mCursor;

	}

	public Cursor getDataUsageSync(int isSync) {

		// The int is appended as a number: 0 returns rows not yet marked by syncEventUpdate, 1
		// those already marked.
		Cursor mCursor = db.query(DATA_USAGE_TABLE, DATA_USAGE_COLUMN, "isSync" + " = " + isSync, null, null, null,
				null, null);
		return mCursor;

	}

	public String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		// Day name, day, month and year in the default locale; in this class it feeds only the
		// insertDataUsage log line.
		SimpleDateFormat sdf = new SimpleDateFormat("E, d MMM, yyyy");
		return sdf.format(c.getTime());
	}

	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		// 12-hour clock with an AM/PM marker; stored in the time column of each new usage row.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");
		return sdf.format(c.getTime());
	}

	public String getDateForDataUsage() {
		Calendar c = Calendar.getInstance();
		// Zero-padded year-month-day that keys data_usage rows; the day boundary follows the
		// default time zone of Calendar and SimpleDateFormat.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String date = formatter.format(c.getTime());
		return date;
	}

	/*
	 * ========================================================================
	 *
	 * 
	 * Methods for otp table
	 * 
	 * 
	 * =========================================================================
	 */

	public void insertOtpTable(String key_event) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EVENT, key_event);
		// otp_table has no unique constraint, so repeated inserts add rows and IsOTPUsedBefore
		// still reports only presence.
		db.insert(OTP_TABLE, null, initialValues);
	}

	public boolean IsOTPUsedBefore(String key_event_otp) {
		WriteLogToFile.write_general_log("Database - checkEvent", ctx);
		Cursor cur = db.query(OTP_TABLE, null, " key_event = ?", new String[] { key_event_otp }, null, null, null);
		int count = cur.getCount();
		cur.close();
		return count > 0;
	}

	/*
	 * Methods for Server Event Table Starts Here
	 */

	// Check whether event is present or not, if present return true otherwise
	// false; trims the oldest entries once the table grows beyond 50 rows
	public boolean checkEventServer(String event) {
		// The match count is taken before trimming, so the result describes the table as it was,
		// and a matching event may then be removed by the trim.
		Cursor cur = db.query(EVENT_TABLE_SERVER, null, " key_event = ?", new String[] { event }, null, null, null);
		int count = cur.getCount();
		cur.close();

		// Above 50 rows, the 10 rows whose key_event sorts first as text are deleted, which need
		// not be the first ones inserted. Example: 51 rows leave 41.
		if (DatabaseUtils.queryNumEntries(db, EVENT_TABLE_SERVER) > 50) {
			db.execSQL(
					"delete from event_table_server where key_event IN (SELECT key_event from event_table_server order by key_event asc limit 10)");

		}
		return count > 0;
	}

	public void insertEventTableServer(String event) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("key_event", event);
		// key_event is UNIQUE, so storing a known event again replaces its row with a new _id
		// instead of adding a second one.
		db.insertWithOnConflict(EVENT_TABLE_SERVER, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
		Log.v(TAG, "Event inserted into EVENT_TABLE_SERVER after write on server side");

	}

	/*
	 * ####################################################### General to WebSites
	 */
	// Adds a Website to table
	public int addWebsite(String website) {
		WriteLogToFile.write_general_log("Database - add website", ctx);
		ContentValues cv = new ContentValues();
		cv.put(KEY_WEBSITE_NAME, website);
		// insert returns -1 on failure, mapped to ERROR; success returns 1, not
		// INSERTED_SUCCESSFULLY. Duplicate names are not checked; checkWebsite is the separate
		// test.
		if (db.insert(WEBSITE_TABLE, null, cv) == -1) {
			return ERROR;
		}
		return 1;
	}

	// Method to check website entry is present or not in website table
	public boolean checkWebsite(String website) {

		WriteLogToFile.write_general_log("Database - checkWebsite", ctx);
		// Exact, case-sensitive match on the stored name.
		Cursor cur = db.query(WEBSITE_TABLE, null, KEY_WEBSITE_NAME + " = ?", new String[] { website }, null, null,
				null);
		int count = cur.getCount();
		cur.close();
		return count != 0;
	}

	// Method to check website entry is present or not
	public boolean checkWebsiteWildCard(String urlString) {

		// Loads every row and tests in Java whether the URL contains a stored name, stopping at
		// the first hit. Example: a stored "abc" matches the text "xxabcxx". The test is
		// case-sensitive, and an empty stored name would match any URL.
		Cursor cur = db.query(WEBSITE_TABLE, null, null, null, null, null, null);

		int count = cur.getCount();
		if (count > 0) {
			if (cur.moveToFirst()) {
					do {
						String website = cur.getString(cur.getColumnIndex(KEY_WEBSITE_NAME));
						if (urlString.contains(website)) {
							cur.close();
							return true;
						}
						
					} while (cur.moveToNext());
				
			}
			cur.close();
			return false;

		}
		cur.close();
		return false;
	}

	// Get a website using row id
	public Cursor getWebsite(long rowId) {
		WriteLogToFile.write_general_log("Database - getWebsite", ctx);

		// Only websiteName is projected; the cursor is empty when no row has the id.
		Cursor cur = db.query(WEBSITE_TABLE, new String[] { KEY_WEBSITE_NAME }, KEY_ID + "=?",
				new String[] { String.valueOf(rowId) }, null, null, null);
		return cur;
	}

	// get website table cursor
	public Cursor getWebsiteTableCursor() {
		Cursor cur = db.query(WEBSITE_TABLE, null, null, null, null, null, null);
		return cur;
	}

	// Deletes all items of website table
	public void deleteWebsiteTableItems() {
		WriteLogToFile.write_general_log("Database - deleteWebsiteTableItems", ctx);
		try {
			db.delete(WEBSITE_TABLE, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	// Update a website using row id
	public int updateWebsite(long rowId, String website) {
		WriteLogToFile.write_general_log("Database - updateWebsite", ctx);

		ContentValues cv = new ContentValues();
		cv.put(KEY_WEBSITE_NAME, website);
		// Returns the number of rows changed: 1 for an existing id, since _id is the primary key,
		// and 0 otherwise.
		int b = db.update(WEBSITE_TABLE, cv, KEY_ID + "=?", new String[] { String.valueOf(rowId) });
		return b;
	}

	/*
	 * Website blocking
	 */
	// get block website table cursor
	public Cursor getBlockWebsiteTableCursor() {
		Cursor mCursor = db.query(BLOCK_WEBSITE_TABLE, null, null, null, null, null, null);
		return mCursor;
	}

	public void deleteBlockWebsiteRow(long rowId) {
		WriteLogToFile.write_general_log("Database - deleteWebsiteRow", ctx);
		try {
			db.delete(BLOCK_WEBSITE_TABLE, KEY_ID + "=?", new String[] { String.valueOf(rowId) });
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}

	}

	public void deleteBlockWebsiteHost(String Hostname) {
		WriteLogToFile.write_general_log("Database - deleteWebsiteHost", ctx);

		try {

			// Removes every row whose name equals the host exactly.
			db.delete(BLOCK_WEBSITE_TABLE, KEY_WEBSITE_NAME + "=?", new String[] { Hostname });
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	// Deletes all items of block website table
	public void deleteBlockWebsiteTableItems() {
		WriteLogToFile.write_general_log("Database - deleteWebsiteTableItems", ctx);
		try {
			db.delete(BLOCK_WEBSITE_TABLE, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	// Adds a Website to block website table
	public int addBlockWebsite(String website) {
		WriteLogToFile.write_general_log("Database - add website", ctx);
		ContentValues cv = new ContentValues();
		cv.put(KEY_WEBSITE_NAME, website);
		// Same contract as addWebsite: 1 on success, ERROR when insert returns -1.
		if (db.insert(BLOCK_WEBSITE_TABLE, null, cv) == -1) {
			return ERROR;
		}
		return 1;
	}

	// Method to check website entry is present or not in block website table
	public boolean checkBlockWebsite(String website) {

		WriteLogToFile.write_general_log("Database - checkWebsite", ctx);
		Cursor cur = db.query(BLOCK_WEBSITE_TABLE, null, KEY_WEBSITE_NAME + " = ?", new String[] { website }, null, null,
				null);
		int count = cur.getCount();
		cur.close();
		return count != 0;
	}

	// Update a website using row id
	public int updateBlockWebsite(long rowId, String website) {
		WriteLogToFile.write_general_log("Database - updateWebsite", ctx);

		ContentValues cv = new ContentValues();
		cv.put(KEY_WEBSITE_NAME, website);
		int b = db.update(BLOCK_WEBSITE_TABLE, cv, KEY_ID + "=?", new String[] { String.valueOf(rowId) });
		return b;
	}

	// Get a website using row id
	public Cursor getBlockWebsite(long rowId) {
		WriteLogToFile.write_general_log("Database - getWebsite", ctx);

		Cursor cur = db.query(BLOCK_WEBSITE_TABLE, new String[] { KEY_WEBSITE_NAME }, KEY_ID + "=?",
				new String[] { String.valueOf(rowId) }, null, null, null);
		return cur;
	}

	// Method to check whether the url contains any blocked website entry
	public boolean checkBlockWebsiteWildCard(String urlString) {

		// Same first-hit substring scan as checkWebsiteWildCard, over the blocked list.
		Cursor cur = db.query(BLOCK_WEBSITE_TABLE, null, null, null, null, null, null);

		int count = cur.getCount();
		if (count > 0) {
			if (cur.moveToFirst()) {
					do {
						String website = cur.getString(cur.getColumnIndex(KEY_WEBSITE_NAME));
						if (urlString.contains(website)) {
							cur.close();
							return true;
						}
						
					} while (cur.moveToNext());
				
			}
			cur.close();
			return false;

		}
		cur.close();
		return false;
	}

	public Cursor getMessageHistoryCursor() {
		Cursor cur = null;
		try {
			// Newest first by the millisecond time written in insertMessageHistory; null comes
			// back when the query throws, so callers must check for it.
			cur = db.query(MESSAGE_HISTORY_TABLE, null, null, null, null, null, KEY_TIME + " DESC");
		} catch (SQLiteException e) {
			Log.v(TAG, e.getMessage());
		}
		return cur;
	}

	public void deleteMessageHistory() {
		WriteLogToFile.write_general_log("Database - MESSAGE_HISTORY_TABLE", ctx);

		try {
			db.delete(MESSAGE_HISTORY_TABLE, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void insertMessageHistory(String Description) {
		try {
			WriteLogToFile.write_general_log("Database - insert MESSAGE_HISTORY_TABLE", ctx);
			ContentValues cv = new ContentValues();
			cv.put(KEY_DESCRIPTION, Description);

			// Milliseconds since the epoch, the sort key used by getMessageHistoryCursor.
			cv.put(KEY_TIME, new Date().getTime());

			db.insert(MESSAGE_HISTORY_TABLE, null, cv);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public String getHistoryMessage(String Id) {
		String Description;
		try {
			// The id is trimmed before it is matched against _id, so Id must not be null; a
			// missing row or a failed query gives UNKNOWN.
			Cursor cur = db.query(MESSAGE_HISTORY_TABLE, null, KEY_ID + "=?", new String[] { Id.trim() }, null, null,
					null);

			if (cur.getCount() == 0) {
				Description = UNKNOWN;
				cur.close();
			} else {
				cur.moveToFirst();
				Description = cur.getString(cur.getColumnIndexOrThrow(KEY_DESCRIPTION));
				cur.close();
			}

		} catch (SQLiteException e) {
			Log.v(TAG, e.getMessage());
			Description = UNKNOWN;
		}

		return Description;
	}

	/*
	 * =========================================
	 *
	 * 
	 * General to Content Library methos Starts Here
	 * 
	 * 
	 *
	 * =========================================
	 */

	// Method to check file present in content library table
	public boolean isEntryinContentLibTable(String filename) {
		Cursor cur = db.query(CONTENT_LIBRARY_TABLE, null, CONTENT_LIB_NAME + " = ?", new String[] { filename }, null,
				null, null);
		int count = cur.getCount();
		cur.close();
		return count != 0;
	}

	// insert data into content alibrary table
	public void insertContentLibraryEntry(String Image, String name, String date, String size, String status) {
		ContentValues cv = new ContentValues();
		cv.put(CONTENT_LIB_IMAGE, Image);
		cv.put(CONTENT_LIB_NAME, name);
		cv.put(CONTENT_LIB_DATE, date);
		cv.put(CONTENT_LIB_SIZE, size);
		cv.put(CONTENT_LIB_STATUS, status);
		// No duplicate check; isEntryinContentLibTable is the separate test on the name.
		db.insert(CONTENT_LIBRARY_TABLE, null, cv);
	}

	// get content library cursor
	public Cursor getContentLibraryCursor() {
		Cursor cur = db.query(CONTENT_LIBRARY_TABLE, null, null, null, null, null, null);
		return cur;
	}

	// get cursor to fetch file names for download
	public Cursor getfilesForDownloadCursor() {
		// Only rows whose status is exactly "Download"; updateStatusContentLibrary changes a row's
		// status.
		Cursor cur = db.query(CONTENT_LIBRARY_TABLE, null, CONTENT_LIB_STATUS + " = ?", new String[] { "Download" },
				null, null, null);
		return cur;
	}

	// delete all content library table
	public void deleteAllCantentLibrary() {
		db.delete(CONTENT_LIBRARY_TABLE, null, null);
	}

	// update the content library table
	public void updateStatusContentLibrary(String filename, String status) {
		// Turns encoded spaces back into spaces so the name matches the stored one; for example
		// "My%20Notes.pdf" becomes "My Notes.pdf". Only %20 is decoded.
		filename = filename.replaceAll("%20", " ");
		ContentValues cv = new ContentValues();
		cv.put(CONTENT_LIB_STATUS, status);
		db.update(CONTENT_LIBRARY_TABLE, cv, CONTENT_LIB_NAME + " =? ", new String[] { filename });
	}

	/*
	 * Methods for Cache Table Starts Here
	 */

	// returns the cached category id of a domain, or NOT_FOUND
	public int getCategoryId(String url) {
		int categoryId;
		try {

			// The domain is trimmed here and in updateCacheTime, so both look up the same key.
			Cursor cur = db.query(CACHE_DATABASE, null, KEY_WEBSITE_DOMAIN + "=?", new String[] { url.trim() }, null,
					null, null);

			if (cur.getCount() == 0) {
				categoryId = NOT_FOUND;
				cur.close();
			} else {
				cur.moveToFirst();
				categoryId = cur.getInt(cur.getColumnIndexOrThrow(KEY_CATEGORY_ID));

				// A hit refreshes lastFetchedTime, so clearUnusedCache keeps the entry for at
				// least three more days.
				updateCacheTime(url);
				cur.close();
			}

		} catch (SQLiteException e) {
			Log.v(TAG, e.getMessage());
			categoryId = NOT_FOUND;
		}

		return categoryId;
	}

	// Insert a cache entry
	public void insertCacheEntry(String domainName, int categoryCode) {
		ContentValues values = new ContentValues();
		values.put(KEY_WEBSITE_DOMAIN, domainName);
		values.put(KEY_CATEGORY_ID, categoryCode);
		values.put(KEY_LAST_FETCHED_TIME, System.currentTimeMillis());
		// Adds a row even when the domain is already cached; getCategoryId then reads whichever
		// matching row the query returns first.
		db.insert(CACHE_DATABASE, null, values);
	}

	// update cached entry
	public void updateCacheTime(String domainName) {
		ContentValues values = new ContentValues();
		values.put(KEY_LAST_FETCHED_TIME, System.currentTimeMillis());
		db.update(CACHE_DATABASE, values, KEY_WEBSITE_DOMAIN + " =? ", new String[] { domainName.trim() });
	}

	// Delete the cache for those urls that have not been fetched for about 3
	// days.
	public void clearUnusedCache() {
		// The cutoff is now minus 1000*60*60*24*3 = 259,200,000 ms, a product that still fits in
		// an int before the long subtraction; rows last fetched before it are deleted.
		db.delete(CACHE_DATABASE, KEY_LAST_FETCHED_TIME + "<?",
				new String[] { String.valueOf(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3) });
	}

	// get events cursor
	public Cursor getEvent() {
		WriteLogToFile.write_general_log("Database - getEvent", ctx);
		Cursor cur = db.query(EVENT_TABLE, null, null, null, null, null, null);
		return cur;
	}

	/*
	 * Methods for Filter Log Table Start Here
	 */

	// returns all the black listed users from black list table.
	public Cursor getBlacklistCursor() {
		WriteLogToFile.write_general_log("Database - getBlacklistCursor", ctx);
		Cursor mCursor = null;
		try {
			// Rows with list_type 1; null comes back when the query throws.
			mCursor = db.query(MAIN_TABLE, null, KEY_LIST_TYPE + "=?", new String[] { String.valueOf(BLACKLIST) }, null, null,
					null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
		return mCursor;
	}

	public Cursor getWhitelistCursor() {
		Cursor mCursor = null;
		try {
			// Rows with list_type 0; null comes back when the query throws.
			mCursor = db.query(MAIN_TABLE, null, KEY_LIST_TYPE + "=?", new String[] { String.valueOf(WHITELIST) }, null,
					null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
		return mCursor;

	}

	// get filter log cursor
	public Cursor getFilterlogCursor() {
		Cursor mCursor = null;
		try {
			mCursor = db.query(FILTERLOG_TABLE, null, null, null, null, null, KEY_TIME + " DESC");
		} catch (SQLiteException e) {
			Log.v(TAG, e.getMessage());
		}
		return mCursor;
	}

	public void deleteWebsiteRow(long rowId) {
		WriteLogToFile.write_general_log("Database - deleteWebsiteRow", ctx);
		try {
			db.delete(WEBSITE_TABLE, KEY_ID + "=?", new String[] { String.valueOf(rowId) });
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}

	}

	public Cursor getFilterSMSlogCursor() {
		Cursor mCursor = null;
		try {
			// SMS rows (filter_type 0) newest first; the call variant below selects filter_type 1
			// the same way.
			mCursor = db.query(FILTERLOG_TABLE, null, KEY_FILTER_TYPE + "=?", new String[] { String.valueOf(SMS) }, null,
					null, KEY_TIME + " DESC");
		} catch (SQLiteException e) {
			Log.v(TAG, e.getMessage());
		}
		return mCursor;
	}

	public Cursor getFilterCallLogCursor() {
		WriteLogToFile.write_general_log("Database - getFilterCallLogCursor", ctx);
		Cursor mCursor = null;
		try {
			mCursor = db.query(FILTERLOG_TABLE, null, KEY_FILTER_TYPE + "=?", new String[] { String.valueOf(CALL) }, null,
					null, KEY_TIME + " DESC");
		} catch (SQLiteException e) {
			Log.v(TAG, e.getMessage());
		}
		return mCursor;
	}
	
	// insert into detection log
	public void insertIntoFilterLog(String phone_number, int filter_type) {
		try {
			WriteLogToFile.write_general_log("Database - insertIntoFilterLog", ctx);
			ContentValues cv = new ContentValues();
			cv.put(KEY_NUMBER, phone_number);
			cv.put(KEY_FILTER_TYPE, filter_type);
			// Time in milliseconds, so the log cursors can sort newest first.
			cv.put(KEY_TIME, new Date().getTime());
			db.insert(FILTERLOG_TABLE, null, cv);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	// Logs table
	public long insertlogmessage(String date, String logmessage) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOGDATE, date);
		initialValues.put(KEY_DATA, logmessage);
		// Returns the new row id, or -1 when insert fails.
		return db.insert(LOG_TABLE, null, initialValues);
	}

	public Cursor getAllLogMessage() {
		return db.query(LOG_TABLE, new String[] { KEY_ID, KEY_LOGDATE, KEY_DATA }, null, null, null, null, null,
				null);
	}

	/*
	 * Methods for All COMMON TABLE Starts Here
	 */

	// Insert methods return INSERTED_SUCCESSFULLY, ERROR, or the list the
	// number is already present in (IS_PRESENT_IN_WHITELIST /
	// IS_PRESENT_IN_BLACKLIST).
	// filter_type can be SMS, CALL or BOTH; list_type WHITELIST or BLACKLIST.
	// For SMS forbidden text is keyword...
	public int insertTypeSMS(String phone_number, int list_type) {
		// Delegates with an empty keyword, which the full form stores as ANY.
		return insertTypeSMS(phone_number, list_type, "");
	}

	public int insertTypeSMS(String phone_number, int list_type, String keyword) {
		int value;
		try {
			// An empty number matches any sender
			if (phone_number.trim().equals("")) {
				phone_number = ANY;
			}
			// Checks run in this order: an SMS rule with the same number and keyword, then a BOTH
			// rule for the number. A hit returns its list code and writes nothing, and ERROR from
			// a check is returned as it is. Example: with a BOTH blacklist row for "555",
			// insertTypeSMS("555", WHITELIST) returns IS_PRESENT_IN_BLACKLIST.
			value = typeSmsAlreadyExists(phone_number, keyword);
			if (value != IS_NOT_PRESENT) {
				return value;
			}
			value = typeBothExists(phone_number);
			if (value != IS_NOT_PRESENT) {
				return value;
			}
			ContentValues cv = new ContentValues();
			cv.put(KEY_NUMBER, phone_number);
			cv.put(KEY_LIST_TYPE, list_type);

			// Store ANY as keyword if user did not provide any keyword
			if (keyword.equals("")) {
				cv.put(KEY_FORBIDDEN_TEXT, ANY);
			} else {
				cv.put(KEY_FORBIDDEN_TEXT, keyword);
			}

			cv.put(KEY_FILTER_TYPE, SMS);
			db.insert(MAIN_TABLE, null, cv);
			value = INSERTED_SUCCESSFULLY;

		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;
	}

	public int insertTypeCAll(String phone_number, int list_type) {
		int value;
		try {
			WriteLogToFile.write_general_log("Database - insertTypeCAll", ctx);
			// Unlike insertTypeSMS, an empty number is stored as given rather than as ANY, and
			// forbidden_text is not written, so it stays NULL. An existing CALL row for the exact
			// number returns its code, and then a BOTH row is checked.
			value = typeCallExists(phone_number);
			if (value == IS_NOT_PRESENT) {
				value = typeBothExists(phone_number);
				if (value != IS_NOT_PRESENT) {
					return value;
				}
				ContentValues cv = new ContentValues();
				cv.put(KEY_NUMBER, phone_number);
				cv.put(KEY_LIST_TYPE, list_type);
				cv.put(KEY_FILTER_TYPE, CALL);
				// For call table, keyword is meaningless....
				db.insert(MAIN_TABLE, null, cv);
				value = INSERTED_SUCCESSFULLY;
			}
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;
	}

	// INSERT DATA FOR BOTH
	public int insertTypeBoth(String phone_number, int list_type) {
		int value;
		try {
			WriteLogToFile.write_general_log("Database - insertTypeBoth", ctx);
			// A call rule is tested first, then an SMS rule with no keyword (stored as ANY), then
			// an existing BOTH rule; SMS rules that carry a keyword do not stop the insert.
			// Example: an SMS whitelist row for "555" makes insertTypeBoth("555", BLACKLIST)
			// return IS_PRESENT_IN_WHITELIST.
			value = typeCallExists(phone_number);
			int sms_r = typeSmsAlreadyExists(phone_number, "");
			if (value == IS_NOT_PRESENT) {
				if (sms_r != IS_NOT_PRESENT) {
					return sms_r;
				}
				value = typeBothExists(phone_number);
				if (value == IS_NOT_PRESENT) {
					ContentValues cv = new ContentValues();
					cv.put(KEY_NUMBER, phone_number);
					cv.put(KEY_LIST_TYPE, list_type);

					cv.put(KEY_FILTER_TYPE, BOTH);
					// For both table keyword is not meaningfull....
					db.insert(MAIN_TABLE, null, cv);
					value = INSERTED_SUCCESSFULLY;
				}
			}
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;
	}

	// return IS_PRESENT_IN_BLACKLIST OR IS_PRESENT_IN_WHITELIST if a CALL entry
	// ending with the number exists, IS_NOT_PRESENT otherwise
	public int callEntryPresent(String phone_number) {
		int value;
		int list_type;
		try {
			// Suffix test: the query checks "*" + number LIKE "%" + stored number, so a stored
			// number matches when it is the tail of the incoming one. Example: "9876543210"
			// becomes "*9876543210", and a stored "6543210" gives the pattern "%6543210", which
			// matches. An empty stored number gives "%" and matches every number; a % or _ in a
			// stored number acts as a wildcard.
			phone_number = "*" + phone_number;
			Cursor cursor = db.query(MAIN_TABLE, new String[] { KEY_NUMBER, KEY_LIST_TYPE },
					" ? like " + "'%'||" + KEY_NUMBER + " and  " + KEY_FILTER_TYPE + "=?",
					new String[] { phone_number, String.valueOf(CALL) }, null, null, null);

			if (cursor.getCount() == 0)
				value = IS_NOT_PRESENT;
			else {
				// When several rows match, the first one the query returns decides the code; there
				// is no ORDER BY to fix which one.
				cursor.moveToFirst();
				list_type = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LIST_TYPE));
				if (list_type == BLACKLIST) {
					value = IS_PRESENT_IN_BLACKLIST;

				} else
					value = IS_PRESENT_IN_WHITELIST;
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;
	}

	// return IS_PRESENT_IN_BLACKLIST OR IS_PRESENT_IN_WHITELIST if a BOTH entry
	// ending with the number exists, IS_NOT_PRESENT otherwise
	public int BothEntryPresent(String phone_number) {
		WriteLogToFile.writeCommunicationLog("Database - both entry", ctx);
		// Same suffix test as callEntryPresent, limited to BOTH rows.
		phone_number = "*" + phone_number;
		int value;
		int list_type;
		try {
			Cursor cursor = db.query(MAIN_TABLE, new String[] { KEY_NUMBER, KEY_LIST_TYPE },
					" ? like " + "'%'||" + KEY_NUMBER + " and  " + KEY_FILTER_TYPE + "=?",
					new String[] { phone_number, String.valueOf(BOTH) }, null, null, null);

			if (cursor.getCount() == 0)
				value = IS_NOT_PRESENT;
			else {
				cursor.moveToFirst();
				list_type = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LIST_TYPE));
				if (list_type == BLACKLIST) {
					value = IS_PRESENT_IN_BLACKLIST;

				} else
					value = IS_PRESENT_IN_WHITELIST;
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;
	}

	// return the list id if exist IN_BLACKLIST OR IN_WHITELIST
	// return IS_NOT_PRESENT FOR NOT PRESENT...
	public int typeCallExists(String phone_number) {

		int value;
		int list_type;
		try {
			// Exact equality on the number, used to find duplicates; callEntryPresent is the
			// suffix form.
			Cursor cursor = db.query(MAIN_TABLE, new String[] { KEY_NUMBER, KEY_LIST_TYPE },
					KEY_NUMBER + "=?  and  " + KEY_FILTER_TYPE + "=?", new String[] { phone_number, String.valueOf(CALL) },
					null, null, null);

			if (cursor.getCount() == 0)
				value = IS_NOT_PRESENT;
			else {
				cursor.moveToFirst();
				list_type = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LIST_TYPE));
				if (list_type == BLACKLIST) {
					value = IS_PRESENT_IN_BLACKLIST;

				} else
					value = IS_PRESENT_IN_WHITELIST;
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;
	}

	// return the list id if exist IN_BLACKLIST OR IN_WHITELIST
	// return IS_NOT_PRESENT FOR NOT PRESENT...
	private int typeBothExists(String phone_number) {
		int value;
		int list_type;
		try {
			// Exact match on BOTH rows; called by the three insert methods and by changeRow.
			Cursor cursor = db.query(MAIN_TABLE, new String[] { KEY_NUMBER, KEY_LIST_TYPE },
					KEY_NUMBER + "=?  and  " + KEY_FILTER_TYPE + "=?", new String[] { phone_number, String.valueOf(BOTH) },
					null, null, null);

			if (cursor.getCount() == 0)
				value = IS_NOT_PRESENT;
			else {
				cursor.moveToFirst();
				list_type = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LIST_TYPE));
				if (list_type == BLACKLIST) {
					value = IS_PRESENT_IN_BLACKLIST;

				} else
					value = IS_PRESENT_IN_WHITELIST;
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;
	}

	// return the list id if exist IN_BLACKLIST OR IN_WHITELIST
	// return IS_NOT_PRESENT FOR NOT PRESENT...
	public int typeSmsAlreadyExists(String phone_number, String keyword) {
		WriteLogToFile.write_general_log("Database - typeSmsAlreadyExists", ctx);
		int value;
		int list_type;
		// A keyword trimmed to nothing becomes ANY, so a keyword-less SMS rule, which
		// insertTypeSMS stores with ANY, is found by exact match. The number is compared exactly
		// and is not trimmed.
		keyword = keyword.trim();
		try {
			// In case of only phone lists, keyword will be $any$
			if (keyword.equals(""))
				keyword = ANY;
			Cursor cursor = db.query(MAIN_TABLE, new String[] { KEY_NUMBER, KEY_LIST_TYPE },
					KEY_NUMBER + "=?  and " + KEY_FILTER_TYPE + "=? and " + KEY_FORBIDDEN_TEXT + "=?",
					new String[] { phone_number, String.valueOf(SMS), keyword }, null, null, null);

			if (cursor.getCount() == 0)
				value = IS_NOT_PRESENT;
			else {
				cursor.moveToFirst();
				list_type = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LIST_TYPE));
				if (list_type == BLACKLIST) {
					value = IS_PRESENT_IN_BLACKLIST;

				} else
					value = IS_PRESENT_IN_WHITELIST;
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;

	}

	public int CheckSmsInAny(String phone_number) {
		try {
			WriteLogToFile.write_general_log("Database - CheckSmsInAny", ctx);
			int value;
			int list_type;
			// Suffix test like callEntryPresent, except that no "*" is prepended to the number and
			// only SMS rules stored without a keyword (ANY) count.
			Cursor cursor = db.query(MAIN_TABLE, new String[] { KEY_NUMBER, KEY_LIST_TYPE },
					" ? like " + "'%'||" + KEY_NUMBER + " and  " + KEY_FILTER_TYPE + "=?" + " and " + KEY_FORBIDDEN_TEXT
							+ "=?",
					new String[] { phone_number, String.valueOf(SMS), ANY }, null, null, null);

			if (cursor.getCount() == 0) {
				value = IS_NOT_PRESENT;
			} else {
				cursor.moveToFirst();
				list_type = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LIST_TYPE));
				if (list_type == BLACKLIST) {
					value = IS_PRESENT_IN_BLACKLIST;

				} else

					value = IS_PRESENT_IN_WHITELIST;

			}
			cursor.close();
			return value;

		} catch (SQLiteException ex) {

			String error = ex.getMessage() + "dkjfskdjfklds";

			Log.e(TAG, error);
			return ERROR;
		}
	}

	public int CheckSmsInTextFilters(String phone_number, String keyword) {
		try {
			WriteLogToFile.write_general_log("Database - CheckSmsInTextFilters", ctx);
			int value;
			int list_type;
			// Matches SMS rules whose stored number is a suffix of the sender, as in
			// callEntryPresent, and whose forbidden_text occurs inside the given text, with ASCII
			// case ignored. Example: a stored "offer" matches "Big offer today". An empty text
			// becomes ANY, which matches rules stored without a keyword; any other text matches
			// such rules only if it contains ANY.
			phone_number = "*" + phone_number;
			if (keyword.equals(""))
				keyword = ANY;

			Cursor cursor = db.query(MAIN_TABLE, new String[] { KEY_NUMBER, KEY_LIST_TYPE },
					" ? like " + "'%'||" + KEY_NUMBER + " and  " + KEY_FILTER_TYPE + "=?" + " and "
							+ "? like '%'||" + KEY_FORBIDDEN_TEXT + "||'%'",
					new String[] { phone_number, String.valueOf(SMS), keyword }, null, null, null);
			if (cursor.getCount() == 0) {
				value = IS_NOT_PRESENT;
			} else {
				cursor.moveToFirst();
				list_type = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LIST_TYPE));
				if (list_type == BLACKLIST) {
					value = IS_PRESENT_IN_BLACKLIST;

				} else
					value = IS_PRESENT_IN_WHITELIST;
			}
			cursor.close();
			return value;

		} catch (SQLiteException ex) {

			String error = ex.getMessage() + "dkjfskdjfklds";

			Log.e(TAG, error);
			return ERROR;
		}
	}

	// returns IS_NOT_PRESENT, IS_PRESENT_IN_WHITELIST, IS_PRESENT_IN_BLACKLIST or
	// ERROR
	public int checkSmsTextInAny(String text) {

		WriteLogToFile.write_general_log("Database - checkSmsTextInAny", ctx);
		int value;
		int list_type;
		try {
			// Finds rules added with an empty number (stored as ANY) whose forbidden_text occurs
			// in the trimmed text. Example: such a blacklist rule with "win" matches "you win" and
			// returns IS_PRESENT_IN_BLACKLIST.
			Cursor cursor = db.query(MAIN_TABLE, new String[] { KEY_NUMBER, KEY_LIST_TYPE }, KEY_NUMBER + " = ? and "
					+ KEY_FILTER_TYPE + "=?" + " and " + "? like '%'||" + KEY_FORBIDDEN_TEXT + "||'%'",
					new String[] { ANY, String.valueOf(SMS), text.trim() }, null, null, null);
			if (cursor.getCount() == 0) {
				value = IS_NOT_PRESENT;
			} else {
				cursor.moveToFirst();
				list_type = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LIST_TYPE));
				if (list_type == BLACKLIST) {
					value = IS_PRESENT_IN_BLACKLIST;

				} else
					value = IS_PRESENT_IN_WHITELIST;
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}

		return value;
	}

	// Get a row using row id
	public Cursor getRowFromId(long rowId) {

		Cursor cur = null;
		try {
			// Returns null when the query throws.
			cur = db.query(MAIN_TABLE, null, KEY_ID + "=?", new String[] { String.valueOf(rowId) }, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
		return cur;
	}

	public void deleteWhitelist() {
		WriteLogToFile.write_general_log("Database - deleteWhitelist", ctx);
		try {
			db.delete(MAIN_TABLE, KEY_LIST_TYPE + "=?", new String[] { String.valueOf(WHITELIST) });
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void deleteBlacklist() {
		WriteLogToFile.write_general_log("Database - deleteBlacklist", ctx);
		try {
			db.delete(MAIN_TABLE, KEY_LIST_TYPE + "=?", new String[] { String.valueOf(BLACKLIST) });
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void deleteFilterLog() {
		WriteLogToFile.write_general_log("Database - deleteFilterLog", ctx);
		try {
			db.delete(FILTERLOG_TABLE, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}

	}

	// Delete a single row from main table
	public void deleteRow(long rowId) {
		try {
			db.delete(MAIN_TABLE, KEY_ID + "=?", new String[] { String.valueOf(rowId) });
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	// Update a row using row id, only when no matching entry exists yet
	public int changeRow(long rowId, ContentValues cv) {
		int value;
		try {
			value = ERROR;
			// The duplicate check follows the filter_type in cv; any other type leaves ERROR, so
			// no update happens. cv must hold filter_type and a non-null forbidden_text, or the
			// unboxing or equals call throws an exception that is not caught here.
			if (cv.getAsInteger(KEY_FILTER_TYPE) == SMS) {
				value = typeSmsAlreadyExists(cv.getAsString(KEY_NUMBER), cv.getAsString(KEY_FORBIDDEN_TEXT));

			} else if (cv.getAsInteger(KEY_FILTER_TYPE) == CALL) {
				value = typeCallExists(cv.getAsString(KEY_NUMBER));
			} else if (cv.getAsInteger(KEY_FILTER_TYPE) == BOTH) {
				value = typeBothExists(cv.getAsString(KEY_NUMBER));
			}

			// An empty keyword is stored as ANY, as in insertTypeSMS; typeSmsAlreadyExists already
			// maps "" the same way during the check.
			if (cv.getAsString(KEY_FORBIDDEN_TEXT).equals("")) {
				cv.put(KEY_FORBIDDEN_TEXT, ANY);

			}

			// Only a combination not yet present is written, so 0 means the row was updated. The
			// check does not exclude the row being edited: saving a row with unchanged number,
			// type and text finds that row and returns its list code without writing.
			if (value == IS_NOT_PRESENT) {
				db.update(MAIN_TABLE, cv, KEY_ID + "=?", new String[] { String.valueOf(rowId) });
			}

		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;
	}

	public int insertAlertMsg(String type, String contant) {
		int value;
		try {
			WriteLogToFile.write_general_log("Database - insertTypeCAll", ctx);
			ContentValues cv = new ContentValues();
			cv.put(ALERT_TYPE, type);
			cv.put(ALERT_CONTENT, contant);

			db.insert(ALERT_TABLE, null, cv);
			// Returns INSERTED_SUCCESSFULLY unless insert throws SQLiteException.
			value = INSERTED_SUCCESSFULLY;
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
			value = ERROR;
		}
		return value;
	}

	public void deleteAlert() {
		WriteLogToFile.write_general_log("Database - deleteAlert", ctx);
		try {
			db.delete(ALERT_TABLE, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public Cursor getalertContent() {
		String[] strArray = { ALERT_TYPE, ALERT_CONTENT };
		Cursor cursor = db.query(ALERT_TABLE, strArray, null, null, null, null, null);

		return cursor;

	}

	/*--------------Outgoing calls ----*/

	public Cursor getAllcallnumber() {
		// The _id and number of every stored outgoing number.
		return db.query("calls", new String[] { KEY_ID, KEY_Nameid }, null, null, null, null, null, null);
	}

	public long insertcallnumber(String number) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_Nameid, number);
		// Returns the new row id, or -1 when insert fails.
		return db.insert("calls", null, initialValues);

	}

	// Delete callnumber.
	public boolean Delete(long rowId)

	{

		// rowId is appended to the where clause as a number; true only when a row was removed.
		return db.delete("calls", KEY_ID + "=" + rowId, null) > 0;

	}

	public boolean DeleteAll() {
		// True when at least one row was removed, false for an already empty table.
		return db.delete("calls", null, null) > 0;
	}

	// update call number.
	public void UpdateDb(String rowid, String phone_number) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(KEY_Nameid, phone_number);
			// rowid is bound as text; SQLite applies the integer affinity of _id to it, so "5"
			// matches row 5.
			db.update("calls", cv, KEY_ID + "=?", new String[] { rowid });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The four overrides only call through to Object, so equality is identity.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	// Creates and upgrades the tables of the database
	private class database_helper extends SQLiteOpenHelper {
		/**
		 * Each string is the full schema of one table; onCreate runs all sixteen, and onUpgrade
		 * reuses several of them to rebuild tables.
		 */
		private static final String CREATE_ALERT_TABLE = "CREATE TABLE elert_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, elert_type TEXT NOT NULL, elert_content TEXT NOT NULL );";
		private static final String CREATE_BACKUPRESTORELOG_TABLE = "CREATE TABLE BackupRestoreLog_Table (_id INTEGER PRIMARY KEY AUTOINCREMENT, log_date TEXT NOT NULL, log_data TEXT NOT NULL );";
		private static final String CREATE_BLOCK_WEBSITE_TABLE = "CREATE TABLE block_website_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, websiteName TEXT NOT NULL );";
		/**
		 * The UNIQUE key_event on both event tables is what the CONFLICT_REPLACE inserts rely on.
		 */
		private static final String CREATE_CACHE_EVENT_TABLE = "CREATE TABLE event_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_event TEXT NOT NULL UNIQUE );";
		private static final String CREATE_CACHE_EVENT_TABLE_FOR_SERVER = "CREATE TABLE event_table_server (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_event TEXT NOT NULL UNIQUE );";
		private static final String CREATE_CACHE_TABLE = "CREATE TABLE cache_database (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER NOT NULL, websiteDomain TEXT NOT NULL, lastFetchedTime INTEGER NOT NULL );";
		private static final String CREATE_CATEGORY_TABLE = "CREATE TABLE category_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER NOT NULL, category_name TEXT NOT NULL, category_disp TEXT, category_status BOOLEAN );";
		private static final String CREATE_CONTENT_LIBRARY_TABLE = "CREATE TABLE content_library_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, content_lib_image TEXT NOT NULL, content_lib_name TEXT NOT NULL, content_lib_date TEXT NOT NULL, content_lib_size TEXT NOT NULL, content_lib_status TEXT NOT NULL);";
		/**
		 * isSync defaults to 0, so new usage rows start unsynced.
		 */
		private static final String CREATE_DATA_USAGE_TABLE = "CREATE TABLE data_usage ( _id INTEGER PRIMARY KEY AUTOINCREMENT, data_description LONG, time TEXT, date TEXT, isSync INTEGER DEFAULT 0 );";
		private static final String CREATE_FILTERLOG_TABLE = "CREATE TABLE filterlog_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , _number TEXT NOT NULL, filter_type INTEGER NOT NULL, time LONG NOT NULL);";
		private static final String CREATE_FOLDER_TABLE = "CREATE TABLE folder_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, folder_path TEXT NOT NULL); ";
		/**
		 * forbidden_text may be NULL, since call and both rows are inserted without it.
		 */
		private static final String CREATE_MAIN_TABLE = "CREATE TABLE common_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT , _number TEXT NOT NULL , filter_type INTEGER NOT NULL, list_type INTEGER NOT NULL, forbidden_text TEXT );";
		private static final String CREATE_MESSAGE_HISTORY_TABLE = "CREATE TABLE message_history_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , _description TEXT NOT NULL, time LONG NOT NULL);";
		private static final String CREATE_OTP_TABLE = "CREATE TABLE otp_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_event TEXT NOT NULL);";
		private static final String CREATE_OUTGOING_CALLS_TABLE = "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT NOT NULL);";
		private static final String CREATE_WEBSITE_TABLE = "CREATE TABLE website_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, websiteName TEXT NOT NULL );";

		public database_helper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet, and builds every table at
			// version 7 in one pass; an existing older file goes through onUpgrade instead.
			WriteLogToFile.writeCommunicationLog("Database - create", Database.this.ctx);
			db.execSQL(CREATE_MAIN_TABLE);
			Log.v(TAG, "main table created");
			db.execSQL(CREATE_FILTERLOG_TABLE);
			Log.v(TAG, "filterlog table created");
			db.execSQL(CREATE_OTP_TABLE);
			Log.v(TAG, "OTP table created");
			db.execSQL(CREATE_WEBSITE_TABLE);
			Log.v(TAG, "website table created");
			db.execSQL(CREATE_CATEGORY_TABLE);
			Log.v(TAG, "category table created");
			db.execSQL(CREATE_FOLDER_TABLE);
			db.execSQL(CREATE_CACHE_TABLE);
			Log.v(TAG, "cache table created");
			db.execSQL(CREATE_BACKUPRESTORELOG_TABLE);
			Log.v(TAG, "BACKUPRESTORELOG_TABLE created successfully");
			db.execSQL(CREATE_CACHE_EVENT_TABLE);
			Log.v(TAG, "Cache Event Table created successfully");
			db.execSQL(CREATE_ALERT_TABLE);
			Log.v(TAG, "Alert Table created successfully");
			db.execSQL(CREATE_OUTGOING_CALLS_TABLE);
			Log.v(TAG, "Outgoing calls Table created successfully");
			db.execSQL(CREATE_BLOCK_WEBSITE_TABLE);
			Log.v(TAG, "CREATE_BLOCK_WEBSITE_TABLE created successfully");
			db.execSQL(CREATE_MESSAGE_HISTORY_TABLE);
			Log.v(TAG, "create_message_history_table created successfully");
			db.execSQL(CREATE_CONTENT_LIBRARY_TABLE);
			Log.v(TAG, "content library Table created successfully");
			db.execSQL(CREATE_DATA_USAGE_TABLE);
			Log.v(TAG, "Data usage table created successfully");
			db.execSQL(CREATE_CACHE_EVENT_TABLE_FOR_SERVER);
			Log.v(TAG, "Cache Event_Server Table created successfully");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			WriteLogToFile.writeCommunicationLog("Database - upgrade", Database.this.ctx);
			// The block for the stored old version runs first, and each case falls through to the
			// next, so every later step up to 7 runs as well. Versions without a
			// case, such as 1, change nothing.
			switch (oldVersion) {
			case 2: {
				WriteLogToFile.writeCommunicationLog("Version 2", Database.this.ctx);
				// merge the old folder name column into the folder path
				db.execSQL("ALTER TABLE folder_table RENAME TO temp");
				db.execSQL(CREATE_FOLDER_TABLE);
				// Keeps each row's _id and joins the two old columns into one path. Example: path
				// "/sdcard/" and name "Music" become "/sdcard/Music".
				db.execSQL("INSERT INTO folder_table(_id, folder_path) SELECT _id, folder_path || folder_name FROM temp;");
				db.execSQL("DROP TABLE temp;");
				// elert_table is dropped and recreated, discarding stored alerts; the later cases
				// on the same fallthrough path do this again.
				db.execSQL("DROP TABLE IF EXISTS elert_table");
				db.execSQL(CREATE_ALERT_TABLE);
				Log.v("Alert Table ", "Alert Table upgrade successfully");
				WriteLogToFile.write_update_log(Database.this.ctx);
				Cursor cursor = db.query(FOLDER_TABLE, null, null, null, null, null, null);
				int columnCount = cursor.getColumnCount();
				while (cursor.moveToNext()) {
					String row = "";
					for (int i = 0; i < columnCount; i++) {
						row = row + cursor.getString(i) + "    -    ";
					}
				}
				cursor.close();
			}
			case 3: {
				WriteLogToFile.writeCommunicationLog("Version 3", Database.this.ctx);
				db.execSQL("DROP TABLE IF EXISTS elert_table");
				db.execSQL(CREATE_ALERT_TABLE);
				Log.v(TAG, "Alert Table upgrade successfully");
				// calls is rebuilt empty, so saved outgoing numbers are discarded.
				db.execSQL("DROP TABLE IF EXISTS calls");
				db.execSQL(CREATE_OUTGOING_CALLS_TABLE);
				Log.v(TAG, "Outgoing calls Table created successfully");
				WriteLogToFile.writeCommunicationLog("After creation alert table", Database.this.ctx);
				Cursor cursor = db.query(FOLDER_TABLE, null, null, null, null, null, null);
				int columnCount = cursor.getColumnCount();
				while (cursor.moveToNext()) {
					String row = "";
					for (int i = 0; i < columnCount; i++) {
						row = row + cursor.getString(i) + "    -    ";
					}
				}
				cursor.close();
			}
			case 4: {
				WriteLogToFile.writeCommunicationLog("Version 4", Database.this.ctx);
				db.execSQL("DROP TABLE IF EXISTS elert_table");
				db.execSQL(CREATE_ALERT_TABLE);
				Log.v(TAG, "Alert Table upgrade successfully");
				db.execSQL("DROP TABLE IF EXISTS calls");
				db.execSQL(CREATE_OUTGOING_CALLS_TABLE);
				Log.v(TAG, "Outgoing calls Table created successfully");
				db.execSQL("DROP TABLE IF EXISTS block_website_table");
				db.execSQL(CREATE_BLOCK_WEBSITE_TABLE);
				Log.v(TAG, "CREATE_BLOCK_WEBSITE_TABLE created successfully");
				WriteLogToFile.writeCommunicationLog("After creation alert table", Database.this.ctx);
				Cursor cursor = db.query(FOLDER_TABLE, null, null, null, null, null, null);
				int columnCount = cursor.getColumnCount();
				while (cursor.moveToNext()) {
					String row = "";
					for (int i = 0; i < columnCount; i++) {
						row = row + cursor.getString(i) + "    -    ";
					}
				}
				// Message history and the content library are also recreated empty from this step
				// on.
				db.execSQL("DROP TABLE IF EXISTS message_history_table");
				db.execSQL(CREATE_MESSAGE_HISTORY_TABLE);
				Log.v(TAG, "create_message_history_table upgraded successfully");
				db.execSQL("DROP TABLE IF EXISTS content_library_table");
				db.execSQL(CREATE_CONTENT_LIBRARY_TABLE);
				Log.v(TAG, "content library Table upgraded successfully");
				cursor.close();
			}
			case 5: {
				WriteLogToFile.writeCommunicationLog("Version 5", Database.this.ctx);
				db.execSQL("DROP TABLE IF EXISTS elert_table");
				db.execSQL(CREATE_ALERT_TABLE);
				db.execSQL("DROP TABLE IF EXISTS calls");
				db.execSQL(CREATE_OUTGOING_CALLS_TABLE);
				Log.v(TAG, "Outgoing calls Table upgraded successfully");
				Log.v(TAG, "Alert Table upgrade successfully");
				db.execSQL("DROP TABLE IF EXISTS block_website_table");
				db.execSQL(CREATE_BLOCK_WEBSITE_TABLE);
				Log.v(TAG, "CREATE_BLOCK_WEBSITE_TABLE upgraded successfully");
				WriteLogToFile.writeCommunicationLog("After creation alert table", Database.this.ctx);
				Cursor cursor = db.query(FOLDER_TABLE, null, null, null, null, null, null);
				int columnCount = cursor.getColumnCount();
				while (cursor.moveToNext()) {
					String row = "";
					for (int i = 0; i < columnCount; i++) {
						row = row + cursor.getString(i) + "    -    ";
					}
				}
				db.execSQL("DROP TABLE IF EXISTS message_history_table");
				db.execSQL(CREATE_MESSAGE_HISTORY_TABLE);
				Log.v(TAG, "create_message_history_table upgraded successfully");
				db.execSQL("DROP TABLE IF EXISTS content_library_table");
				db.execSQL(CREATE_CONTENT_LIBRARY_TABLE);
				Log.v(TAG, "CREATE_CONTENT_LIBRARY_TABLE upgraded successfully");
				cursor.close();
			}
			case 6: {
				WriteLogToFile.writeCommunicationLog("Version 6", Database.this.ctx);
				// Every upgrade from version 2 to 6 ends in this case, so daily usage totals,
				// queued events, one-time codes and the server event list are emptied on each of
				// those upgrades.
				db.execSQL("DROP TABLE IF EXISTS data_usage");
				db.execSQL(CREATE_DATA_USAGE_TABLE);
				Log.v(TAG, "TABLE upgraded successfully");
				db.execSQL("DROP TABLE IF EXISTS event_table");
				db.execSQL(CREATE_CACHE_EVENT_TABLE);
				Log.v(TAG, "CREATE_CACHE_EVENT_TABLE upgraded successfully");
				db.execSQL("DROP TABLE IF EXISTS otp_table");
				db.execSQL(CREATE_OTP_TABLE);
				Log.v(TAG, "CREATE_CACHE_EVENT_TABLE_FOR_SERVER upgraded successfully");
				db.execSQL("DROP TABLE IF EXISTS event_table_server");
				db.execSQL(CREATE_CACHE_EVENT_TABLE_FOR_SERVER);
				Log.v(TAG, "CREATE_CACHE_EVENT_TABLE_FOR_SERVER upgraded successfully");
				// The break ends the chain here, so the upgrade stops after the version 6 step.
				break;
			}
			default:
				break;
			}
		}
	}

}
