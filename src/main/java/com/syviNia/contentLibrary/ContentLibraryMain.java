/*
 * Shows the content library as a list built from the local database. Tapping a row either opens
 * the file already stored under the device directory or downloads it through FileDownloader.
 * getArraylistOfFile reads each database row into a map keyed by the KEY_ constants and also sets
 * the total-file label, so totalfile must be bound before it runs; onCreate and onResume both
 * rebuild the adapter from it. The click handler compares the stored file's length with the size
 * shown in the row to choose between opening the file, resetting a stale "Open" status to
 * "Download", or fetching it from the server. The options menu queues every file from the download
 * cursor as one FileDownloader batch.
 */
package com.syviNia.contentLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.GeneralFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ContentLibraryMain extends Activity
{

	/**
	 * Map keys for each row map built by getArraylistOfFile and handed to LibraryAdapter.
	 */
	static final String KEY_TITLE = "title";
	static final String KEY_DATE = "date";
	static final String KEY_SIZE = "size";
	static final String KEY_ID = "id";
	static final String KEY_STATUS = "status";
	ListView list;
	LibraryAdapter adapter;
	TextView txtName, txtSize, totalfile, txtStatus;
	LinearLayout datesizelayout;
	FileDownloader fileDownloader;
	/**
	 * Cached in onCreate and used to build download URLs in both the click handler and the options
	 * menu, so both depend on onCreate having reached that point.
	 */
	String server;

	/**
	 * Runs CheckServerCoonection before reading the "server_name" preference, and falls back to
	 * "1111" when the key is absent.
	 */
	public static String getServerNamePortName(Context mContext)
	{
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		commonGlobalVariables.CheckServerCoonection(mContext);
		String serverName = pref.getString("server_name", "1111");
		return serverName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentlibrarymain1);

		// Without mounted external storage the activity shows a toast and finishes without
		// building the list.
		if (isSDCardPresent())
		{
			try
			{
				// mkdirs creates every missing parent; its false result when the folder already
				// exists is ignored.
				File mkdir_dir = new File(
						commonGlobalVariables.getDirectoryPath(this)
								+ "/eScan/eScan Download/ContentLibrary/");
				mkdir_dir.mkdirs();

			} catch (Exception e)
			{
				WriteLogToFile.writeCommunicationLog( "/eScan/eScan Download/ContentLibrary/ folder not create", this);
				e.printStackTrace();
			}
			WriteLogToFile.writeCommunicationLog( "On create--", this);

			server = getServerNamePortName(this);
			// Must be bound before getArraylistOfFile runs, because that method writes the file
			// count into this label.
			totalfile = (TextView) findViewById(R.id.libtotalfile);

			ArrayList<HashMap<String, String>> FileList = getArraylistOfFile();

			list = (ListView) findViewById(R.id.list123);
			WriteLogToFile.writeCommunicationLog( "On create set adapter", this);

			adapter = new LibraryAdapter(this, FileList);
			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					WriteLogToFile.writeCommunicationLog( "On listitem click", ContentLibraryMain.this);

					// Name, size and status are read back from the tapped row's views, so the size
					// view must hold a plain integer byte count for Long.parseLong.
					txtName = (TextView) view
							.findViewById(R.id.libfileNamelibrary);
					txtSize = (TextView) view.findViewById(R.id.libfileIdlibrary);
					txtStatus = (TextView) view.findViewById(R.id.libfilestauslibrary);
					datesizelayout = (LinearLayout) view
							.findViewById(R.id.libdatesizelayout);
					String FileName, FileStatus;
					Long FileSize;
					FileName = txtName.getText().toString();
					FileStatus = txtStatus.getText().toString();
					FileSize = Long.parseLong(txtSize.getText().toString());

					// FileDownloader saves each file under the last URL segment after the same
					// space replacement, so "Q1 report.pdf" is stored as "Q1%20report.pdf"; this
					// encoded form is also what goes to the status update.
					FileName = FileName.replaceAll(" ", "%20");

					File file = new File(
							commonGlobalVariables
									.getDirectoryPath(ContentLibraryMain.this)
									+ "/eScan/eScan Download/ContentLibrary/"
									+ FileName);
					WriteLogToFile.writeCommunicationLog("filename -" + FileName
							+ " filesize" + txtSize.getText().toString(),
							ContentLibraryMain.this);

					// A local file counts as complete only when its length equals the listed size;
					// for example, 3000 bytes on disk against a listed 5000 falls through to the
					// branches below.
					if (file.exists() == true && file.length() == FileSize)
					{
						WriteLogToFile.writeCommunicationLog( "Open File", ContentLibraryMain.this);
						Database db = new Database(ContentLibraryMain.this);
						db.open();
						db.updateStatusContentLibrary(FileName, "Open");
						db.close();
						OpenFile(FileName);
					} else if (FileStatus.equalsIgnoreCase("Open"))
					{
						WriteLogToFile.writeCommunicationLog( FileName
								+ getString(R.string.file_not_exist),
								ContentLibraryMain.this);
						Toast.makeText(ContentLibraryMain.this,
								R.string.file_not_exist,
								Toast.LENGTH_LONG).show();
						Database db = new Database(ContentLibraryMain.this);
						db.open();
						db.updateStatusContentLibrary(FileName, "Download");
						db.close();
						onResume();
					} else
					{
						WriteLogToFile.writeCommunicationLog( "Download And open file", ContentLibraryMain.this);
						Database db = new Database(ContentLibraryMain.this);
						db.open();
						db.updateStatusContentLibrary(FileName, "Download");
						db.close();

						String downloadPath;
						// Both server layouts use port 10443; the cloud layout also inserts the
						// company id into the path.
						if (commonGlobalVariables.isCloud(ContentLibraryMain.this))
						{
							downloadPath = "http://"
									+ server
									+ ":10443/pub/"
									+ GeneralFunctions.getCompanyId(ContentLibraryMain.this)
									+ "/eScan/App/contentlibfiles/";
						} else
						{
							downloadPath = "http://" + server
									+ ":10443/app/contentlibfiles/";
						}

						// A single URL is passed, so FileDownloader opens the file itself once it
						// is saved.
						fileDownloader = new FileDownloader(
								ContentLibraryMain.this, FileName);
						fileDownloader.execute(new String[]
						{ downloadPath + FileName });

					}

				}
			});
		} else
		{
			Toast.makeText(this, R.string.no_sdcard_found, Toast.LENGTH_SHORT)
					.show();
			finish();
		}

	}

	/**
	 * Rebuilds the list from the database each time, so status changes written by FileDownloader
	 * or the click handler show up.
	 */
	protected void onResume()
	{
		super.onResume();
		WriteLogToFile.writeCommunicationLog( "on Resume", this);
		ArrayList<HashMap<String, String>> FileList = getArraylistOfFile();
		list = (ListView) findViewById(R.id.list123);
		adapter = new LibraryAdapter(this, FileList);
		list.setAdapter(adapter);
	}

	/**
	 * This method returns the Arraylist of all the files from Database
	 */
	public ArrayList<HashMap<String, String>> getArraylistOfFile()
	{

		ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
		WriteLogToFile.writeCommunicationLog( "in getArraylistOfFile()", this);
		Database database = new Database(this);
		database.open();
		Cursor cur = database.getContentLibraryCursor();
		totalfile.setText(getString(R.string.total_files) + ": "
				+ String.valueOf(cur.getCount()));

		// moveToFirst returns false on an empty cursor, giving an empty list while the label shows
		// 0.
		for (boolean flag = cur.moveToFirst(); flag; flag = cur.moveToNext())
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(KEY_TITLE,
					cur.getString(cur.getColumnIndex("content_lib_name")));
			map.put(KEY_DATE,
					cur.getString(cur.getColumnIndex("content_lib_date")));
			map.put(KEY_SIZE,
					cur.getString(cur.getColumnIndex("content_lib_size")));
			map.put(KEY_ID,
					cur.getString(cur.getColumnIndex("_id")));
			map.put(KEY_STATUS, cur.getString(cur
					.getColumnIndex("content_lib_status")));
			songsList.add(map);
		}

		cur.close();
		database.close();
		return songsList;

	}

	/**
	 * Restarts the activity with its own intent, which rebuilds everything from onCreate.
	 */
	public void Refresh()
	{
		finish();
		startActivity(getIntent());
	}

	public void OpenFile(String FileName)
	{
		try
		{
			String extension = "";

			// Requiring i > 0 means a name such as ".pdf" leaves the extension empty.
			int i = FileName.lastIndexOf('.');
			if (i > 0)
			{
				extension = FileName.substring(i + 1);
			}
			// Names already encoded by the click handler contain no spaces, so this replacement
			// leaves them unchanged.
			FileName = FileName.replaceAll(" ", "%20");

			File file = new File(commonGlobalVariables
					.getDirectoryPath(ContentLibraryMain.this)
					+ "/eScan/eScan Download/ContentLibrary/" + FileName);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), MimeTypeMap
					.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()));
			startActivity(intent);

		} catch (Exception e)
		{
			Toast.makeText(this, R.string.no_activity_found_to_handle_file,
					Toast.LENGTH_LONG).show();
			WriteLogToFile.writeCommunicationLog("Exception Open file -" + FileName
					+ " " + e, this);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		WriteLogToFile.write_general_log("ApplicationList- option create", this);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.optioncontentlib, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		WriteLogToFile.write_general_log("Content library- option item", this);
		switch (item.getItemId())
		{
			case R.id.deleteallddocuments:

				String downloadPath;
				if (commonGlobalVariables.isCloud(this))
				{
					downloadPath = "http://"
							+ server
							+ ":10443/pub/"
							+ GeneralFunctions.getCompanyId(ContentLibraryMain.this)
							+ "/eScan/App/contentlibfiles/";
				} else
				{
					downloadPath = "http://" + server
							+ ":10443/app/contentlibfiles/";
				}
				Database db = new Database(this);
				db.open();
				Cursor c = db.getfilesForDownloadCursor();

				// The array is sized from the cursor count, and each row adds one URL; with zero
				// rows a toast is shown instead of starting a download.
				String[] filenames = new String[c.getCount()];
				int i = 0;
				for (boolean flag = c.moveToFirst(); flag; flag = c.moveToNext())
				{
					filenames[i] = downloadPath
							+ c.getString(c.getColumnIndex("content_lib_name"));
					i++;
				}
				c.close();
				db.close();

				if (filenames.length != 0)
				{
					// With exactly one file in the batch, f_url has length 1, so FileDownloader
					// still opens it after download.
					fileDownloader = new FileDownloader(this, "ALL");
					fileDownloader.execute(filenames);
				} else
					Toast.makeText(ContentLibraryMain.this,
							R.string.no_file_for_download, Toast.LENGTH_LONG)
							.show();
				break;
		}
		return true;
	}

	/**
	 * True only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
	 */
	public boolean isSDCardPresent()
	{
		Boolean check_sd_card_mounted = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		return check_sd_card_mounted;

	}
}
