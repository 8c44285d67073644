/*
 * Runs first-time setup as a background AsyncTask and reports progress to a caller's Handler
 * through message codes. doInBackground flags the settings package and system apps in preferences,
 * enables SIM watching, and reloads web categories from the Groups.csv asset into the Database.
 * Unless isSetDefault is set, it then copies databases, images and HTML pages from assets to
 * private and shared storage. It also builds and encodes a trial license, and stores a recovery
 * key, start time, trial length and MAC address in default preferences. onPreExecute,
 * sendErrorMessage and onPostExecute route the STARTING, ERROR and ENDING codes through
 * publishProgress to the handler, and the copy methods can also be called directly.
 */
package com.syviNia.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.adp.work.R;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.SIMWatchMonitor;
import com.syviNia.license.EnDecode;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.KeyData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.List;

public class InitializingThread extends AsyncTask<Void, Message, Void> {
	Context context;
	Handler handler;
	/**
	 * When true, doInBackground stops after loading the categories and skips every asset copy and
	 * all license setup.
	 */
	Boolean isSetDefault = false;
	private boolean isCancelled;
	/**
	 * Message codes the handler receives: STARTING from onPreExecute, ENDING from onPostExecute
	 * and ERROR from sendErrorMessage.
	 */
	public static final int STARTING_DIALOG = 1;
	public static final int ENDING_DIALOG = 2;
	public static final int ERROR_DIALOG = 3;
	public static final String APPLICATION_PREFERENCE = "applicationPreference";
	/**
	 * Regex patterns for the blocker page placeholders; the brackets are escaped because
	 * replaceFirst treats its first argument as a regular expression.
	 */
	private static final String WEBSITEBLOCKED = "\\[WEBSITEBLOCKED\\]";
	private static final String ADDRESS = "\\[ADDRESS\\]";
	private static final String TYPE = "\\[TYPE\\]";
	private static final String ADDTOEXCLUSION = "\\[ADDTOEXCLUSION\\]";

	/**
	 * Constructor to initialize the Context of base class to the passed in
	 * calling function
	 * 
	 * @param context
	 *            Context
	 */
	public InitializingThread(Context context) {
		// Leaves handler null, so this instance suits only direct calls to the copy methods;
		// execute() would reach onProgressUpdate, which sends to the handler.
		this.context = context;
	}

	public InitializingThread(Context context, Handler handler,
			Boolean isSetDefault) {
		this.context = context;
		this.handler = handler;
		this.isSetDefault = isSetDefault;
	}

