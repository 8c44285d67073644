/*
 * Runs a database update as an Android service. onStartCommand first checks that no scan is
 * running and a network is up, then decodes the stored license key and picks a source. The source
 * is either the fixed remote updateURL or a local server probed with HEAD requests for versions.id
 * (patch update) or versions.dat (full update), and the chosen source is handed to a new
 * UpdaterThread. For license type 2 the choice can first require the /isinmanage and
 * /ValidateLicense checks in checkIsInManageLicenseAndUpdate; type 1 on the flagged path goes
 * through RegistrationThread, whose response codes arrive in newHandler. handler, which each
 * UpdaterThread is given, handles Bundle messages carrying percentage or status: it relays them to
 * a bound UI client and as broadcasts, and on a final status records the result and stops the
 * service. Bound clients register, unregister or cancel through mMessenger, and on registering
 * they receive the last message again.
 */
package com.syviNia.antivirus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.CommonFunctionForCommunication;
import com.syviNia.communication.Events;
import com.syviNia.communication.GeneralFunctions;
import com.syviNia.license.EnDecode;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.KeyData;
import com.syviNia.license.License;
import com.syviNia.license.RegistrationThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Instance fields hold the run in progress (updateThread, lastMsg, the bound client). Static
 * fields (isRunning, the probe flags and URLs) are shared across service instances and keep their
 * last values between runs.
 */
public class UpdateService extends Service
{
	/**
	 * Read from the start intent's extras on each start. It is used only when a run ends
	 * successfully, to clear is_update_pending and launch a pending full or memory scan.
	 */
	boolean isTaskCalledFromGCM = false;
	private Object myLock = new Object();
	/**
	 * Set true only when newHandler starts an update for code 2003 or 3003, and reset to false
	 * whenever handler processes a final status; the other start paths leave it unchanged.
	 */
	public static boolean isRunning = false;
	/**
	 * Notification id for the update-skipped notice posted when a non-flagged, non-user request
	 * meets a running scan.
	 */
	private static final int ESCAN_UPDATE_NOTIFICATION = 2;
	/**
	 * The same action is used both to register broadcastReceiver and to send the pending-scan
	 * request, so the two must stay identical.
	 */
	public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";
	/**
	 * Values for the TYPE extra. The code compares only against USER_CALLED, so any value other
	 * than 0 behaves as a scheduled request.
	 */
	public static final int USER_CALLED = 0;
	public static final int SCHEDULED_UPDATE = 1;
	public static final String TYPE = "type";
	/**
	 * IS_NOT_ABOURTED and IS_SERVER_CONNECTION_FOR_UPDATE are written by this class but never read
	 * in it.
	 */
	public static final String IS_NOT_ABOURTED = "is_not_aborted";
	public static final String IS_SERVER_CONNECTION_FOR_UPDATE = "is_server_connection_for_update";
	/**
	 * MSG_CANCEL sets this key to true; handler reads it when a run completes to skip the success
	 * event, then resets it.
	 */
	public static final String IS_UPDATE_ABORTED = "is_update_aborted";
	/**
	 * Set when /ValidateLicense answers NOTLICENSED or /isinmanage answers neither OK nor a
	 * connection problem. mMessenger turns these flags into an error message for the next client
	 * that registers, then clears them.
	 */
	public static final String IS_ABORT_BY_NO_LICENSE = "is_abort_by_no_license";
	public static final String IS_ABORT_BY_NOT_OK = "is_abort_by_not_ok";
	/**
	 * Message codes that mMessenger accepts from bound clients in msg.what.
	 */
	public static final int MSG_USER_UPDATE_ACTIVITY = 0;
	public static final int MSG_UNREGISTER_USER_ACTIVITY = 1;
	public static final int MSG_CANCEL = 2;
	
	/**
	 * Default remote update source, passed to UpdaterThread whenever the local server is not
	 * chosen. It is static and is only ever reassigned to the same value.
	 */
	private static String updateURL = "http://av-updates.example/av32bit-arm";
	
