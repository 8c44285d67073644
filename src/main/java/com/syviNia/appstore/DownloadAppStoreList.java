/*
 * Downloads the app store list from the configured server, fetches an image for each listed app,
 * and then opens CustomizedListViewAppStore with the raw list lines. onCreate starts one
 * DownloadFiles task for appstore.dat. When that task finishes saving, it calls
 * readAppStoreListFile on the background thread, and that method starts one more DownloadFiles
 * task per new or changed entry, adding one to count for each. Each finished task adds one to
 * checkCount, which starts at -1, so the next screen opens only when checkCount catches up with
 * count. Errors go through handlerMessage to the main-thread handler, which shows a toast and
 * finishes the activity.
 */
package com.syviNia.appstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.GeneralFunctions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadAppStoreList extends Activity {
	/**
	 * Number of image downloads started by readAppStoreListFile, plus one per handlerMessage call;
	 * onPostExecute compares checkCount against it.
	 */
	int count = 0;
	public static final String KEY_ARRAY_LIST = "key_array_list";
	public static final String KEY_MESSAGE_SERVER = "key_message_server";
	AlertDialog alertDialog;
	String serverName;
	/**
	 * Starts at -1 so that the list download's own onPostExecute brings it to 0, leaving one more
	 * increment for each image task counted in count.
	 */
	int checkCount = -1;
	/**
	 * Every kept line of the downloaded list, in file order, passed whole to the next activity
	 * under KEY_ARRAY_LIST.
	 */
	ArrayList<String> arraylist = new ArrayList<String>();

	/**
	 * Sends a HEAD request and returns true only for status 200; any exception is printed and
	 * yields false.
	 */
	public static boolean exists(String URLName) {
		boolean flag = false;
		try {
			// This setter is static, so it turns off redirect following for every
			// HttpURLConnection in the process, and a redirect status makes this method return
			// false.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName)
					.openConnection();
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == 200) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Both paths below need mounted external storage, because every download is written
			// under getDirectoryPath.
			if (isSDCardPresent()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.fetching_list);
				builder.setMessage(R.string.please_wait_);
				// The dialog cannot be dismissed by the user; only onPostExecute dismisses it,
				// once all downloads are done.
				builder.setCancelable(false);
				alertDialog = builder.create();
				alertDialog.show();
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(this);
				commonGlobalVariables.CheckServerCoonection(DownloadAppStoreList.this);
				serverName = pref.getString("server_name", "1111");
				// Cloud setups read the list from a per-company path, and other setups read it
				// from a fixed /app path, both over plain http on port 10443.
				if (commonGlobalVariables.isCloud(this)) {
					new DownloadFiles()
							.execute("http://" + serverName + ":" + 10443
									+ "/pub/"
									+ GeneralFunctions.getCompanyId(this)
									+ "/eScan/App/appstore.dat");
				} else {
					new DownloadFiles().execute("http://" + serverName + ":"
							+ 10443 + "/app/appstore.dat");
				}
			} else {
				Toast.makeText(this, R.string.sd_card_is_not_mounted,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a DownloadFiles background thread. Lines are split on '|': field 0 is compared as
	 * the app name, field 7 is the URL handed to DownloadFiles, and field 8 is compared as an
	 * exact string to spot changes. A line with too few fields throws
	 * ArrayIndexOutOfBoundsException, which ends up in doInBackground's catch. Returns File_name
	 * unchanged, or "UNKNOWN" when storage is not mounted.
	 */
	public String readAppStoreListFile(String file_Path, String File_name)
			throws IOException {

		if (isSDCardPresent()) {
			File oldFile = new File(commonGlobalVariables.getDirectoryPath(this)+"/eScan/eScan AppStore/appStoreListOld.txt");
			// When a previous list exists, an image is fetched only for an app that is missing
			// from it or whose field 8 differs. With no previous list, every entry is fetched.
			if (oldFile.exists()) {
				String str;
				FileInputStream fstream = new FileInputStream(file_Path);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fstream));
				str = br.readLine();
				while (str != null) {
					boolean isApplicationPresentInOldFile = false;
					// Every line is kept for display, whether or not its image is downloaded
					// again.
					arraylist.add(str);
					String[] ss = new String[str.split("\\|").length];
					String[] versionDatNewInfoArray = str.split("\\|");
					String applicationName = versionDatNewInfoArray[0];
					// The old list is read again from the start for every entry of the new list
					FileInputStream fstreamold = new FileInputStream(
							commonGlobalVariables.getDirectoryPath(this)+"/eScan/eScan AppStore/appStoreListOld.txt");
					BufferedReader brOld = new BufferedReader(
							new InputStreamReader(fstreamold));
					String strOld = brOld.readLine();
					while (strOld != null) {
						String[] ss1 = new String[strOld.split("\\|").length];
						String[] versionDatNewInfoArrayOld = strOld.split("\\|");
						// Names are matched case-insensitively. If the old file holds the same
						// name twice with a changed field 8 both times, two downloads are started
						// for that entry.
						if(applicationName.equalsIgnoreCase(versionDatNewInfoArrayOld[0])){
							String md5new = versionDatNewInfoArray[8];
							String md5Old = versionDatNewInfoArrayOld[8];
							if(!md5new.equals(md5Old)){
								count++;
								new DownloadFiles().execute(versionDatNewInfoArray[7]);
								isApplicationPresentInOldFile = true;
							}
							else{
								isApplicationPresentInOldFile = true;
							}
						}
						strOld = brOld.readLine();
						// Blank lines are skipped after each read, so only the first line of a
						// file is taken even when it is empty.
						if (strOld != null) {
							while (strOld.equals("")) {
								strOld = brOld.readLine();
								if(strOld == null)
								{
									break;
								}
							}
						}
					}
					brOld.close();
					// An app that is new to the list is treated like a changed one.
					if(isApplicationPresentInOldFile == false){
						count++;
						new DownloadFiles().execute(versionDatNewInfoArray[7]);
					}
					str = br.readLine();
					if (str != null) {
						while (str.equals("")) {
							str = br.readLine();
							if(str == null)
							{
								break;
							}
						}
					}
				}
				br.close();

			} else {
				String str;
				FileInputStream fstream = new FileInputStream(file_Path);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fstream));
				str = br.readLine();
				while (str != null) {
					arraylist.add(str);
					String[] ss = new String[str.split("\\|").length];
					String[] versionDatNewInfoArray = str.split("\\|");
					count++;
					new DownloadFiles().execute(versionDatNewInfoArray[7]);
					str = br.readLine();
					if (str != null) {
						while (str.equals("")) {
							str = br.readLine();
							if(str == null)
							{
								break;
							}
						}
					}
				}
				br.close();
			}
			File file = new File(file_Path);
			File newFile = new File(commonGlobalVariables.getDirectoryPath(this)+"/eScan/eScan AppStore/appStoreListOld.txt");
			// The new list replaces the old one, so the next run compares against what was just
			// fetched.
			file.renameTo(newFile);
		} else {
			Toast.makeText(this, R.string.sd_card_is_not_mounted,
					Toast.LENGTH_SHORT).show();
			finish();
			return File_name = "UNKNOWN";
		}
		return File_name;
	}

	public boolean IsNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public boolean isSDCardPresent() {
		Boolean check_sd_card_mounted = false;
		String state = Environment.getExternalStorageState();
		check_sd_card_mounted = state.equals(Environment.MEDIA_MOUNTED);
		return check_sd_card_mounted;
	}

	/**
	 * Takes one URL. A name containing ".png" is fetched from the server's Images folder under the
	 * same file name, a name containing ".dat" is fetched from its own URL, and anything else
	 * returns at once and still counts as finished in onPostExecute.
	 */
	class DownloadFiles extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected String doInBackground(String... f_url) {
			try {
				if (isSDCardPresent()) {
					String fileUrlForPolicy = f_url[0];
					// Text after the last '/'; for a URL ending in '/' this is empty, so the task
					// returns null at once.
					String fileName = fileUrlForPolicy.substring(fileUrlForPolicy.lastIndexOf('/') + 1, fileUrlForPolicy.length());
					if ((fileName.contains(".png") || fileName.contains(".PNG"))) {
						if (commonGlobalVariables.isCloud(DownloadAppStoreList.this)) {
							fileUrlForPolicy = "http://" + serverName + ":" + 10443+ "/pub/" + GeneralFunctions.getCompanyId(DownloadAppStoreList.this)+ "/eScan/App/Images/" + fileName;
						} else {
							fileUrlForPolicy = "http://" + serverName + ":" + 10443+ "/app/Images/" + fileName;
						}
					} else if ((fileName.contains(".dat") || fileName.contains(".DAT"))) {
						// the list file is downloaded from the given URL as is
					} else {
						return null;
					}
					URL url = new URL(fileUrlForPolicy);
					if (IsNetworkConnected()) {
						URLConnection conection = url.openConnection();
						conection.setConnectTimeout(10000);
						conection.setRequestProperty("Accept-Encoding",
								"identity");
						conection.connect();
						// A second request, made with HEAD, decides whether the file exists; a
						// non-200 reply is reported as an empty app store.
						boolean ischeck = exists(fileUrlForPolicy);
						if (ischeck) {
							InputStream InStream = new BufferedInputStream(
									url.openStream(), 1024);
							FileOutputStream file;
							// Images are saved under their own names, and anything else overwrites
							// appStoreList.txt.
							if ((fileUrlForPolicy.contains(".png") || fileName.contains(".PNG"))) {
								file = new FileOutputStream(new File(commonGlobalVariables.getDirectoryPath(DownloadAppStoreList.this)+"/eScan/eScan AppStore/" + fileName));
							} else {
								file = new FileOutputStream(new File(commonGlobalVariables.getDirectoryPath(DownloadAppStoreList.this)+"/eScan/eScan AppStore/appStoreList.txt"));
							}
							byte buffer[] = new byte[1024];
							try {
								for (int len1; (len1 = InStream.read(buffer)) > 0;) {
									file.write(buffer, 0, len1);
								}
							} finally {
								file.close();
								InStream.close();
							}
							// Parsing starts only after the list is fully written and closed, and
							// it queues the image tasks from this thread.
							if (fileUrlForPolicy.contains("appstore.dat")) {
								readAppStoreListFile(commonGlobalVariables.getDirectoryPath(DownloadAppStoreList.this) + "/eScan/eScan AppStore/appStoreList.txt", "appStoreList.txt");
							}
						} else {
							handlerMessage(getString(R.string.no_apps_in_appstore));
							return null;
						}
					} else {
						handlerMessage(getString(R.string.no_network_connection));
					}
				} else {
					handlerMessage(getString(R.string.sd_card_found));
				}
			} catch (SocketTimeoutException e) {
				handlerMessage(getString(R.string.connection_timeout));
			} catch (Exception e) {
				handlerMessage(e.toString());
			}
			return null;
		}
		protected void onProgressUpdate(String... progress) {
		}
		@Override
		protected void onPostExecute(String file_url) {
			WriteLogToFile.writeCommunicationLog("On ProgressUpdate",DownloadAppStoreList.this);
			// Example: with three entries queued, the list task leaves this at 0 with count at 3,
			// and the third image task to finish brings it to 3, which opens the list.
			++checkCount;
			if (checkCount == count) {
			Intent intent = new Intent(DownloadAppStoreList.this,CustomizedListViewAppStore.class);
			intent.putExtra(KEY_ARRAY_LIST, arraylist);
			startActivity(intent);
			alertDialog.dismiss();
			finish();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so toasts and finish() run there even though
	 * handlerMessage is called from background tasks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String Message = msg.getData().getString(KEY_MESSAGE_SERVER);
			int mywhat = msg.arg1;
			switch (mywhat) {
			case 1:
				Toast.makeText(DownloadAppStoreList.this, Message,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	public void handlerMessage(String Message) {
		// Raises count, so that one more task completion is needed before onPostExecute opens the
		// list; the toast in the meantime finishes the activity.
		++count;
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_MESSAGE_SERVER, Message);
		msg.setData(bundle);
		msg.arg1 = 1;
		handler.sendMessage(msg);
		WriteLogToFile.writeCommunicationLog("Exception in downloading - "+ Message, this);
	}
}