	/**
	 * Copy full directory from asset folder to data folder with its content
	 * 
	 * @param fromAssetPath
	 *            - From asset folder path : String
	 * @param toPath
	 *            - To Destination path : String
	 */
	public void copyAssetFolder(String fromAssetPath, String toPath) {
		AssetManager assetManager = this.context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list(fromAssetPath);
		} catch (IOException e) {
			WriteLogToFile.writeCommunicationLog(
					"copyAssetFolder complete exception", this.context);
			Log.v("Fetching Assets List Error", e.getMessage());
		}
		// AssetManager.list returns an empty array for a plain file, which is copied byte for
		// byte; a directory is created at toPath and each child is copied recursively under the
		// same relative name, so avdb/x/y lands at toPath/x/y.
		if (files.length == 0) {
			// If the given asset path is a file
			InputStream in = null;
			OutputStream out = null;

			try {
				in = assetManager.open(fromAssetPath);
				out = new FileOutputStream(toPath);
				// copyFiles leaves both streams open, so they are closed here; an exception skips
				// the closes and only prints the trace.
				copyFiles(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// If the given asset path is a directory then iterate from
			// sub-directories
			File newDir = new File(toPath);
			if (!newDir.exists())
				newDir.mkdir();
			// Child paths are joined with '/', which both asset paths and file paths use.
			for (String fileName : files) {
				copyAssetFolder(fromAssetPath + "/" + fileName, toPath + "/"
						+ fileName);
			}
		}
	}

	/**
	 * Support method to copy the files from asset folder to data folder
	 * 
	 * @param fromFile
	 *            - From Assset folder
	 * @param toFile
	 *            - To Destination folder
	 */
	public void copyFiles(InputStream fromFile, OutputStream toFile)
			throws IOException {
		// Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read;
		// it neither flushes nor closes, so the caller owns both streams.
		byte[] buffer = new byte[1024];
		int read;

		while ((read = fromFile.read(buffer)) != -1) {
			toFile.write(buffer, 0, read);
		}
	}

	/**
	 * Copy the Images from the platform assets to the device
	 * 
	 * @param folderName
	 *            - Folder Name
	 */
	@SuppressWarnings("deprecation")
	void copyImagesFolder(String folderName) {
		AssetManager assetManager = this.context.getAssets();
		String[] files = null;
		InputStream in = null;
		OutputStream out = null;
		// Each top-level asset in folderName is written to the app's private files directory under
		// its bare name, so files with the same name from different folders overwrite each other.
		int androidOS = Build.VERSION.SDK_INT;
		try {
			files = assetManager.list(folderName);

		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String fileName : files) {
			try {
				if (fileName.equals("escan_mon")) {
					// For the escan_mon entry, SDK 17 and later read the escan_mon_new asset
					// instead; the output name stays escan_mon either way.
					if (androidOS < 17) {
						in = assetManager.open(folderName + "/" + fileName);
					} else {
						in = assetManager.open(folderName + "/" + "escan_mon_new");
					}
				} else {
					in = assetManager.open(folderName + "/" + fileName);
				}
				out = this.context.openFileOutput(fileName,
						Context.MODE_WORLD_READABLE);
				copyFiles(in, out);
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
			} catch (IOException e) {
				// A failing file is only logged, and the loop goes on to the next one.
				WriteLogToFile.writeCommunicationLog(
						"copyImagesFolder Copmple exepion", context);
				e.printStackTrace();
			}
		}

	}

	public String getMacAddress() {
		String mac_id = "UNKNOWN";
		WifiManager wifiMan = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// When Wi-Fi starts off, it is switched on, given one second if not yet on, and switched
		// off again after the address is read. When Wi-Fi is already on, the address is read
		// directly.
		boolean wasEnabled = wifiMan.isWifiEnabled();
		if (!wasEnabled) {
			wifiMan.setWifiEnabled(true);
			try {
				if (!wifiMan.isWifiEnabled())
					Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A null address becomes UNKNOWN and any other value is upper-cased, so callers always get
		// a non-null string.
		mac_id = commonGlobalVariables.getMacAddrForMashMallow();
		if (mac_id != null)
			mac_id = mac_id.toUpperCase();
		else
			mac_id = "UNKNOWN";
		// Restores the Wi-Fi state only if this method turned it on.
		if (!wasEnabled)
			wifiMan.setWifiEnabled(false);
		if (!"UNKNOWN".equals(mac_id))
			WriteLogToFile.writeCommunicationLog("mac address found",
					context);
		else
			WriteLogToFile.writeCommunicationLog("mac address not found",
					context);
		return mac_id;
	}

	/**
	 * Copy the Images from the platform assets to the device into SDCard
	 * 
	 * @param folderName
	 *            - Folder Name
	 */
	void copyImagesFolderParental(String folderName) {
		AssetManager assetManager = this.context.getAssets();
		String[] files = null;
		InputStream inImageFile = null;
		OutputStream outImageFile = null;
		try {
			files = assetManager.list(folderName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String fileName : files) {
			try {
				File sampleFile = new File(this.context.getFilesDir() + "/"
						+ fileName);
				// Targets the hidden web folder under the directory path; createNewFile needs that
				// folder to exist, which doInBackground and Initonupgrade ensure by creating it
				// before this call.
				File picFile = new File(commonGlobalVariables
						.getDirectoryPath(this.context) + "/.eScanWeb/"
						+ fileName);
				if (!picFile.exists()) {
					picFile.createNewFile();
				}
				inImageFile = context.getAssets().open(
						"BlockImages" + "/" + fileName);

				outImageFile = new FileOutputStream(picFile);

				byte[] bufferImage = new byte[1024];
				int lenImage;

				// The loop stops on a read of 0 or -1; FileOutputStream truncates any earlier
				// copy, so reruns refresh the files.
				while ((lenImage = inImageFile.read(bufferImage)) > 0) {
					outImageFile.write(bufferImage, 0, lenImage);
				}

				outImageFile.close();
				outImageFile = null;
				inImageFile.close();
				inImageFile = null;
			} catch (IOException e) {
				WriteLogToFile.writeCommunicationLog(
						"copyImagesFolderParental Copmple exepion", context);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copy the RedirectFile from the platform assets to the device into SDCard
	 */
	void copyRedirectFile() {
		InputStream inRedirect = null;
		OutputStream outRedirect = null;
		try {

			File sampleFile1 = new File(context.getFilesDir()
					+ "/redirect.html");
			// Writes the redirect.html asset to the hidden web folder, overwriting any earlier
			// copy; any failure, including a missing folder, is only logged.
			File fileRedirect = new File(commonGlobalVariables
					.getDirectoryPath(this.context)
					+ "/.eScanWeb/redirect.html");
			if (!fileRedirect.exists()) {
				fileRedirect.createNewFile();
			}
			inRedirect = context.getAssets().open("redirect.html");

			outRedirect = new FileOutputStream(fileRedirect);

			byte[] bufferRedirect = new byte[1024];
			int lenRedirect;

			while ((lenRedirect = inRedirect.read(bufferRedirect)) > 0) {
				outRedirect.write(bufferRedirect, 0, lenRedirect);
			}

			outRedirect.close();
			outRedirect = null;
			inRedirect.close();
			inRedirect = null;

		} catch (Exception e) {
			WriteLogToFile
					.writeCommunicationLog("copyRedirectFile Copmple exepion",
							context);
		}
	}

	/**
	 * Copy the blocker page from the platform assets to the device into SDCard,
	 * filling in the localized texts
	 */
	void copyBlockerFile() {
		InputStream inputStream;
		try {
			File fileBlocker = new File(
					commonGlobalVariables.getDirectoryPath(context)
							+ "/.eScanWeb/blockerPage.html");
			if (!fileBlocker.exists()) {
				fileBlocker.createNewFile();
			}
			inputStream = context.getAssets().open("blockerPage.html");
			InputStreamReader read = new InputStreamReader(inputStream);
			BufferedReader reader1 = new BufferedReader(read);
			StringBuffer strbuf = new StringBuffer();
			String line = "";
			// readLine drops line endings, so each line gets \n appended again; the last line
			// gains one as well.
			while ((line = reader1.readLine()) != null) {
				strbuf.append(line + "\n");
			}
			read.close();
			String htmlString = strbuf.toString();
			// Each replaceFirst fills only the first occurrence of its placeholder with a
			// localized string, and the last three add a colon. The replacement text is parsed
			// too, so a $ or backslash in a translation is read as a group reference or escape.
			htmlString = htmlString.replaceFirst(WEBSITEBLOCKED, this.context
					.getResources().getString(R.string.this_website_is_blocked_));
			htmlString = htmlString.replaceFirst(ADDRESS,
				context.getResources().getString(R.string.address)+":");
			htmlString = htmlString.replaceFirst(TYPE, context
					.getResources().getString(R.string.type)+":");
			htmlString = htmlString.replaceFirst(ADDTOEXCLUSION, context
					.getResources().getString(R.string.add_to_exclusion)+":");
			FileOutputStream outRedirect = new FileOutputStream(fileBlocker);
			// getBytes uses the platform default charset, so the page is written in that encoding.
			InputStream is = new ByteArrayInputStream(htmlString.getBytes());
			byte[] bufferRedirect = new byte[1024];
			int lenRedirect;

			while ((lenRedirect = is.read(bufferRedirect)) > 0) {
				outRedirect.write(bufferRedirect, 0, lenRedirect);
			}

			outRedirect.close();
			outRedirect = null;
			is.close();
			is = null;

		} catch (Exception e) {
			WriteLogToFile.writeCommunicationLog(
					"copyBlockerFile Copmple exepion", context);
		}
	}

	/**
	 * Copy the RedirectFile for Chrome from the platform assets to the device
	 * into SDCard
	 */
	void copyRedirectFileChrome() {
		InputStream inRedirect = null;
		OutputStream outRedirect = null;
		try {

			File sampleFile1 = new File(this.context.getFilesDir()
					+ "/redirectChrome.html");
			// Same steps as copyRedirectFile, but for the redirectChrome.html asset.
			File fileRedirect = new File(commonGlobalVariables
					.getDirectoryPath(this.context)
					+ "/.eScanWeb/redirectChrome.html");
			if (!fileRedirect.exists()) {
				fileRedirect.createNewFile();
			}
			inRedirect = this.context.getAssets().open("redirectChrome.html");

			outRedirect = new FileOutputStream(fileRedirect);

			byte[] bufferRedirect = new byte[1024];
			int lenRedirect;

			while ((lenRedirect = inRedirect.read(bufferRedirect)) > 0) {
				outRedirect.write(bufferRedirect, 0, lenRedirect);
			}

			outRedirect.close();
			outRedirect = null;
			inRedirect.close();
			inRedirect = null;

		} catch (Exception e) {
			WriteLogToFile
					.writeCommunicationLog(
							"copyRedirectFileChrome Copmple exepion",
							this.context);
		}
	}

	/**
	 * background thread to copy asset folder
	 */
	@SuppressWarnings("unused")
	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences appPrefs = context.getSharedPreferences(
				APPLICATION_PREFERENCE, Context.MODE_PRIVATE);

		Editor prefsEditor = appPrefs.edit();
		// Writes to the same preferences file that the loop below fills with package names.
		prefsEditor.putBoolean("com.android.settings", true);
		prefsEditor.commit();

		File escanFolder = new File(commonGlobalVariables
				.getDirectoryPath(this.context)
				+ "/eScan");
		escanFolder.mkdirs();
		SharedPreferences preferences = context.getSharedPreferences(
				APPLICATION_PREFERENCE, Context.MODE_PRIVATE);
		List<ApplicationInfo> mApplications = context.getPackageManager()
				.getInstalledApplications(0);
		String ownPackageName = "com.syviNia.work";
		// The index advances only when nothing is removed. System apps (FLAG_SYSTEM is bit 1) not
		// yet recorded get a true entry. The app's own package is removed from the list in place,
		// so the next element shifts into slot i and is checked next.
		for (int i = 0; mApplications.size() > i;) {

			ApplicationInfo mApplication = mApplications.get(i);

			if ((mApplication.flags & ApplicationInfo.FLAG_SYSTEM) == 1
					&& !preferences.contains(mApplication.packageName)) {
				Editor editor = preferences.edit();
				editor.putBoolean(mApplication.packageName, true);
				editor.commit();
				i++;
			} else {
				if (mApplication.packageName
						.equalsIgnoreCase(ownPackageName)) {
					mApplications.remove(i);
				} else
					i++;
			}

		}
		SIMWatchMonitor.enableSIMWatch(context);
		if (!this.isCancelled) {
			Database db = new Database(this.context);
			db.open();
			// Categories are wiped before Groups.csv is read, so reruns do not duplicate rows.
			db.deleteAllCategories();
			try {
				@SuppressWarnings("resource")
				InputStream inputStream = context.getAssets().open(
						"Groups.csv");
				InputStreamReader read = new InputStreamReader(inputStream);
				BufferedReader br = new BufferedReader(read);
				String line;
				boolean bState = true;
				int position;
				while ((line = br.readLine()) != null) {
					String category_name = null;
					String category_desc = null;
					int status_id = 0;
					// Each line is id,name,description,status, split at successive commas; the
					// status is everything after the third comma. For "3, News, News sites, 1" the
					// row gets id 3, name News, description News sites, and bState false, because
					// only status 0 gives true. A non-numeric id or status throws
					// NumberFormatException, which the IOException handler does not catch.
					position = line.indexOf(',', 0);
					int category_id = 0;
					if (position != -1)
						category_id = Integer.valueOf(line
								.substring(0, position).trim());
					int tempPosition = position;
					position = line.indexOf(',', position + 1);
					if (position != -1)
						category_name = line.substring(tempPosition + 1,
								position).trim();
					tempPosition = position;
					position = line.indexOf(',', position + 1);
					if (position != -1)
						category_desc = line
								.substring(tempPosition + 1, position).trim();
					tempPosition = position;
					int end = line.length();
					if (position != -1)
						status_id = Integer.parseInt(line.substring(
								tempPosition + 1, end).trim());
					if (status_id == 0)
						bState = true;
					else
						bState = false;
					db.insertCategory(category_id, category_name,
							category_desc, bState);
				}
				br.close();
				br = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			db.close();
			// When isSetDefault is false, the full asset copy and license setup run; otherwise the
			// task ends after the categories.
			if (!isSetDefault) {
				if (!this.isSetDefault) {
					// The avdb asset tree is copied to both the old and the new database paths.
					this.copyAssetFolder("avdb", commonGlobalVariables
							.getOldDatabasePath(this.context));
				}
				this.copyAssetFolder("avdb", commonGlobalVariables
						.getNewDatabasePath(this.context));
				this.copyImagesFolder("BlockImages");
				// The hidden web folder must exist before the parental image and HTML copies,
				// which create files inside it.
				File escanFolder1 = new File(commonGlobalVariables
						.getDirectoryPath(this.context) + "/.eScanWeb");
				if (!escanFolder1.exists()) {
					escanFolder1.mkdir();
				}
				this.copyImagesFolderParental("BlockImages");
				WriteLogToFile.writeCommunicationLog(
						"copyImagesFolderParental Copmple", context);
				this.copyRedirectFile();

				WriteLogToFile.writeCommunicationLog("copyRedirectFile Copmple",
						context);
				this.copyRedirectFileChrome();
				WriteLogToFile.writeCommunicationLog(
						"copyRedirectFileChrome Copmple", context);

				copyBlockerFile();
				WriteLogToFile.writeCommunicationLog(
						"copyBlockerFile Copmple", context);

				// Sets mode 755 on escan_mon through the shell; exec does not wait for the
				// process, so its completion and exit status are not checked.
				String[] strExec = new String[] { "/system/bin/sh", "-c",
						"/system/bin/chmod 755 /data/data/com.syviNia.mdm/files/escan_mon" };
				try {
					Runtime.getRuntime().exec(strExec);
					WriteLogToFile.writeCommunicationLog(
							"escan_mon run Copmple", context);
				} catch (IOException e) {
					WriteLogToFile.writeCommunicationLog(
							"escan_mon run IOException", context);
					e.printStackTrace();
				}

				this.copyImagesFolder("comtouchData");
				WriteLogToFile.writeCommunicationLog(
						"copyImagesFolder Complete", context);
				Editor edit = PreferenceManager.getDefaultSharedPreferences(
						this.context).edit();
				edit.putBoolean("Isupgrade", true);
				edit.commit();
				InputStream in = null;
				FileOutputStream out = null;
				// redirect.html is also copied to private storage. Either open can fail on its
				// own, so the copy runs only when both streams exist, and each stream is closed
				// separately.
				try {
					in = context.getAssets().open("redirect.html");
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out = context.openFileOutput("redirect.html",
							Context.MODE_WORLD_READABLE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (in != null) {
					if (out != null) {
						try {
							this.copyFiles(in, out);
							WriteLogToFile.writeCommunicationLog(
									"copyFiles Complete", context);
						} catch (IOException e) {
							WriteLogToFile.writeCommunicationLog(
									"copyFiles exception", context);
							e.printStackTrace();
						}
					}
				}

				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				KeyData data = this.setData();

				EnDecode encodeData = new EnDecode();

				// The eight-digit recovery key is stored encoded under RECOVERY_PASSWORD before
				// the license is encoded.
				String recoveryKey = generateRecoveryKey();

				if (recoveryKey != null) {
					edit = PreferenceManager.getDefaultSharedPreferences(
							this.context).edit();
					edit.putString(commonGlobalVariables.RECOVERY_PASSWORD, EscanEncoder.androidEncode(String.valueOf(recoveryKey)).trim());
					edit.commit();
				}

				// A result of 0 with a buffer stores the encoded key. A null buffer reports error
				// -1, and any other result reports that code; both go through sendErrorMessage.
				int result = encodeData.encode(data);

				if (result == 0) {
					char[] tempKey = encodeData.getBuffer();
					if (tempKey != null) {
						edit = PreferenceManager.getDefaultSharedPreferences(
								this.context).edit();
						// Without braces, the VNM check covers only putString; commit runs for
						// every product.
						if(CustomizableClass.PRODUCT != CustomizableClass.Products.VNM)
						edit.putString("ktlk", String.valueOf(tempKey));
						edit.commit();
					} else {
						sendErrorMessage(-1);
					}
				} else {
					sendErrorMessage(result);
				}
				/*
				 * Store the initialization time and the trial period
				 */
				Long initializationTime = System.currentTimeMillis();

				edit = PreferenceManager
						.getDefaultSharedPreferences(this.context).edit();
				// Start time and trial length are stored as encoded strings; 1209600000 ms is 14
				// days, matching the expiry in setData.
				edit.putString("itfs",
						EscanEncoder.androidEncode(String.valueOf(initializationTime)).trim());
				edit.putString("krt",
						EscanEncoder.androidEncode(String.valueOf(1209600000)).trim());
				// Only the VNM product stores the code from SearchCode, under key 1234.
				if(CustomizableClass.PRODUCT == CustomizableClass.Products.VNM)
				{
					edit.putString("1234", SearchCode());
				}
				// getMacAddress may switch Wi-Fi on and wait up to a second before reading the
				// address.
				String mac_address=getMacAddress();
				edit.putString("mac_address",mac_address);
				edit.commit();

				WriteLogToFile.writeCommunicationLog("Complete Initilization",
						context);

			}

		}
		return null;

	}

	
	/**
	 * Queries inbox SMS from the sender fixed in the where clause and takes the first returned
	 * row. It returns the eight characters after scode=, or an empty string if there is no such
	 * message or marker. If fewer than eight characters follow the marker, substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String SearchCode() {
		String str = "";
		Uri uri = Uri.parse("content://sms/inbox");
		String[] columns = new String[] { "address", "person", "date", "body",
				"type" };
		String where = "address=123456789";
		Cursor c = context.getContentResolver().query(uri, columns, where,
				null, null);

        
		if (c.getCount() > 0) {
			c.moveToFirst();
			c.getString(c.getColumnIndex(columns[0]));
			String msgBody = c.getString(c.getColumnIndex(columns[3]));

			int pos = msgBody.indexOf("scode=");

			if (pos != -1) {
				// pos + 6 skips the six characters of scode=, so a body "x scode=AB12CD34 y"
				// yields AB12CD34.
				str = msgBody.substring(pos + 6, pos + 14);
			}
		}

		c.close();
		return str;
	}

	
	private String generateRecoveryKey() {
		final long min = 10000000;
		// max is the span added to min, not the upper bound. nextDouble lies in [0,1), so the key
		// runs from 10000000 to at most 99999998 and always has eight digits.
		final long max = 89999999;

		// random 8-digit value starting from 10000000
		long tempKey = min + (long) (new SecureRandom().nextDouble() * max);

		return String.valueOf(tempKey);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		WriteLogToFile.writeCommunicationLog("on post execute", context);
		// ENDING_DIALOG also goes through publishProgress, so it reaches the handler via
		// onProgressUpdate like the other codes.
		Message msg = Message.obtain(null, ENDING_DIALOG);
		publishProgress(msg);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Message msg = Message.obtain(null, STARTING_DIALOG);
		publishProgress(msg);
	}

	@Override
	protected void onProgressUpdate(Message... values) {
		super.onProgressUpdate(values);
		// Only the first message is forwarded. handler must be non-null here, so a task that is
		// executed needs the three-argument constructor.
		Message msg = values[0];
		this.handler.sendMessage(msg);
	}

	/**
	 * Method to send the failure messages to inform the user about the error
	 * condition
	 * 
	 * @param error
	 *            - Integer value of the error code
	 */
	public void sendErrorMessage(int error) {
		Log.v("Escan License Error", "Error No. " + error);

		// The error code is only logged; the handler receives just ERROR_DIALOG, with no code
		// attached.
		Message msg = Message.obtain(null, ERROR_DIALOG);

		publishProgress(msg);

	}

	/**
	 * Builds the trial license data, expiring 14 days from now
	 * 
	 * @return the license data
	 */
	private KeyData setData() {

		KeyData data = new KeyData();

		Calendar calendar = Calendar.getInstance();

		// The expiry is day and month as two digits each, then the year, built from Calendar's
		// zero-based MONTH; day 7 with MONTH 2 gives 0702 followed by the four-digit year.
		calendar.add(Calendar.DAY_OF_YEAR, 14);

		int intDate = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);

		String date = "";
		date += (intDate < 10 ? "0" : "") + String.valueOf(intDate)
				+ (month < 10 ? "0" : "") + String.valueOf(month)
				+ calendar.get(Calendar.YEAR);

		data.setExpDate(date.toCharArray());

		data.setLicenseSize(1);

		data.setNoOfMonth(1);

		// The literal 5CI is split: the characters after the first (CI) form the product code, and
		// the leading digit 5 is the product id.
		data.setProductCode("5CI".substring(1)
				.toCharArray());

		data.setProductId(Integer.parseInt("5CI"
				.substring(0, 1)));

		data.setResellerId("12345".toCharArray());

		data.setTypeOfLic(2);

		data.setVersion("3.0M".toCharArray());

		return data;
	}

}
