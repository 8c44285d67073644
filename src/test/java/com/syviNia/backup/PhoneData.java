package com.syviNia.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The device's contacts and SMS for the tests (Robolectric has neither provider): contacts with their vCards
 * (authority com.android.contacts) and the SMS table (authority sms), in memory.
 */
public class PhoneData extends ContentProvider {

	/** When set, reading the vCard of the second contact waits for it (a backup still running). */
	public static CountDownLatch gate;
	public static final CountDownLatch waiting = new CountDownLatch(1);

	private SQLiteDatabase db;
	private int reads;

	public static PhoneData contacts() {
		return Robolectric.buildContentProvider(PhoneData.class).create("com.android.contacts").get();
	}

	public static PhoneData sms() {
		return Robolectric.buildContentProvider(PhoneData.class).create("sms").get();
	}

	public void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("lookup", "key" + number);
		values.put("vcard", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + name + "\r\nTEL:" + number + "\r\nEND:VCARD\r\n");
		db.insert("contacts", null, values);
	}

	public void addSms(int type, String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put("thread_id", 1);
		values.put("address", address);
		values.put("date", date);
		values.put("read", 1);
		values.put("type", type);
		values.put("body", body);
		db.insert("sms", null, values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key autoincrement, lookup text, vcard text)");
		db.execSQL("create table sms (_id integer primary key autoincrement, thread_id integer, address text,"
				+ " person text, date integer, read integer, type integer, body text)");
		return true;
	}

	private String table(Uri uri) {
		return "sms".equals(uri.getAuthority()) ? "sms" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** content://com.android.contacts/contacts/as_vcard/<lookup key> */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		if (++reads == 2 && gate != null) {
			waiting.countDown();
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new FileNotFoundException("interrupted");
			}
		}
		Cursor c = db.query("contacts", new String[] { "vcard" }, "lookup = ?", new String[] { uri.getLastPathSegment() },
				null, null, null);
		try {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			File file = File.createTempFile("vcard", ".vcf");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(c.getString(0).getBytes(StandardCharsets.UTF_8));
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
			c.close();
		}
	}
}