	private static final int MAX_PROGRESS = 100;
	private RemoteViews contentView;
	private NotificationManager nManager;
	private Notification notification;
	private int type;
	/**
	 * Set to this service in onStartCommand. The runnables, both handlers and
	 * checkIsInManageLicenseAndUpdate all read it, so they rely on a start having happened first.
	 */
	private Context context;
	/**
	 * Probes the local server for versions.id and stores the result in the static fileSize. It
	 * runs on its own thread because it does network I/O. Callers read the flag after a fixed 2 s
	 * sleep instead of joining, so the probe must finish within that wait for its own answer to be
	 * seen.
	 */
	final Runnable localRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// Rebuilds the base URL from the stored server name and port each time, so a
				// changed server setting takes effect on the next probe.
				updateURLPatches = "http://" + getServerNamePortName(context) + "/avxmir/av32bit-arm/" ;
				URL url = new URL(updateURLPatches + "versions.id");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// HEAD returns only the status line and headers; the body of versions.id is not
				// downloaded by this probe.
				connection.setRequestMethod("HEAD");
				connection.setConnectTimeout(10000);
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.connect();
				int code = connection.getResponseCode();
				Log.v(TAG, "response -> " + code);
				// A 304 also counts as present. Any other code, such as 404, sets the flag false,
				// and the caller then relies on versions.dat or the remote source.
				if (code == 200 || code == 304)
				{
					fileSize = true;
					WriteLogToFile.write_update_log("version.id present response ->" + code + " starting patch update from local", context);
				}
				else
				{
					fileSize = false;
					WriteLogToFile.write_update_log("version.id not present response ->" + code + " starting regular update from local ", context);
				}
				if(connection!=null)
				{
					connection.disconnect();
				}
			}
			catch (Exception e)
			{
				// Any exception, such as an unknown host or a refused connection, counts as the
				// file being absent.
				e.printStackTrace();
				fileSize = false;
				WriteLogToFile.write_update_log(e.getMessage(), context);
			}
		}
	};
	
	/**
	 * Same probe for versions.dat under /mdm/avx/, stored in fileSize2. A true result selects the
	 * full, no-patch update, but only when versions.id was absent.
	 */
	final Runnable localRunnable2 = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				updateURLNoPatch = "http://" + getServerNamePortName(context) + "/mdm/avx/" ;
				URL url = new URL(updateURLNoPatch + "versions.dat");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("HEAD");
				connection.setConnectTimeout(10000);
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.connect();
				int code = connection.getResponseCode();
				Log.v(TAG, "response -> " + code);
				if (code == 200 || code == 304)
				{
					fileSize2 = true;
					WriteLogToFile.write_update_log("version.dat present response ->" + code, context);
				}
				else
				{
					fileSize2 = false;
					WriteLogToFile.write_update_log("version.dat not present response ->" + code, context);
				}
				if(connection!=null)
				{
					connection.disconnect();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				fileSize2 = false;
				WriteLogToFile.write_update_log(e.getMessage(), context);
			}
		}
	};

	  /**
	   * Relays a pending-scan request to ScanService: the broadcast's extras (scan_type, command,
	   * is_task_called_from_gcm) are copied unchanged into the start intent. handler registers
	   * this receiver just before sending the matching broadcast.
	   */
	  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
		{
		  	
		  	@Override
			public void onReceive(Context context, Intent intent)
			{ 
			  	Bundle bundle = intent.getExtras();
				Intent mintent = new Intent(context, ScanService.class);
				mintent.putExtras(bundle);
				mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mintent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);	
				UpdateService.this.getApplicationContext().startService(mintent); 
			}
	 };
	 
	 /**
	  * Returns the stored server as name:port; for example, name srv and port 8080 give srv:8080,
	  * and with neither preference set the defaults give 1111:1111. CheckServerCoonection is
	  * called before the preferences are read.
	  */
	 public static String getServerNamePortName(Context context)
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			commonGlobalVariables.CheckServerCoonection(context);
			String serverName = pref.getString("server_name", "1111");
			int serverPort = pref.getInt("server_port", 1111);
			String completString=serverName+":"+String.valueOf(serverPort);
			return completString;
		}
	
	/**
	 * Copy of the newest handler message, or an error built by mMessenger. It is replayed to a
	 * client when it registers, so a UI that binds late still sees the current progress or
	 * outcome.
	 */
	private Message lastMsg = null;
	/**
	 * Reply Messenger of the registered UI client. It is null when no client is registered and is
	 * cleared when a run ends.
	 */
	private Messenger mUIActivity = null;
	/**
	 * Non-null while a run is in progress. onStartCommand starts a new run only when it is null,
	 * and handler clears it on a final status.
	 */
	private UpdaterThread updateThread = null;
	private static final int UPDATE_NOTIFICATION = 2;
	
	/**
	 * msg.obj is cast to Bundle unconditionally, so every sender must put a Bundle there. A status
	 * key ends the run and a percentage key reports progress.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Copied with Message.obtain because the framework recycles msg after handleMessage
			// returns; this copy is what mMessenger replays later.
			lastMsg = Message.obtain(msg);
			
			if (mUIActivity != null)
			{
				try
				{
					// A second copy is sent, so lastMsg itself is never handed to another message
					// queue.
					mUIActivity.send(Message.obtain(msg));
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			
			Bundle bundle = (Bundle) msg.obj;
			if (bundle.containsKey("status"))
			{
				// Clearing the thread, the client and nManager here lets the next onStartCommand
				// begin a new run.
				updateThread = null;
				mUIActivity = null;
				nManager = null;
				
				if (bundle.getString("status").trim().equalsIgnoreCase("update"))
				{
					WriteLogToFile.write_update_log("in update completed without error", context);
					// Broadcasts Close on com.update.receiver, the same action that carries
					// percentages further down.
					Intent i = new Intent("com.update.receiver").putExtra("some_msg", "Close");
					sendBroadcast(i);
					// Captured before update.txt is read, so the reminder alarm counts 7 days from
					// now even when updateTime is later replaced by the signature date.
					long updateTime = new Date().getTime();
					
					Intent intent = new Intent(context, Schedule_Scan_BroadCast.class);
					intent.setAction("updateNotification");
					// The same request code 0, target and action yield the same PendingIntent
					// every time, so cancel removes any earlier reminder before set adds the new
					// one.
					PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					am.cancel(sender);
					// remind about updates again after 7 days
					am.set(AlarmManager.RTC_WAKEUP, (7 * 24) * (60 * 60 * 1000L) + updateTime, sender);
					
					
					try
					{
						
						// The first line of update.txt is expected to read Update time: followed
						// by a date in the pattern below. If the file is missing or the line does
						// not parse, updateTime keeps the completion time.
						File updatefile = new File(commonGlobalVariables.getNewDatabasePath(context)+"/Plugins/update.txt");
						
						if (updatefile.exists())
						{
							FileInputStream fstream = new FileInputStream(commonGlobalVariables.getNewDatabasePath(context)+ "/Plugins/update.txt");
							// readLine returns null for an empty file. The call then throws, the
							// generic catch below handles it, and updateTime stays at the
							// completion time.
							String updateDateString = new BufferedReader(new InputStreamReader(fstream)).readLine().replaceAll("Update time: ", "");
							SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
							Date updateDate = sdf.parse(updateDateString);
							updateTime = updateDate.getTime();
							WriteLogToFile.write_update_log("Database signature date (long) : "+updateTime, context);
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						WriteLogToFile.write_update_log(e.getMessage(), context);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						WriteLogToFile.write_update_log(e.getMessage(), context);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
						WriteLogToFile.write_update_log(e.getMessage(), context);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						WriteLogToFile.write_update_log(e.getMessage(), context);
					}
					// update_date stores the signature time when update.txt parsed, otherwise the
					// completion time; databasePath records where the update was applied.
					final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(UpdateService.this);
					final SharedPreferences.Editor editor = pref.edit();
					editor.putLong("update_date", updateTime);
					editor.putString("databasePath", commonGlobalVariables.getNewDatabasePath(context));
					editor.commit();
					Events obj = new Events(UpdateService.this);
					// Despite the variable name, true here means the run was cancelled, because
					// MSG_CANCEL sets this key.
					boolean isupdatesuccess = pref.getBoolean(IS_UPDATE_ABORTED, false);
				
					// Only an uncancelled run clears schedule_update_skip and records an update
					// event, with the time formatted as MM/dd/yyyy hh:mm:ss.
					if (!isupdatesuccess)
					{
						String date = (String) DateFormat.format("MM/dd/yyyy hh:mm:ss", updateTime);
						
						SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(UpdateService.this);
						SharedPreferences.Editor edt = pref2.edit();
						edt.putBoolean("schedule_update_skip", false);
						edt.commit();
						
						WriteLogToFile.write_update_log("update successfull", context);
						obj.eventUpdate(date);
					}
					else
					{
						// A cancelled run only resets the flag, so the next run starts
						// uncancelled.
						editor.putBoolean("is_update_aborted", false);
						editor.commit();
					}
					// Flagged runs clear is_update_pending and start at most one pending scan. A
					// pending full scan (scan_type 0) takes precedence over a pending memory scan
					// (scan_type 2).
					if (isTaskCalledFromGCM == true)
					{
						editor.putBoolean("is_update_pending", false);
						editor.commit();
						if (pref.getBoolean("is_full_scan_pending", false) == true)
						{
							Bundle mbundle = new Bundle();
							mbundle.putInt("scan_type", 0);
							mbundle.putInt("command", 0);
							mbundle.putBoolean("is_task_called_from_gcm", true);
							// The receiver is registered before sending, so it catches this
							// broadcast and starts ScanService with these extras.
							registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION));
							Intent mintent = new Intent(BROADCAST_ACTION);
							mintent.putExtras(mbundle);
							sendBroadcast(mintent);
						}
						else if (pref.getBoolean("is_memory_scan_pending", false) == true)
						{
							Bundle mbundle = new Bundle();
							mbundle.putInt("scan_type", 2);
							mbundle.putInt("command", 0);
							mbundle.putBoolean("is_task_called_from_gcm", true);
							registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION));
							Intent mintent = new Intent(BROADCAST_ACTION);
							mintent.putExtras(mbundle);
							sendBroadcast(mintent);
						}
				
					}
				}
				else if (bundle.getString("status").trim().equalsIgnoreCase("error"))
				{
					Intent i = new Intent("com.update.receiver").putExtra("some_msg", "Close");
					sendBroadcast(i);
					
					// The connection pop-up appears only when the Bundle carries a code other than
					// -6. Error statuses built by newHandler and onStartCommand set no code, so
					// they never show it.
					if (bundle.containsKey("code") && bundle.getInt("code") != -6)
					{
						Intent intent = new Intent(UpdateService.this, InternetConnectionPopUp.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
				// Runs for success, for error and for any other status value: it posts the final
				// notification, clears isRunning and stops the service.
				commonGlobalVariables.notifyFirst(UpdateService.this); 
				isRunning = false;
				stopSelf();
			}
			
			// Checked independently of status, so a single Bundle may both end the run and report
			// a percentage.
			if (bundle.containsKey("percentage"))
			{
				int percent = bundle.getInt("percentage");
				// The percent is broadcast as a decimal string (42 becomes "42") and is also
				// pushed to the application-wide progress bar with its label.
				Intent i = new Intent("com.update.receiver").putExtra("some_msg", String.valueOf(percent));
				sendBroadcast(i);
				
				((commonGlobalVariables) getApplication()).updateProgressBar(percent, getString(R.string.update_percentage) + " : " + percent);
				
			}
		}
	};
	
	/**
	 * Maps a server response code in msg.what to an action. 2003 and 3003 start the update from
	 * updateURL, the listed license codes become an error status with a matching text, and any
	 * other code becomes an unknown-error status. Codes 3004 and 3005 come from
	 * checkIsInManageLicenseAndUpdate, and others come from RegistrationThread.
	 */
	Handler newHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			WriteLogToFile.write_update_log("Code of the server response =" +msg.what, UpdateService.this);
			
			switch (msg.what)
			{
				case 2003:
				case 3003:
					{
						PreferenceManager.getDefaultSharedPreferences(UpdateService.this);
						String databasePath = commonGlobalVariables.getNewDatabasePath(context);
						String tempPath = getCacheDir().getPath();
						// This path always uses the remote updateURL with the last flag false; no
						// local server is probed here.
						updateThread = new UpdaterThread(handler, databasePath, updateURL, tempPath, false,context);
						updateThread.start();
						// The only place in the class where isRunning becomes true.
						isRunning = true;
					}
					break;
				case 2001:
				case 2002:
				case 3001:
				case 3002:
				case 3004:
				case 3005:
				case 3006:
				{
					Message myMessage = new Message();
					String message = null;
					
					// Of the seven listed codes, 3002 is the only one without its own branch, so
					// it falls to the final else and gets the license-suspended text.
					if (msg.what == 2001)
					{
						message = getString(R.string.trial_period_expired);
					}
					else if (msg.what == 2002)
					{
						message = getString(R.string.your_trial_period_is_suspended);
					}
					else if (msg.what == 3001)
					{
						message = getString(R.string.license_key_expired);
					}
					else if (msg.what == 3004)
					{
						message = "Device is not present in managed-list.";
					}
					else if (msg.what == 3005)
					{
						message = "Device not licensed.";
					}else if (msg.what == 3006)
					{
						message = "Server connection problem, Please try again";
					}
					else
					{
						message = getString(R.string.your_license_is_suspended);
					}
					
					// The status goes through handler, so the bound client, the Close broadcast
					// and the final cleanup run just as they do for any other failure.
					Bundle resBundle = new Bundle();
					resBundle.putString("status", "error");
					if (message != null)
					{
						resBundle.putString("message", message);
					}
					
					myMessage.obj = resBundle;
					handler.sendMessage(myMessage);
					stopSelf();
				}
					break;
				default:
					// Any code not listed above is logged with its value and reported to the user
					// as an unknown error.
					Message myMessage = new Message();
					String message = getString(R.string.update_terminated_due_to_unknown_error_please_try_again_);
					WriteLogToFile.write_update_log("unknown error for update due to server response ="+msg.what, UpdateService.this);
					Bundle resBundle = new Bundle();
					resBundle.putString("status", "error");
					if (message != null)
					{
						resBundle.putString("message", message);
					}
					
					myMessage.obj = resBundle;
					handler.sendMessage(myMessage);
					stopSelf();
					break;
			}
			
		}
	};

	/**
	 * Binder endpoint for UI clients. This handler and handler are both created as the service is
	 * built, so they process messages one at a time on the same looper.
	 */
	private Messenger mMessenger = new Messenger(new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UpdateService.MSG_USER_UPDATE_ACTIVITY:
					// Registration records the client's reply Messenger and then replays the
					// newest state to it.
					mUIActivity = msg.replyTo;
					
					SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor mEdit = mPref.edit();
					// An abort flag left by checkIsInManageLicenseAndUpdate replaces lastMsg with
					// an error message. The flag is cleared so it is reported only once, and
					// NOT_OK is checked before NO_LICENSE.
					if (mPref.getBoolean(IS_ABORT_BY_NOT_OK, false))
					{
						Message myMessage = new Message();
						Bundle resBundle = new Bundle();
						resBundle.putString("status", "error");
						resBundle.putString("message", "Device Not present in Maneged-List");
						myMessage.obj = resBundle;
						lastMsg = myMessage;
						mEdit.putBoolean(IS_ABORT_BY_NOT_OK, false);
						mEdit.commit();
					}
					else if (mPref.getBoolean(IS_ABORT_BY_NO_LICENSE, false))
					{
						Message myMessage = new Message();
						Bundle resBundle = new Bundle();
						resBundle.putString("status", "error");
						resBundle.putString("message", "Device is not licensed.");
						myMessage.obj = resBundle;
						lastMsg = myMessage;
						mEdit.putBoolean(IS_ABORT_BY_NO_LICENSE, false);
						mEdit.commit();
					}
					
					
					if (lastMsg != null)
					{
						try
						{
							mUIActivity.send(lastMsg);
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
					break;
				case UpdateService.MSG_UNREGISTER_USER_ACTIVITY:
					mUIActivity = null;
					break;
				case UpdateService.MSG_CANCEL:
					// Cancel has an effect only while a run is active. It asks the thread to stop
					// and sets is_update_aborted, so handler skips the success event when the run
					// finishes.
					if (updateThread != null)
					{
						updateThread.stopUpdate();
						
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("is_update_aborted", true);
						editor.commit();
						
					}
					break;
			}
		}
	});
	private static final String TAG = "UpdateService";
	/**
	 * Probe results and the URLs they used. They are static, so each keeps its last value across
	 * service instances until the next probe overwrites it.
	 */
	private static boolean fileSize = false;
	private static boolean fileSize2 = false;
	private static String updateURLPatches="";
	private static String updateURLNoPatch="";
	
	/**
	 * Binding alone starts no update; clients drive the service only through the three message
	 * codes handled by mMessenger.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}
	
	/**
	 * Entry point for each update request. It returns START_NOT_STICKY when the intent or its
	 * extras are null, when no network is found, or when a non-flagged request meets a running
	 * scan, and START_STICKY once a request gets past those checks.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Must be set first, because every later step and both handlers read context.
		context = this;
		
		WriteLogToFile.write_update_log("UpdateService - onstartCommand", context);
		
		if (intent == null)
		{
			return Service.START_NOT_STICKY;
		}

		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// getInt defaults to 0, which equals USER_CALLED, so a start without TYPE behaves
				// as user-called and shows the pop-ups.
				type = bundle.getInt(TYPE);
				isTaskCalledFromGCM = bundle.getBoolean("is_task_called_from_gcm", false);
				// Flagged path. It differs from the else branch in four ways: it requires
				// isConnected rather than just a non-null network, sends license type 1 to
				// RegistrationThread, also accepts isCloud for the remote source, and sets
				// is_update_pending when a scan runs.
				if (isTaskCalledFromGCM == true)
				{
					if (ScanService.isRunning() == false)
					{
						// On this path a second request while updateThread is set does nothing and
						// still returns START_STICKY.
						if (updateThread == null)
						{
							ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
							boolean isConnected = false;

							if (activeNetworkInfo != null)
							{
								isConnected = activeNetworkInfo.isConnected();
							}

							if (!isConnected)
							{
								WriteLogToFile.write_update_log("update service - update skipped due to no internet connection.", context);
								if (type == USER_CALLED)
								{
									Intent noInternetConnectionIntent = new Intent(this, InternetConnectionPopUp.class);
									noInternetConnectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(noInternetConnectionIntent);
								}
								stopSelf();

								return Service.START_NOT_STICKY;
							}

							// A user-called start opens the progress pop-up at once; in every case
							// the same intent also backs the ongoing notification.
							Intent notificationIntent = new Intent(this, UpdatePopUpActivity.class);
							notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (type == USER_CALLED)
							{
								startActivity(notificationIntent);
							}

							nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notification = commonGlobalVariables.notifyFirst(context, getString(R.string.updater_running), getString(R.string.update_in_progress), 0, notificationIntent);

							final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
							Long.valueOf(EscanEncoder.androidDecode(pref.getString("krt", "AI9")));
							String licKey = pref.getString("ktlk", null);
							EnDecode objDecode = new EnDecode();
							// tDecode returning 0 means the stored key decoded. Any other value
							// reports an unknown-error status through handler and stops the
							// service.
							if (objDecode.tDecode(licKey.trim().toCharArray()) == 0)
							{
								KeyData data = objDecode.getResult();
								// License types other than 1 and 2 start no thread and send no
								// status, so the service stays started.
								if (data.getTypeOfLic() == 1)
								{
									Thread thread = new RegistrationThread(UpdateService.this, newHandler, 1, 1);
									thread.start();
								}
								else if (data.getTypeOfLic() == 2)
								{
									
									final SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
									final SharedPreferences.Editor myeditor = myPref.edit();
									
									try
									{
										// IS_LICENSE_N_MANAGE records an earlier LICENSED answer.
										// While it is true, the /isinmanage and /ValidateLicense
										// round trips are skipped.
										if(pref.getBoolean("IS_LICENSE_N_MANAGE", false) == false)
										{
											WriteLogToFile.write_update_log("update started with checking isInManage & license", context);
											checkIsInManageLicenseAndUpdate();
										}
										else
										{
											WriteLogToFile.write_update_log("update started without checking isInManage & license", context);
											String databasePath = commonGlobalVariables.getNewDatabasePath(context);
											String tempPath = getCacheDir().getPath();
											final SharedPreferences.Editor edit = myPref.edit();
											edit.putBoolean(IS_NOT_ABOURTED, true);
											edit.commit();
											String networkType = commonGlobalVariables.updateType(context);
											WriteLogToFile.write_update_log("network type for update -"+networkType, context);
											// Source choice: when checkNetworkType or isCloud is
											// true, the update uses the remote updateURL.
											// Otherwise the local server is probed for versions.id
											// and then for versions.dat, with a 2 s wait after
											// starting each probe.
											if (commonGlobalVariables.checkNetworkType(context) || commonGlobalVariables.isCloud(context))
											{
												myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, false);
												myeditor.commit();
												updateURL = "http://av-updates.example/av32bit-arm";
												WriteLogToFile.write_update_log("mobile connection available Calling Update from Bd server ->  " +updateURL, context);
												updateThread = new UpdaterThread(handler, databasePath, updateURL, tempPath, false,context);	
												updateThread.start();
											}
											else
											{
												// checks versions.id on the local server
												new Thread(localRunnable).start();
												try
												{
													// The sleep is the only thing giving the probe
													// thread time to set its flag before it is read.
													// Because onStartCommand runs on the main thread,
													// the main thread is blocked for 2 s per probe.
													Thread.sleep(2000);
													
												}
												catch (InterruptedException e1)
												{
													e1.printStackTrace();
												}
												// checks versions.dat on the local server
												new Thread(localRunnable2).start();
												try
												{
													Thread.sleep(2000);
													
												}
												catch (InterruptedException e1)
												{
													e1.printStackTrace();
												}
												// When both files exist, versions.id wins and the
												// patch URL is used with the last flag false.
												// versions.dat alone gives the /mdm/avx/ URL with
												// the flag true, and neither file means the update
												// falls back to updateURL; for example, fileSize
												// false and fileSize2 true picks /mdm/avx/.
												if(fileSize || fileSize2)
												{
													myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, true);										
													myeditor.commit();
													
													if(fileSize)//versions.id
													{	
														// Rebuilt from getServerNamePortName rather than
														// reusing the value the probe stored, so it matches
														// the current server setting.
														updateURLPatches="http://" + getServerNamePortName(context) + "/avxmir/av32bit-arm/";
														Log.v(TAG, "updateURLPatches -" + updateURLPatches );
														WriteLogToFile.write_update_log("Calling Update from local server with patches -> " + updateURLPatches, context);
														updateThread = new UpdaterThread(handler, databasePath, updateURLPatches, tempPath, false,context);	
														updateThread.start();
													}
													else//versions.dat
													{
														updateURLNoPatch="http://" + getServerNamePortName(context) + "/mdm/avx/";
														Log.v(TAG, "updateURL -" + updateURLNoPatch);
														WriteLogToFile.write_update_log("Calling Update from local server without patches -> " + updateURLNoPatch, context);
														updateThread = new UpdaterThread(handler, databasePath, updateURLNoPatch, tempPath, true,context);	
														updateThread.start();
													}
									
												}
												else
												{
													myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, false);									
													myeditor.commit();
													
													String databasePath2 = commonGlobalVariables.getNewDatabasePath(context);
													String tempPath2 = getCacheDir().getPath();
													WriteLogToFile.write_update_log("Calling Update from BD server with patches -> " +updateURL, context);
													updateThread = new UpdaterThread(handler, databasePath2, updateURL, tempPath2, false,context);	
													updateThread.start();
												}
											}
										}

									}
									catch (Exception e)
									{
										// Any failure in the license check or the source choice is
										// only logged. No status reaches handler, so no final
										// cleanup runs for it.
										WriteLogToFile.write_update_log("Exception: "+e, context);
										WriteLogToFile.write_update_log("Exception: "+e, context);
										e.printStackTrace();
									}
								}
							}
							else
							{
								Message myMessage = new Message();
								String message = getString(R.string.update_terminated_due_to_unknown_error_please_try_again_);
								WriteLogToFile.write_update_log("unknown error for update due to lic key encoding problem", this);
								Bundle resBundle = new Bundle();
								resBundle.putString("status", "error");
								if (message != null)
								{
									resBundle.putString("message", message);
								}
								
								myMessage.obj = resBundle;
								handler.sendMessage(myMessage);
								stopSelf();
							}
						}
					}
					else
					{
						// A flagged request that meets a running scan is remembered as
						// is_update_pending; handler clears this key after a later flagged run
						// succeeds.
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("is_update_pending", true);
						editor.commit();
					}
					return Service.START_STICKY;
				}
				else
				{
					if (ScanService.isRunning() == false)
					{
						if (updateThread == null)
						{
							ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
							
							// Only a missing network counts as offline at this point. A present
							// but disconnected network passes here and is checked again for each
							// license type below.
							if (activeNetworkInfo == null)
							{
								WriteLogToFile.write_update_log("update service - update skipped due to no internet connection.", context);
								if (type == USER_CALLED)
								{
									Intent noInternetConnectionIntent = new Intent(this, InternetConnectionPopUp.class);
									noInternetConnectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(noInternetConnectionIntent);
								}
								
								stopSelf();
								
								return Service.START_NOT_STICKY;
							}
							
							Intent notificationIntent = new Intent(this, UpdatePopUpActivity.class);
							notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (type == USER_CALLED)
							{
								startActivity(notificationIntent);
							}
							
							nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notification = commonGlobalVariables.notifyFirst(context, getString(R.string.updater_running), getString(R.string.update_in_progress), 0, notificationIntent);
							
							final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
							Long.valueOf(EscanEncoder.androidDecode(pref.getString("krt", "AI9")));
							String licKey = pref.getString("ktlk", null);
							EnDecode objDecode = new EnDecode();
							if (objDecode.tDecode(licKey.trim().toCharArray()) == 0)
							{
								KeyData data = objDecode.getResult();
								final SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
								final SharedPreferences.Editor myeditor = myPref.edit();

								WriteLogToFile.write_update_log("UpdaterService Lic type ->"+data.getTypeOfLic(), context);
								// On this path license type 1 starts UpdaterThread straight from
								// updateURL, with no registration round trip.
								if (data.getTypeOfLic() == 1)
								{
									try
									{
										ConnectivityManager c2 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
										cm.getActiveNetworkInfo();
										boolean isConnected = false;

										if (activeNetworkInfo != null)
										{
											isConnected = activeNetworkInfo.isConnected();
										}
										
										// Offline here opens the connection pop-up for every
										// request type and starts nothing.
										if (isConnected == false)
										{
											Intent noInternetConnectionIntent = new Intent(this, InternetConnectionPopUp.class);
											noInternetConnectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(noInternetConnectionIntent);
										}
										else
										{
											String databasePath = commonGlobalVariables.getNewDatabasePath(context);
											String tempPath = getCacheDir().getPath();
											
											updateThread = new UpdaterThread(handler, databasePath, updateURL, tempPath, false,context);
											updateThread.start();											
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								else if (data.getTypeOfLic() == 2)
								{
									try
									{
										ConnectivityManager c2 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
										cm.getActiveNetworkInfo();
										boolean isConnected = false;

										if (activeNetworkInfo != null)
										{
											isConnected = activeNetworkInfo.isConnected();
										}
										
										if (isConnected == false)
										{
											WriteLogToFile.write_update_log("no Internet connection available", context);
											Intent noInternetConnectionIntent = new Intent(this, InternetConnectionPopUp.class);
											noInternetConnectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(noInternetConnectionIntent);
										}
										else
										{
											if(pref.getBoolean("IS_LICENSE_N_MANAGE", false) == false)
											{
												WriteLogToFile.write_update_log("update started with checking isInManage & license", context);
												checkIsInManageLicenseAndUpdate();
											}
											else
											{
												WriteLogToFile.write_update_log("update started without checking isInManage & license", context);
												String databasePath = commonGlobalVariables.getNewDatabasePath(context);
												String tempPath = getCacheDir().getPath();
												final SharedPreferences.Editor edit = myPref.edit();
												edit.putBoolean(IS_NOT_ABOURTED, true);
												edit.commit();
												String networkType = commonGlobalVariables.updateType(context);
												WriteLogToFile.write_update_log("network type for update -"+networkType, context);
												// Unlike the flagged path, only checkNetworkType
												// selects the remote source here; isCloud is not
												// consulted.
												if (commonGlobalVariables.checkNetworkType(context))
													{
													myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, false);
													myeditor.commit();
														updateURL = "http://av-updates.example/av32bit-arm";
														WriteLogToFile.write_update_log("Mobile connection available Calling Update from Bd server ->  " +updateURL, context);
														updateThread = new UpdaterThread(handler, databasePath, updateURL, tempPath, false,context);	
														updateThread.start();
													}
												else
												{
													// checks versions.id on the local server
													new Thread(localRunnable).start();
													try
													{
														Thread.sleep(2000);
														
													}
													catch (InterruptedException e1)
													{
														e1.printStackTrace();
													}
													// checks versions.dat on the local server
													new Thread(localRunnable2).start();
													try
													{
														Thread.sleep(2000);
														
													}
													catch (InterruptedException e1)
													{
														e1.printStackTrace();
													}
													
													if(fileSize || fileSize2)
													{
														myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, true);									
														myeditor.commit();
														
														if(fileSize)//versions.id
														{	
															updateURLPatches="http://" + getServerNamePortName(context) + "/avxmir/av32bit-arm/";
															Log.v(TAG, "updateURLPatches -" + updateURLPatches );
															WriteLogToFile.write_update_log("Calling Update from local server with patches -> " + updateURLPatches, context);
															updateThread = new UpdaterThread(handler, databasePath, updateURLPatches, tempPath, false,context);	
															updateThread.start();
														}
														else//versions.dat
														{
															updateURLNoPatch="http://" + getServerNamePortName(context) + "/mdm/avx/";
															Log.v(TAG, "updateURL -" + updateURLNoPatch);
															WriteLogToFile.write_update_log("Calling Update from local server without patches -> " + updateURLNoPatch, context);
															updateThread = new UpdaterThread(handler, databasePath, updateURLNoPatch, tempPath, true,context);	
															updateThread.start();
														}
										
													}
													else
													{
														myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, false);									
														myeditor.commit();
														
														String databasePath2 = commonGlobalVariables.getNewDatabasePath(context);
														String tempPath2 = getCacheDir().getPath();
														WriteLogToFile.write_update_log("Calling Update from BD server with patches -> " +updateURL, context);
														updateThread = new UpdaterThread(handler, databasePath2, updateURL, tempPath2, false,context);	
														updateThread.start();
													}
												}
											}
											
										
										}
									}
									catch (Exception e)
									{
										WriteLogToFile.write_update_log("Exception: "+e, context);
										WriteLogToFile.write_update_log("Exception: "+e, context);
										e.printStackTrace();
									}

								}
							}
							else
							{
								Message myMessage = new Message();
								String message = getString(R.string.update_terminated_due_to_unknown_error_please_try_again_);
								WriteLogToFile.write_update_log("unknown error for update due to lic key encoding problem", this);
								Bundle resBundle = new Bundle();
								resBundle.putString("status", "error");
								if (message != null)
								{
									resBundle.putString("message", message);
								}
								
								myMessage.obj = resBundle;
								handler.sendMessage(myMessage);
								stopSelf();
							}
						}
						else
						{
							try
							{
								// A request that arrives while a run is active only reopens the
								// progress pop-up.
								WriteLogToFile.write_update_log("UpdaterrService update already running", context);
								Intent newIntent = new Intent(this, UpdatePopUpActivity.class);
								newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(newIntent); 
							}
							catch (Exception e)
							{
								e.printStackTrace();
								WriteLogToFile.write_update_log(""+e.getMessage(), context);
							}
						}
						return Service.START_STICKY;
					}
					else
					{
						// A running scan blocks a non-flagged update. User-called requests get the
						// information pop-up, and others get a notice whose tap opens License as a
						// launcher activity.
						if (type == USER_CALLED)
						{
							Intent newIntent = new Intent(this, InformationPopUpActivity.class);
							newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(newIntent);
						}
						else
						{
							String msg = getString(R.string.update_skipped_due_to_scan_in_progress);

							Notification notification = new Notification(R.drawable.logo_default, getString(R.string.update_skipped), System.currentTimeMillis());
							// FLAG_AUTO_CANCEL removes the notice once it is tapped.
							notification.flags = Notification.FLAG_AUTO_CANCEL;
						
							RemoteViews contentView;
							// changeNotificationBg chooses between two layouts; both must contain
							// ivContentLogo and tvMessage for the calls below to work.
							if (commonGlobalVariables.changeNotificationBg())
							{
								contentView = new RemoteViews(context.getPackageName(), R.layout.ics_missed_notification);
							}
							else
							{
								contentView = new RemoteViews(context.getPackageName(), R.layout.missed_notification_layout);
							}

							contentView.setImageViewResource(R.id.ivContentLogo, R.drawable.logo_default);
							// The text is rendered as HTML, so markup in the string resource shows
							// as formatting.
							contentView.setTextViewText(R.id.tvMessage, Html.fromHtml(msg));

							notification.contentView = contentView;

							NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

							Intent mintent = new Intent(context, License.class);
							mintent.setAction(Intent.ACTION_MAIN);
							mintent.addCategory(Intent.CATEGORY_LAUNCHER);
							mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

							PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mintent, 16);
							notification.contentIntent = contentIntent;

							// Posted under id 2, so a later skipped notice replaces an earlier
							// one.
							nManager.notify(ESCAN_UPDATE_NOTIFICATION, notification);
						}
					}
				}
			}
		}
		// Reached when the extras are null, or when a non-flagged request met a running scan.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Confirms the device with the server before updating: /isinmanage must answer OK and
	 * /ValidateLicense must answer LICENSED, after which IS_LICENSE_N_MANAGE is set so later
	 * starts skip this check. It blocks the calling thread on both requests, then either starts
	 * UpdaterThread itself or reports 3004 or 3005 through newHandler.
	 */
	public void checkIsInManageLicenseAndUpdate()
	{
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor myeditor = myPref.edit();
		try
		{
			ConnectivityManager c2 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = c2.getActiveNetworkInfo();
			boolean isConnected = false;

			if (activeNetworkInfo != null)
			{
				isConnected = activeNetworkInfo.isConnected();
			}
			
			// Offline clears the stored licensed state so the next start checks again; only a
			// user-called start shows the pop-up.
			if (isConnected == false)
			{
				WriteLogToFile.write_update_log("no Internet connection available", context);
				myeditor.putBoolean("IS_LICENSE_N_MANAGE", false);
				myeditor.commit();
				if (type == USER_CALLED)
				{
					Intent noInternetConnectionIntent = new Intent(this, InternetConnectionPopUp.class);
					noInternetConnectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(noInternetConnectionIntent);
				}
				
			}
			else
			{
				WriteLogToFile.write_update_log("checking INSTALLATION_CHECK_LINK", context);
				// Waits at most 10 s for /isinmanage. A timeout jumps to the TimeoutException
				// handler, which updates from the remote source instead.
				String msg = (String) new GeneralFunctions(context).execute(new String[] { "/isinmanage" }).get(10000, TimeUnit.MILLISECONDS);
				WriteLogToFile.write_update_log("Msg from server on /isinmanage- " + msg, context);

				// A null reply is treated as empty. An empty reply is neither OK nor a connection
				// problem, so it ends in the not-managed abort.
				if (msg == null)
				{
					msg = "";
				}

				// A reply such as OK|extra is reduced to its first field before the comparison
				// below.
				if (msg.contains("|"))
				{
					msg = CommonFunctionForCommunication.saperateIsinmanageResponse(msg)[0];
				}
				
				WriteLogToFile.write_update_log("response pipe saparated - " + msg, context);
				
				if (msg.equalsIgnoreCase("OK"))
				{
					WriteLogToFile.write_update_log("in Ok - " + msg, context);
					// Unlike the /isinmanage call, this wait has no time limit.
					String msgLicenseRegistration = (String) new GeneralFunctions(context).execute(new String[] { "/ValidateLicense" }).get();
					WriteLogToFile.write_update_log("check LICENSE_CHECK_LINK - " + msg, context);
					if (msgLicenseRegistration == null)
					{
						msgLicenseRegistration = "";
					}
					
					if (msgLicenseRegistration.contains("|"))
					{
						msgLicenseRegistration = CommonFunctionForCommunication.saperateIsinmanageResponse(msgLicenseRegistration)[0];
					}
					
					WriteLogToFile.write_update_log("/ValidateLicense response -" +msgLicenseRegistration, context);
					if (msgLicenseRegistration.equalsIgnoreCase("LICENSED"))
					{
						// Recording the licensed state here lets later starts go straight to the
						// source choice in onStartCommand.
						myeditor.putBoolean("IS_LICENSE_N_MANAGE", true);
						myeditor.commit();
						WriteLogToFile.write_update_log("in LICENSED -" +msgLicenseRegistration, context);
						String databasePath = commonGlobalVariables.getNewDatabasePath(context);
						String tempPath = getCacheDir().getPath();
						
						final SharedPreferences.Editor edit = myPref.edit();
						edit.putBoolean(IS_NOT_ABOURTED, true);
						edit.commit();
						String networkType = commonGlobalVariables.updateType(context);
						WriteLogToFile.write_update_log("network type for update -"+networkType, context);
						
						// When checkNetworkType is true, the remote source is used. Otherwise only
						// versions.id is probed, and if it is absent the /mdm/avx/ full update is
						// chosen without checking versions.dat or falling back to updateURL.
						if (commonGlobalVariables.checkNetworkType(context))
						{
							myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, false);
							myeditor.commit();
							updateURL = "http://av-updates.example/av32bit-arm";
							WriteLogToFile.write_update_log("Mobile network available Calling Update from Bd server ->  " +updateURL, context);
							updateThread = new UpdaterThread(handler, databasePath, updateURL, tempPath, false,context);	
							updateThread.start();
						}
						else
						{
							// Set before the probe runs, so it stays true even when the local
							// server then turns out to be unreachable.
							myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, true);									
							myeditor.commit();
							new Thread(localRunnable).start();
							try
							{
								Thread.sleep(2000);
								
							}
							catch (InterruptedException e1)
							{
								e1.printStackTrace();
							}
							if(fileSize)
							{	
								updateURLPatches="http://" + getServerNamePortName(context) + "/avxmir/av32bit-arm/";
								WriteLogToFile.write_update_log("Calling Update from local server with patches -> " + updateURLPatches, context);
								updateThread = new UpdaterThread(handler, databasePath, updateURLPatches, tempPath, false,context);	
								updateThread.start();
							}
							else
							{
								updateURLNoPatch="http://" + getServerNamePortName(context) + "/mdm/avx/";
								Log.v(TAG, "updateURL -" + updateURLNoPatch);
								WriteLogToFile.write_update_log("Calling Update from local server without patches -> " + updateURLNoPatch, context);
								updateThread = new UpdaterThread(handler, databasePath, updateURLNoPatch, tempPath, true,context);	
								updateThread.start();
							}
						}
					}
					else if(msgLicenseRegistration.equalsIgnoreCase("NOTLICENSED"))
					{
						myeditor.putBoolean("IS_LICENSE_N_MANAGE", false);
						myeditor.commit();
						WriteLogToFile.write_update_log("if NOTLICENSED stop update msg from server - " +msgLicenseRegistration, context);
						// The flag lets a UI that registers later receive the not-licensed error
						// through mMessenger, in addition to the 3005 status sent now.
						myeditor.putBoolean(IS_ABORT_BY_NO_LICENSE, true);
						myeditor.commit();
						newHandler.sendEmptyMessage(3005);	
					}
					else
					{
						// Any other /ValidateLicense reply only clears the stored state and logs
						// it: no update starts and no status reaches handler.
						myeditor.putBoolean("IS_LICENSE_N_MANAGE", false);
						myeditor.commit();
						WriteLogToFile.write_update_log("Message from License Check - " +msgLicenseRegistration, context);
						
					}
					
				}
				else
				{
					myeditor.putBoolean("IS_LICENSE_N_MANAGE", false);
					myeditor.commit();
					WriteLogToFile.write_update_log("msg not contain OK", context);
					
					// A reply containing Server connection problem falls back to the remote
					// updateURL; any other reply that is not OK aborts with 3004.
					if (msg.contains("Server connection problem"))
					{
						myeditor.putBoolean("IS_LICENSE_N_MANAGE", false);
						myeditor.commit();
						myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, false);									
						myeditor.commit();
						String databasePath2 = commonGlobalVariables.getNewDatabasePath(context);
						String tempPath2 = getCacheDir().getPath();
						WriteLogToFile.write_update_log("Calling Update from BD server with patches -> " +updateURL, context);
						updateThread = new UpdaterThread(handler, databasePath2, updateURL, tempPath2, false,context);	
						updateThread.start();
					}
					else
					{
						myeditor.putBoolean("IS_LICENSE_N_MANAGE", false);
						myeditor.commit();
						WriteLogToFile.write_update_log("aborting update  device not in manage msg from server -> " +msg, context);
						// The flag lets a UI that registers later receive the not-managed error
						// through mMessenger.
						myeditor.putBoolean(IS_ABORT_BY_NOT_OK, true);
						myeditor.commit();
						newHandler.sendEmptyMessage(3004);
						
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			// An interruption or a failed request is only logged; no update starts and no status
			// reaches handler.
			e.printStackTrace();
			WriteLogToFile.write_update_log(""+e.getMessage(), context);
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
			WriteLogToFile.write_update_log(""+e.getMessage(), context);
		}
		catch (TimeoutException e)
		{
			// Only the /isinmanage wait has a time limit, so only its timeout arrives here. It
			// falls back to the remote source, just as a connection-problem reply does.
			WriteLogToFile.write_update_log("Local server Connection Timeout, so trying BD http server: "+e.getMessage(), context);
			myeditor.putBoolean("IS_LICENSE_N_MANAGE", false);
			myeditor.commit();
			myeditor.putBoolean(IS_SERVER_CONNECTION_FOR_UPDATE, false);									
			myeditor.commit();
			String databasePath2 = commonGlobalVariables.getNewDatabasePath(context);
			String tempPath2 = getCacheDir().getPath();
			WriteLogToFile.write_update_log("Calling Update from Bd server ->  " +updateURL, context);
			updateThread = new UpdaterThread(handler, databasePath2, updateURL, tempPath2, false,context);	
			updateThread.start();
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			WriteLogToFile.write_update_log(""+e.getMessage(), context);
		}
	}
}
