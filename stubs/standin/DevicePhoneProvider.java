/*
 * Stand-in for the device's contacts provider (authority com.android.contacts) and call log
 * provider (authority call_log), which Robolectric does not have. Tests register it with
 * Robolectric.setupContentProvider(DevicePhoneProvider.class, authority) and insert rows:
 * contacts through ContactsContract.CommonDataKinds.Phone.CONTENT_URI (display_name, data1),
 * calls through CallLog.Calls.CONTENT_URI (name, number, type, date).
 * Answers PhoneLookup.CONTENT_FILTER_URI/<number>, Phone.CONTENT_URI/<id> and CallLog.Calls.CONTENT_URI.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class DevicePhoneProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER)");
		return true;
	}

	private static boolean isCallLog(Uri uri) {
		return "call_log".equals(uri.getAuthority());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (isCallLog(uri)) {
			return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
		}
		if (uri.getPath().startsWith("/phone_lookup/")) {
			// the phone numbers that the platform's comparison takes as the same number
			android.database.MatrixCursor found = new android.database.MatrixCursor(
					projection != null ? projection : new String[] { "display_name" });
			Cursor all = db.query("phones", null, null, null, null, null, null);
			while (all.moveToNext()) {
				if (PhoneNumberUtils.compare(all.getString(2), uri.getLastPathSegment())) {
					Object[] row = new Object[found.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						int column = all.getColumnIndex(found.getColumnName(i));
						row[i] = column < 0 ? null : all.getString(column);
					}
					found.addRow(row);
				}
			}
			all.close();
			return found;
		}
		String id = uri.getLastPathSegment();
		if (id != null && id.matches("\\d+")) {
			return db.query("phones", projection, "_id=?", new String[] { id }, null, null, sortOrder);
		}
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(isCallLog(uri) ? "calls" : "phones", null, values);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(isCallLog(uri) ? "calls" : "phones", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(isCallLog(uri) ? "calls" : "phones", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
