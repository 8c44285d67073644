/*
 * Lists store apps received as pipe-separated records, downloads a tapped app's APK from the
 * configured server into a local download folder, and opens the package installer once the file is
 * complete. onCreate marks records whose APK is already downloaded at the server's version and
 * gives the list to AppListAdapter. A tap goes through OpenFile, which installs a present file,
 * resumes a paused download, or starts DownloadApkFiles. The dialogs and the background task share
 * downloadStatus: Pause sets "isPause", which holds the copy loop in 500 ms sleeps until OpenFile
 * sets "isResume". The static fields describe the latest download, so InstallSelectedApplication
 * and onDestroy can judge or remove a partial file.
 */
package com.syviNia.appstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.communication.GeneralFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomizedListViewAppStore extends Activity {

	/**
	 * Progress dialog of the current download; each showProgressDialog call replaces it,
	 * onProgressUpdate writes to whichever one is current, and onPostExecute dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	public static final String KEY_MESSAGE_SERVER = "key_message_server";
	ListView list;
	AppListAdapter adapter;
	/**
	 * Starts as null; the Pause button sets "isPause", a resume in OpenFile sets "isResume", and
	 * an offline resume resets it to "". Both the UI thread and the download thread read it.
	 */
	public String downloadStatus;
	private ProgressDialog warningProgressDialog;
	/**
	 * Name and row of the last tap made while not paused; the warning dialog's OK button replays
	 * them to resume that download.
	 */
	private static String last_download_file;
	private static int last_download_index;
	public static File pathForDelete;
	/**
	 * True from the start of doInBackground until onPostExecute, so onDestroy and an offline
	 * resume delete the file only while a download may be unfinished.
	 */
	public static boolean flagForDownload=false;
	static final String KEY_TITLE = "title";
	public static final String TAG = "CuctomizedListViewAppStore";
	/**
	 * One record per app, split on "|": field 0 is the shown name, field 3 the server version, and
	 * field 6 the APK name or a path ending in it.
	 */
	ArrayList<String> arraylist = new ArrayList<String>();
	ArrayList<HashMap<String, String>> songsList;
	Context ctx;
	public static boolean isPuase = false;
	public static long pause_value;
	/**
	 * File name of the latest download begun in this process; it is static, so it survives
	 * recreate().
	 */
	public static String checkFile = null;
	int SetrequestCode = 2014;
	String downloadApkPath;
	/**
	 * Content-Length of the latest download, in bytes, used by InstallSelectedApplication to tell
	 * a whole file from a partial one.
	 */
	private static int apk_size=0;

	/**
	 * Checks only equality, ignoring case: "2.0" against "2.0" gives 0, while "2.0" against "2.1"
	 * gives -1, as does any other difference, whichever version is newer.
	 */
	public int compareVersionNames(String oldVersionName, String newVersionName, Context mcontext) {

		int res = 0;
		WriteLogToFile.writeCommunicationLog("Old version - " + oldVersionName
				+ " New Version - " + newVersionName, mcontext);
		if (!(oldVersionName.equalsIgnoreCase(newVersionName))) {
			res = -1;
		}
		return res;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentlibrarymain);
		arraylist = getIntent().getStringArrayListExtra("key_array_list");

		ctx = this;

		try {
			// For each record, a folder file named like field 6 whose APK versionName equals field
			// 3 moves the record to the end with "/alreadyDownloaded" appended. The in counter
			// steps back so the entry that slid into the freed slot is read next. Example: with A
			// downloaded, [A, B, C] becomes [B, C, A/alreadyDownloaded], and in goes 0, -1, 0, so
			// B is read next.
			File folder = new File(
					commonGlobalVariables.getDirectoryPath(CustomizedListViewAppStore.this)
							+ "/eScan/eScan Download/");
			int in = 0;
			for (int i = 0; i < arraylist.size(); i++) {
				String[] downloadedApp = arraylist.get(in).split("\\|");

				String downloadApk = downloadedApp[6];
				for (final File fileEntry : folder.listFiles()) {
					String app_name = fileEntry.getName();

					if (app_name.equals(downloadApk)) {
						String serFileVersion = arraylist.get(in).split("\\|")[3];

						String APKFilePath = commonGlobalVariables.getDirectoryPath(CustomizedListViewAppStore.this)
								+ "/eScan/eScan Download/" + fileEntry.getName();
						PackageManager pm = CustomizedListViewAppStore.this.getPackageManager();
						PackageInfo packageInfo = pm.getPackageArchiveInfo(APKFilePath, 0);
						String appversion = packageInfo.versionName;

						int res = compareVersionNames(appversion, serFileVersion, ctx);

						if ( res != -1) {
							// move the entry to the end, marked as already downloaded
							String alreadyDownload = arraylist.get(in);
							arraylist.remove(in);
							in--;
							arraylist.add(alreadyDownload + "/alreadyDownloaded");

						}
					}

				}
				in++;
			}
		} catch (Exception e) {

			// Any failure, such as a missing folder or an unreadable APK, ends the scan here; the
			// list below is still built from the records as they stand.
			e.printStackTrace();
			WriteLogToFile.writeCommunicationLog("" + e.getMessage(), ctx);

		}

		// Each record becomes a single-entry map under KEY_TITLE, the form AppListAdapter
		// receives.
		songsList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < arraylist.size(); i++) {
			// creating new HashMap
			HashMap<String, String> map = new HashMap<String, String>();

			// adding each child node to HashMap key => value
			map.put(KEY_TITLE, arraylist.get(i));

			// adding HashList to ArrayList
			songsList.add(map);
		}
		list = (ListView) findViewById(R.id.list123);

		adapter = new AppListAdapter(this, songsList);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				TextView tvFileName = (TextView) view
						.findViewById(R.id.fileNamelibrary);
				TextView tvFileStatusLibrary = (TextView) view
						.findViewById(R.id.filestauslibrary);

				// Only rows whose status view the adapter left enabled respond to taps.
				if (tvFileStatusLibrary.isEnabled()) {

					// While paused, the remembered file and row stay those of the paused download,
					// so tapping another row cannot redirect the resume.
					if (downloadStatus != "isPause") {
						last_download_file = tvFileName.getText().toString();
						last_download_index = position;
					}
					OpenFile(tvFileName.getText().toString(), position);
				}

			}

		});
	}

	public void installButtonClick(View view) {

	}

	/**
	 * Takes field 6 of the record whose field 0 equals the tapped name; when several records
	 * match, the last one wins. With no match, the path from an earlier call is reused, or, if
	 * there is none, the resulting exception is logged.
	 */
	public void OpenFile(String FileName, int index) {

		try {
			for (int i = 0; i < arraylist.size(); i++) {
				String[] downloadedApp = arraylist.get(i).split("\\|");

				String app_name = downloadedApp[0];

				if (app_name.equals(FileName)) {
					downloadApkPath = arraylist.get(i).split("\\|")[6];
				}

			}
			// Keeps only the last path segment: "apps/tool.apk" gives pos 5 and "tool.apk", while
			// a value with no slash gives pos 0 and is kept whole.
			int pos = downloadApkPath.lastIndexOf('/') + 1;
			int len = downloadApkPath.length();
			String fileName = downloadApkPath.substring(pos, len);
			File newFile = new File(
					commonGlobalVariables.getDirectoryPath(CustomizedListViewAppStore.this)
							+ "/eScan/eScan Download/" + fileName);

			if (newFile.exists()) {
				if (downloadStatus == "isPause") {

					if (IsNetworkConnected()) {
						downloadStatus = "isResume";
						// The running task is still asleep in its pause loop; a fresh dialog is
						// shown and the task resumes writing once the status is no longer
						// "isPause".
						showProgressDialog();
					} else {
						if ((pathForDelete != null)
								&& pathForDelete.exists()
								&& flagForDownload) {
							pathForDelete.delete();
						}
						downloadStatus = "";
						handlerMessage(getString(R.string.no_network_connection));
					}
				} else {

					Log.v(TAG, "InstallSelectedApplication3");
					// A present file may still be partial; InstallSelectedApplication checks its
					// size before opening the installer.
					InstallSelectedApplication(fileName);

				}
			} else {

				if (downloadStatus != "isPause") {

					// notify that the apk download has started
					Events download_start = new Events(this);
					download_start.eventApkDownloadStart(downloadApkPath);

					new DownloadApkFiles().execute(downloadApkPath);

				} else {
					showWarningDialog();
				}

			}

		} catch (Exception e) {
			WriteLogToFile.writeCommunicationLog("Exception in openFile - " + e.getMessage(), this);
		}

	}

	/**
	 * Files other than checkFile go to the installer as they are. For checkFile, the size in KB
	 * must equal apk_size/1024: with apk_size 5,242,880 that is 5120 KB, and a 3,000,000-byte file
	 * (2929 KB) is deleted instead. Only checkFile reaches that branch, so pathForDelete names the
	 * same file.
	 */
	public void InstallSelectedApplication(String FileName) {
		try {

			String APKFilePath = commonGlobalVariables.getDirectoryPath(CustomizedListViewAppStore.this)
					+ "/eScan/eScan Download/" + FileName;
			File file = new File(APKFilePath);

			if (file.exists()) {

				long fileSizeInKB = file.length() / 1024;
			// apk_size and pathForDelete belong to checkFile, the last download of this session
			if(!FileName.equals(checkFile) || fileSizeInKB == apk_size/1024){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(APKFilePath)),
						"application/vnd.android.package-archive");
				// The request code lets onActivityResult recognise the installer's return.
				startActivityForResult(intent, SetrequestCode);
			}else{
				// incomplete download: remove the partial file
				if ((pathForDelete != null)
						&& pathForDelete.exists()){
				pathForDelete.delete();
				}
				if (!IsNetworkConnected()) {
					handlerMessage(getString(R.string.download_cancle_network_connection));
				}
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
			WriteLogToFile.writeCommunicationLog("Exception in InstallSelectedApplication - " + e.getMessage(), this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (SetrequestCode == requestCode) {
				// Reruns onCreate, which rescans the folder and re-marks records; the static
				// download fields keep their values.
				recreate();
			}
		} catch (Exception e) {

			WriteLogToFile.writeCommunicationLog("Exception on ActivityResult While Recreate - " + e.getMessage(), this);
		}
	}

	/**
	 * Downloads one APK. It keeps the last segment of the record's path and rebuilds the URL from
	 * the server_name preference, on port 10443: under /pub/<company id>/eScan/App/ for cloud
	 * setups, and under /app/ otherwise. Spaces are encoded as %20.
	 */
	class DownloadApkFiles extends AsyncTask<String, String, String> {

		String fileName;

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			

			try {
				flagForDownload=true;
				URL url;
				String fileUrl = f_url[0];
				int pos = fileUrl.lastIndexOf('/') + 1;
				int len = fileUrl.length();
				fileName = fileUrl.substring(pos, len);
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(CustomizedListViewAppStore.this);
				commonGlobalVariables
						.CheckServerCoonection(CustomizedListViewAppStore.this);
				String serverName = pref.getString(
						"server_name", "1111");

				if (commonGlobalVariables.isCloud(CustomizedListViewAppStore.this)) {
					 fileUrl = "http://" + serverName
							+ ":10443/pub/"
							+ GeneralFunctions.getCompanyId(CustomizedListViewAppStore.this)
							+ "/eScan/App/" + fileName;
				} else {
					fileUrl = "http://" + serverName
							+ ":10443/app/" + fileName;
				}

				fileUrl = fileUrl.replaceAll(" ", "%20");
				url = new URL(fileUrl);

				if (IsNetworkConnected()) {

					HttpURLConnection conection = (HttpURLConnection) url.openConnection();
					conection.setConnectTimeout(10000);
					// Asking for an uncompressed body makes Content-Length equal to the bytes
					// written, which the install size check relies on.
					conection.setRequestProperty("Accept-Encoding", "identity");
					conection.connect();

					// When the server check fails, no file is created, so the install attempt in
					// onPostExecute finds nothing.
					if (DownloadAppStoreList.exists(fileUrl)) {
						int lenghtOfFile = conection.getContentLength();
						apk_size = lenghtOfFile;
						InputStream InStream;
						long total = 0;
						InStream = conection.getInputStream();

						FileOutputStream file = new FileOutputStream(
								new File(
										commonGlobalVariables.getDirectoryPath(CustomizedListViewAppStore.this)
												+ "/eScan/eScan Download/"
												+ fileName));
						// Recorded once the output file is open, so a later size check or
						// onDestroy can find and delete a partial copy.
						pathForDelete = new File(
								commonGlobalVariables.getDirectoryPath(CustomizedListViewAppStore.this)
										+ "/eScan/eScan Download/"
										+ fileName);
						checkFile = fileName;
						byte[] buffer = new byte[4096];
						int len1 = 0;

						// Reads chunks of up to 4096 bytes; the percentage uses total bytes so
						// far: 1,048,576 of 4,194,304 gives 25.
						while ((len1 = InStream.read(buffer)) > 0) {

							// hold the download while paused
							while (downloadStatus == "isPause") {

								sleep(500);
							}
							total += len1;
							publishProgress(""
									+ (int) ((total * 100) / lenghtOfFile));
							file.write(buffer, 0, len1);

						}

						file.close();
						InStream.close();
					} else {
						WriteLogToFile.writeCommunicationLog("File not found on server - " + fileUrl, CustomizedListViewAppStore.this);
					}
				} else {
					handlerMessage(getString(R.string.no_network_connection));

				}

			} catch (SocketTimeoutException e) {
				// The timeout here is the 10 s connect limit set above; the user sees it as a
				// toast through handlerMessage.
				handlerMessage(getString(R.string.connection_timeout));

			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("Exception in downloading - " + e.getMessage(), CustomizedListViewAppStore.this);
			}
			// onPostExecute runs after every outcome, including a skipped or failed download.
			return null;
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after the file was downloaded
			flagForDownload = false;
			// The completion event and install attempt follow even a failed download;
			// InstallSelectedApplication then finds no file, or deletes a short one.
			mProgressDialog.dismiss();
			
			try {

				//notification call for apk downloaded
				Events apk_downloaded=new Events(CustomizedListViewAppStore.this);
				apk_downloaded.eventApkDownloadComplete(fileName);
				
				InstallSelectedApplication(fileName);

			} catch (Exception e) {
				e.printStackTrace();
				WriteLogToFile.writeCommunicationLog("exception " + e.getMessage(), CustomizedListViewAppStore.this);
			}
		}

	}

	/**
	 * Returns the same non-cancelable "downloading, please wait" alert whatever id is requested.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialogForDownload;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.downloading_file);
		builder.setMessage(R.string.please_wait_);
		builder.setCancelable(false);
		dialogForDownload = builder.create();
		return dialogForDownload;
	}

	/**
	 * Shown when an absent APK is tapped while another download is paused; OK replays the paused
	 * tap through OpenFile, which finds the partial file and resumes it.
	 */
	private void showWarningDialog() {
		warningProgressDialog = new ProgressDialog(this);

		warningProgressDialog.setTitle("WARNING");

		warningProgressDialog
				.setMessage("Downloading of another APK is in paused state. Tap 'OK' to resume and complete previous process.");

		warningProgressDialog.setCancelable(false);

		warningProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (downloadStatus == "isPause") {
							// resume the paused download
							OpenFile(last_download_file, last_download_index);
						}
						warningProgressDialog.dismiss();
					}
				});

		warningProgressDialog.show();
	}

	/**
	 * The dialog shows 0 to 100 percent and cannot be cancelled; Pause only sets the status, and
	 * resuming needs another tap on a row.
	 */
	private void showProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Downloading..");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);

		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Pause",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						downloadStatus = "isPause";

					}
				});

		mProgressDialog.show();
	}

	/**
	 * An interruption ends the sleep early and is only printed, so the pause loop simply checks
	 * the status again.
	 */
	public void sleep(long sleeptimer) {
		try {
			Thread.sleep(sleeptimer);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no active network, and otherwise whether the active one reports
	 * connected.
	 */
	public boolean IsNetworkConnected() {

		ConnectivityManager cm = (ConnectivityManager) this
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean isconnected = false;

		if (info != null) {
			isconnected = info.isConnected();
		}

		return isconnected;
	}

	/**
	 * Created with the activity on the main thread, so messages sent from the download thread show
	 * their toasts there; only arg1 == 1 is handled.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Create handleMessage function
		@Override
		public void handleMessage(Message msg) {

			// Get message

			String Message1 = msg.getData().getString(KEY_MESSAGE_SERVER);

			// Get msg code
			int mywhat = msg.arg1;

			// Check msg code

			switch (mywhat) {

			case 1:
				Toast.makeText(CustomizedListViewAppStore.this, Message1,
						Toast.LENGTH_LONG).show();
				break;

			}

		}
	};

	/**
	 * Callable from any thread; every text is also logged with the "Exception in downloading"
	 * prefix, whatever its source.
	 */
	public void handlerMessage(String Message) {

		// Create a new message
		Message msg = new Message();
		Bundle myBundle = new Bundle();
		myBundle.putString(KEY_MESSAGE_SERVER, Message);
		msg.setData(myBundle);

		// Put id code in arg1
		msg.arg1 = 1;
		handler.sendMessage(msg);
		WriteLogToFile.writeCommunicationLog("Exception in downloading - " + Message, this);
	}

	@Override
	protected void onDestroy() {
		WriteLogToFile.write_general_log("MessageHistory- destroy", this);
		try {
			// Rebuilt from checkFile and deleted only while flagForDownload shows a download in
			// progress, so a finished APK is kept.
			pathForDelete = new File(
					commonGlobalVariables.getDirectoryPath(CustomizedListViewAppStore.this)
							+ "/eScan/eScan Download/" + checkFile);
			if ((pathForDelete != null) && pathForDelete.exists() && flagForDownload)
				pathForDelete.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}
}
