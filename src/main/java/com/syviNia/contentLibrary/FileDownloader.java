/*
 * Downloads one or more URLs into the content library folder on a background thread while a
 * progress dialog and a partial wake lock are held. onPreExecute acquires the lock and shows the
 * dialog. doInBackground first probes every URL to sum their content lengths, then streams each
 * file to disk and publishes a percentage of that sum to onProgressUpdate. onPostExecute releases
 * the lock, closes the dialog and reports success or failure. Each saved file's database status is
 * set to "Open", and a task given exactly one URL opens that file in a viewer.
 */
package com.syviNia.contentLibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class FileDownloader extends AsyncTask<String, Integer, String>
{
	/**
	 * The constructor replaces this default with a path under getDirectoryPath, and that
	 * replacement is the path the download loop writes to.
	 */
	public String apk_download_path = Environment.getExternalStorageDirectory()
			+ "/eScan/eScan Download/ContentLibrary/";
	PowerManager.WakeLock mWakeLock;
	Context mcontext;
	ProgressDialog mProgressDialog;
	boolean isRunning = false;
	/**
	 * Set after any file finishes and never reset between files, so a batch with one success
	 * reports success.
	 */
	boolean IsDownlodComplete = false;
	public int count1;
	int myProgress;
	String DownloadFileName;
	public static final String IS_DOWNLOAD_COMPLETE = "is_download_complete";

	public FileDownloader(Context context, String DownloadFileName)
	{
		mcontext = context;
		this.DownloadFileName = DownloadFileName;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Downloading...");
		// The dialog stays indeterminate until the first progress update switches it to a 0–100
		// bar.
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		mProgressDialog.setCancelable(false);
		apk_download_path = commonGlobalVariables.getDirectoryPath(context)
				+ "/eScan/eScan Download/ContentLibrary/";
	}

	/**
	 * Before starting background thread Show Progress Bar Dialog
	 * */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		IsDownlodComplete = false;
		myProgress = 0;
		PowerManager pm = (PowerManager) mcontext
				.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running with the screen off; it is released in
		// onPostExecute.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.acquire();
		mProgressDialog.show();
	}

	/**
	 * Downloading file in background thread
	 * */
	@Override
	protected String doInBackground(String... f_url)
	{
		WriteLogToFile.writeCommunicationLog( "in file download", mcontext);
		long total = 0;
		Boolean check_sd_card_mounted = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);

		ConnectivityManager conMgr = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		boolean isConnected = (activeNetwork != null)
				&& (activeNetwork.isConnected());

		// Without storage the method returns null, and without a network it returns "no
		// Connection". onPostExecute ignores the returned value, so both cases show the failure
		// toast.
		if (check_sd_card_mounted)
		{
			if (!isConnected)
				return "no Connection";
			else
			{
				WriteLogToFile.writeCommunicationLog("start to file download",
						mcontext);
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(mcontext);
				String server_name_port = "http://"
						+ pref.getString("server_name", "123456789") + "/";

				File mkdir_dir = new File(
						commonGlobalVariables.getDirectoryPath(mcontext)
								+ "/eScan/eScan Download/ContentLibrary/");
				// mkdir creates only the last folder level, so the parents must already exist.
				mkdir_dir.mkdir();

				// calculate total downlaod size from server
				URLConnection conection1;
				long Server_file_Size = 0;
				// Probe pass: spaces are encoded in place in f_url, so the download pass sees the
				// already encoded URLs. A probe that throws is skipped and adds nothing to the
				// total.
				for (int t = 0; t < f_url.length; t++)
				{
					f_url[t] = f_url[t].replaceAll(" ", "%20");
					try
					{
						URL url1 = new URL(f_url[t]);
						conection1 = url1.openConnection();
						conection1.setConnectTimeout(10000);
						conection1.setRequestProperty("Accept-Encoding", "identity");
						conection1.connect();
						Server_file_Size = Server_file_Size
								+ conection1.getContentLength();
					} catch (Exception e)
					{
					}
				}

				WriteLogToFile.writeCommunicationLog("total download size-"
						+ String.valueOf(Server_file_Size), mcontext);

				// Each URL is handled on its own; an exception is logged and the loop moves on to
				// the next file.
				for (int i = 0; i < f_url.length; i++)
				{
					try
					{
						f_url[i] = f_url[i].replaceAll(" ", "%20");
						// The local name is the text after the last slash; for example,
						// ".../contentlibfiles/Q1%20report.pdf" gives "Q1%20report.pdf".
						String FILENAME = f_url[i].substring(
								f_url[i].lastIndexOf('/') + 1, f_url[i].length());

						URL url = new URL(f_url[i]);
						URLConnection conection = url.openConnection();

						conection.setConnectTimeout(10000);
						conection.setRequestProperty("Accept-Encoding", "identity");
						conection.connect();

						WriteLogToFile.writeCommunicationLog("file for download-"
								+ FILENAME, mcontext);
						File file = new File(apk_download_path + "/" + FILENAME);
						int file_size_exist = (int) file.length();
						InputStream input = new BufferedInputStream(
								url.openStream(), 8192);
						// FileOutputStream without append truncates any earlier copy, so a partial
						// file is overwritten from the start.
						OutputStream output = new FileOutputStream(apk_download_path
								+ "/" + FILENAME);

						byte data[] = new byte[1024];
						int count;
						// Progress uses the bytes counted before this chunk, and total is never
						// reset between files, so the percentage spans the whole batch; for
						// example, 2048 of 4096 gives 50 before the next 1024 bytes are added.
						while ((count = input.read(data)) != -1)
						{
							// total size may be unknown or zero
							if (Server_file_Size > 0)
								myProgress = (int) ((total * 100) / Server_file_Size);
							publishProgress(myProgress);
							total += count;
							output.write(data, 0, count);
						}
						output.flush();
						output.close();
						input.close();
						IsDownlodComplete = true;

						Database db = new Database(mcontext);
						db.open();
						db.updateStatusContentLibrary(FILENAME, "Open");
						db.close();

						// Only a single-URL task opens the file; batches just update the statuses.
						if (f_url.length == 1)
						{
							OpenFile(FILENAME);
						}
					} catch (Exception e)
					{
						WriteLogToFile.writeCommunicationLog("Download Exception"
								+ e, mcontext);
					}
				}
			}
		}
		return null;
	}

	protected void onProgressUpdate(Integer... progress)
	{
		// set the current progress of the progress dialog
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(progress[0]);

	}

	@Override
	protected void onPostExecute(String file_url)
	{
		// Releases the wake lock acquired in onPreExecute before closing the dialog.
		mWakeLock.release();
		mProgressDialog.dismiss();
		if (IsDownlodComplete)
		{
			Toast.makeText(mcontext, R.string.file_downloaded,
					Toast.LENGTH_SHORT).show();
		} else
		{
			Toast.makeText(mcontext, R.string.downloading_fail,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds an ACTION_VIEW intent for the saved file, using a MIME type looked up from its
	 * lowercased extension; any failure shows a toast and is logged.
	 */
	public void OpenFile(String FileName)
	{
		try
		{
			WriteLogToFile.writeCommunicationLog("Open file after download-"
					+ FileName, mcontext);
			String extension = null;
			int i = FileName.lastIndexOf('.');
			if (i > 0)
			{
				extension = FileName.substring(i + 1);
			}

			File file = new File(commonGlobalVariables.getDirectoryPath(mcontext)
					+ "/eScan/eScan Download/ContentLibrary/" + FileName);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), MimeTypeMap
					.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()));
			mcontext.startActivity(intent);

		} catch (Exception e)
		{
			Toast.makeText(mcontext, R.string.no_activity_found_to_handle_file,
					Toast.LENGTH_LONG).show();
			WriteLogToFile.writeCommunicationLog("Exception Open file after download-"
					+ FileName + " " + e, mcontext);
			e.printStackTrace();
		}

	}
}
