/*
 * Stand-in for the device's own data, whose providers Robolectric does not have: contacts (authority
 * com.android.contacts), call log (call_log), SMS (sms) and calendars (com.android.calendar). Tests register it
 * for each authority with Robolectric.setupContentProvider(DevicePhoneProvider.class, authority) and insert rows
 * through the content resolver; it keeps them in memory and answers from them what the app asks:
 * contacts (display_name, data1 = the number; the lookup key is the _id) at Contacts.CONTENT_URI, Phone.CONTENT_URI,
 * PhoneLookup.CONTENT_FILTER_URI/<number>, Contacts.CONTENT_VCARD_URI/<lookup key> (a vCard of name and number)
 * and Contacts.CONTENT_LOOKUP_URI/<lookup key>; calls (name, number, type, date) at CallLog.Calls.CONTENT_URI;
 * messages (thread_id, address, person, date, read, type, body, protocol) at content://sms, newest first unless a
 * sort order is given, content://sms/inbox and /sent being those of type 1 and 2; calendars (name) at
 * content://com.android.calendar/calendars. A URI ending in an id names that row.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DevicePhoneProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
		db.execSQL("CREATE VIEW contacts AS SELECT *, _id AS lookup FROM phones");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person TEXT,"
				+ " date INTEGER, read INTEGER, type INTEGER, body TEXT, protocol TEXT)");
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		switch (uri.getAuthority()) {
			case "call_log":
				return "calls";
			case "sms":
				return "sms";
			case "com.android.calendar":
				return "calendars";
			default:
				return "phones";
		}
	}

	/** 1 for content://sms/inbox, 2 for content://sms/sent, else null. */
	private static Integer smsType(Uri uri) {
		String last = uri.getLastPathSegment();
		return "inbox".equals(last) ? Integer.valueOf(1) : "sent".equals(last) ? Integer.valueOf(2) : null;
	}

	/** The id at the end of the URI, or null. */
	private static String id(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	private static String where(Uri uri, String selection) {
		String rows = id(uri) != null ? "_id = ?" : smsType(uri) != null ? "type = ?" : null;
		return rows == null ? selection : selection == null ? rows : "(" + selection + ") AND " + rows;
	}

	private static String[] args(Uri uri, String[] args) {
		String row = id(uri) != null ? id(uri) : smsType(uri) != null ? String.valueOf(smsType(uri)) : null;
		if (row == null) {
			return args;
		}
		String[] all = new String[args == null ? 1 : args.length + 1];
		if (args != null) {
			System.arraycopy(args, 0, all, 0, args.length);
		}
		all[all.length - 1] = row;
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPath().startsWith("/phone_lookup/")) {
			// the contacts whose number the platform's comparison takes as the number asked
			MatrixCursor found = new MatrixCursor(projection != null ? projection : new String[] { "display_name" });
			Cursor all = db.query("contacts", null, null, null, null, null, null);
			while (all.moveToNext()) {
				if (PhoneNumberUtils.compare(all.getString(all.getColumnIndex("data1")), uri.getLastPathSegment())) {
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
		String table = table(uri);
		return db.query(table.equals("phones") ? "contacts" : table, projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder == null && table.equals("sms") ? "date DESC" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (smsType(uri) != null) {
			values.put("type", smsType(uri));
		}
		return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Contacts.CONTENT_VCARD_URI/<lookup key>: the contact's vCard. */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor contact = db.query("phones", null, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		try {
			if (!contact.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			File file = new File(getContext().getCacheDir(), "contact" + contact.getString(0) + ".vcf");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + contact.getString(1) + "\r\nTEL:" + contact.getString(2)
						+ "\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
			}
			// Closing a real descriptor trips Robolectric on this JDK (java.io not opened to it): left to the GC.
			ParcelFileDescriptor pfd = new ParcelFileDescriptor(
					ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
				@Override
				public void close() {
				}
			};
			return new AssetFileDescriptor(pfd, 0, file.length());
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		} finally {
			contact.close();
		}
	}
}
