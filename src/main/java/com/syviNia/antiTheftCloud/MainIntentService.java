/*
 * Runs remote anti-theft commands that arrive as started-service intents. onStartCommand reads an
 * integer command code and a sync id, and executeCommand dispatches to scream, wipe, lock, unlock,
 * locate, OTP policy reset, data-usage, account transfer, software-event and license-check
 * handlers. Most codes run only while the block_state preference is true; otherwise the service
 * reports -1/-1 for that sync id back to the server. Replies are built in connectToServer and sent
 * from a connectToServerThread, deferred through a one-shot connectivity receiver when offline,
 * after which handler stops the service. Location fixes return through the locationResult
 * callback, and mobile data use is measured by checkData against a baseline kept in default
 * preferences.
 */
package com.syviNia.antiTheftCloud;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syviNia.antiTheft.EmailSendActivity;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.communication.HardwareInformation;
import com.syviNia.communication.PolicySetter;
import com.syviNia.communication.SoftwareInformation;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.EscanException;
import com.syviNia.license.EscanServerCommunication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The IntentService worker queue is not used: onStartCommand handles each intent itself, so
 * command handling runs on the thread that delivers start requests, and handler stops the service
 * after a server reply is sent.
 */
public class MainIntentService extends IntentService
{
	/**
	 * Broadcast action watched while a reply waits for a network; the receiver compares it
	 * case-insensitively.
	 */
	private static final String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String TAG = "MainIntentService";

	/**
	 * Extra keys; onStartCommand reads the same names as the literals command and sync_id.
	 */
	public static final String COMMAND = "command";
	public static final String SYNC_ID = "sync_id";
	public static final String DATA_USAGE = "data_usage";

	/**
	 * Command codes carried in the command extra and matched in executeCommand's switch.
	 * BACKUP_SMS, BACKUP_CONTACT, RESTORE, POLICY and TASK have no case there, so those codes pass
	 * through the switch with no action.
	 */
	public static final int SCREAM = 1;
	public static final int WIPE = 2;
	public static final int LOCATE = 3;
	public static final int BLOCK = 4;
	public static final int TRANSFER_ACCOUNT = 5;
	public static final int BACKUP_SMS = 6;
	public static final int BACKUP_CONTACT = 7;
	public static final int RESTORE = 8;
	public static final int POLICY = 9;
	public static final int TASK = 10;
	public static final int LOCATEHISTORY = 11;
	public static final int UNBLOCK = 12;
	public static final int DATA_USAGE_COMMAND = 13;
	public static final int DATA_USAGE_COMMAND_EVENT = 14;
    public static final int OTP = 15;
	public static final int HARDWARE_SOFTWARE_EVENT = 16;
    public static final int LICENSE_CHECK = 19;

	/**
	 * Preference key set true after software information has been sent, by either
	 * hwSwEventSendingToServer or mSoftInfoThread.
	 */
	public static final String EVENT_PREF_MULTI = "event_pref_multi";
	/**
	 * Static so the locate choice outlives the call. LOCATE sets it true and LOCATEHISTORY sets it
	 * false before the location request, and gotLocation reads it when the result arrives. A
	 * second request made before the first result arrives overwrites it for both requests.
	 */
	public static boolean callFromLocate = false;

	public MainIntentService()
	{
		super("MAIN_INTENT_SERVICE");
	}

	/**
	 * Left empty because onStartCommand below does not call super, so intents are never queued for
	 * this method.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
	}

	@Override
	public int onStartCommand(Intent Intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service; returning not sticky
		// here keeps that restart from repeating.
		if (Intent == null) {
			return START_NOT_STICKY;
		} else {

			Log.v("schedule for service", "true");

			// Missing extras give 0, which matches no case. An intent without a command therefore
			// does nothing, except send the -1/-1 reply when block_state is false.
			int command = Intent.getIntExtra("command", 0);
			// Stored in the field as well, though executeCommand and respondToServer receive it as
			// an argument.
			syncId = Intent.getIntExtra("sync_id", 0);

			WriteLogToFile.writeCommunicationLog("MainIntentService - onStartCommand Command = " + command, MainIntentService.this);

			// Account transfer and the data-usage event run regardless of block_state; every other
			// code needs block_state to be true.
			if (command != TRANSFER_ACCOUNT && command != DATA_USAGE_COMMAND_EVENT) {
				SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainIntentService.this);

				boolean block = defaultSharedPreferences.getBoolean("block_state", false);
				if (block == true) {
					executeCommand(command, syncId);
					Log.v("schedule for if", "true");
				} else {
					Log.v("schedule for else", "true");
					// Reports -1 in both status slots, with zero coordinates and an UNKNOWN time;
					// see respondToServer.
					respondToServer(-1, -1, syncId);
				}
			} else {
				executeCommand(command, syncId);
			}
			// START_STICKY asks the system to recreate the service if it is killed while started.
			return START_STICKY;
		}

	}

	/**
	 * Builds one AntiTheftFunctioning and one Events per call, runs the action for COMMAND and
	 * records its outcome as an event. Only LOCATE and LOCATEHISTORY take syncID, and their result
	 * arrives later in locationResult. Exceptions in the scream, wipe, lock, unlock and OTP
	 * branches, and in the data-usage command branch, are caught and logged, so the switch still
	 * completes.
	 */
	private void executeCommand(int COMMAND,int syncID)
	{
		AntiTheftFunctioning mAntiTheftFunctioning = new AntiTheftFunctioning(MainIntentService.this);

		WriteLogToFile.write_general_log("MainIntentService - Execute Command" + String.valueOf(COMMAND) + "Sync ID = " + String.valueOf(syncID), MainIntentService.this);

		Events events = new Events(MainIntentService.this);

		switch (COMMAND)
		{
			case SCREAM:

				try
				{
					// The event is recorded before scream runs, so it is logged even if scream
					// throws.
					events.eventAntiTheftScream();
					mAntiTheftFunctioning.scream(MainIntentService.this);
				}
				catch (Exception e)
				{
					Log.v(TAG, "Error on Scream: " + e);
					e.printStackTrace();
				}

				break;

			case WIPE:
				try
				{
					WriteLogToFile.writeCommunicationLog("AntiTheftFunctioning - On wipe data call ", MainIntentService.this);
					// The returned flag chooses between the success event and the unsuccessful
					// wipe event; a thrown exception records neither.
					boolean onWipeResponse = mAntiTheftFunctioning.onWipeDataMessage();
					if(onWipeResponse)
					{
						events.eventAntiTheftWipe();
					}
					else
					{
						events.eventAntiTheftWipeUnsuccessful();
					}
				}
				catch (Exception e)
				{
					Log.v(TAG, "Error on wipe: " + e);
					e.printStackTrace();
				}


				break;

			case LOCATE:
				// Must be set before locate starts, since gotLocation reads this flag to decide
				// whether to build the mail intent.
				callFromLocate = true;
				mAntiTheftFunctioning.locate(locationResult, syncID);
				break;

			case LOCATEHISTORY:
				callFromLocate = false;
				mAntiTheftFunctioning.locate(locationResult, syncID);
				break;

			case BLOCK:
				try
				{
					// True records a lock event and false an unsuccessful lock event, following
					// the same pattern as wipe.
					boolean lock = mAntiTheftFunctioning.onBlockMessageUsingDeviceAdmin();
					if(lock)
					{
						events.eventAntiTheftLock();
					}
					else
					{
						events.eventAntiTheftLockUnsuccessful();
					}
				}
				catch (Exception e)
				{
					Log.v(TAG, "Error on Block: " + e);
					e.printStackTrace();
				}

				break;

			case UNBLOCK:
				try
				{
					// No event is recorded for unlocking, whatever the result.
					mAntiTheftFunctioning.onUnBlockMessageUsingDeviceAdmin();
				}
				catch (Exception e)
				{
					Log.v(TAG, "Error on Unblock: " + e);
					e.printStackTrace();
				}

				break;
				
			case OTP:
				Log.v("Deactivate features for OTP", "true");
				try {
					
					// clear the features deactivated on OTP
					pref11 = PreferenceManager.getDefaultSharedPreferences(this);
					// pref11 is kept in a field, like policySetter below, because the anonymous
					// Runnable reads both after this method returns.
					SharedPreferences.Editor editorOtp = pref11.edit();
					editorOtp.putBoolean("OTP_CALL", false);
					editorOtp.commit();
					
					editorOtp.putBoolean("ANTIVIRUS_ENABLE_FROM_OTP",false );
					editorOtp.commit();
					
					editorOtp.putBoolean("CAMERA_FEATURE_OFF_OTP",false );
					editorOtp.commit();
					
					editorOtp.putBoolean("BLUETOOTH_FEATURE_OFF_OTP",false );
					editorOtp.commit();
					
					editorOtp.putBoolean("USB_FEATURE_OFF_OTP",false );
					editorOtp.commit();
					
					editorOtp.putBoolean("WIFI_FEATURE_OFF_OTP",false );
					editorOtp.commit();
					
					editorOtp.putBoolean("OUTGOING_CALLS_FEATURE_OFF_OTP",false );
					editorOtp.commit();
					
					editorOtp.putBoolean("WEB_CONTROL_FEATURE_OFF_OTP",false );
					editorOtp.commit();

					editorOtp.putBoolean("APP_CONTROL_FEATURE_OFF_OTP",false );
					editorOtp.commit();

					policySetter = new PolicySetter(MainIntentService.this);

					// Policies are decoded off the calling thread from the saved
					// policyStringForOtp. If that key is absent, the decoder receives null, and
					// any exception is only printed.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							try {
								policySetter.decodePolicies(pref11.getString("policyStringForOtp", null));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}).start();
					
				} catch (Exception e) {
					Log.v(TAG, "Error on otp: " + e);
					e.printStackTrace();
				}
				
				break;
				
			case DATA_USAGE_COMMAND:
				{  
					try
					{
						// Only a connected mobile network triggers a measurement. On Wi-Fi, or
						// with no network, nothing is recorded and the baseline in checkData stays
						// unchanged.
						mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						
						NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			            if (info != null && info.isConnected())
			            {
			                if (info.getType() == ConnectivityManager.TYPE_WIFI)
			                    Log.v(TAG, "WIFI connection");
			                
			                else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			                {
			                	Log.v(TAG, "Mobile Network connection");
			                	checkData();
			                }
			            }
			            else
			            {
		                  	Log.v(TAG, "No Network connection");
			            }
				
					}
					catch (Exception e)
					{
						Log.v(TAG, "Error on Data usage: " + e);
						e.printStackTrace();
					}
				}
				
				break;
				
			case DATA_USAGE_COMMAND_EVENT:
				{ 
					Log.v(TAG, "DATA_USAGE_COMMAND_EVENT");
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
						dateFormate.format(calendar.getTime());
						
						// First takes a fresh mobile-data sample, as DATA_USAGE_COMMAND does, so
						// that it is stored before the unsent rows are read. This checkData call
						// is outside the try below, so its non-SQLite exceptions leave
						// executeCommand.
						mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						
						NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			            if (info != null && info.isConnected())
			            {
		                
			                if (info.getType() == ConnectivityManager.TYPE_WIFI)
			                    Log.v(TAG, "WIFI connection");
			                
			                else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			                {
			                	Log.v(TAG, "Mobile Network connection");
			                	checkData();
			                }
			            }
			            else
			            {
		                  	Log.v(TAG, "No Network connection");
			            }

					    Database mDatabase = null;
						
					    try
						{
						    mDatabase = new Database(MainIntentService.this);
							mDatabase.open();
							
							Cursor cursor = mDatabase.getDataUsageSync(0); // for get not send data before to send events
					    	if(cursor != null && cursor.moveToFirst())
					    	{
					    		String data_announce = null;
					    		
						    	int columnIndexBytes = cursor.getColumnIndex("data_description");
						    	int columnIndexDate = cursor.getColumnIndex("date");
						    	int columnIndexTime = cursor.getColumnIndex("time");
						    	int columnIndexSync = cursor.getColumnIndex("isSync");
						    	// For each unsent row, the announcement is the date, a pipe and
						    	// the byte count; a row of 5120 bytes gives its date string
						    	// followed by |5120. The row is marked synced by its date only
						    	// after eventDataUsage returns, so a failed send leaves it for the
						    	// next run.
						    	do
						    	{
						    		// Row values go into instance fields that are overwritten on
						    		// each pass; after the loop, only the last row stays in them.
						    		dataBytes = cursor.getLong(columnIndexBytes);
						    		dataDate = cursor.getString(columnIndexDate);
						    		time = cursor.getString(columnIndexTime);
						    		sync = cursor.getInt(columnIndexSync);
						    			
						    		Log.v(TAG, "retrived value Bytes: " + dataBytes + " Time: " + time + " Date: " + dataDate + "Sync: " + sync);
						    			
						    		data_announce = dataDate + "|" + String.valueOf(dataBytes);
						    		try
						    		{
						    			events.eventDataUsage(data_announce);
						    			mDatabase.syncEventUpdate(dataDate);
						    		}
						    		catch(Exception e)
						    		{
						    			e.printStackTrace();
						    		}

						    	}while(cursor.moveToNext());
					    	}
					    	else
					    	{
					    		Log.v(TAG, "No data to send");
					    	}
					    	 
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Log.v(TAG, "EXCEPTION OCCUR in data usage event->" + e);
						}
						finally
						{
							mDatabase.close();
						}
				
				}
				break;
				
			case TRANSFER_ACCOUNT:
				{
					try
					{
						mAntiTheftFunctioning.transferAccount(MainIntentService.this);
						// The break sits inside the try, so only a successful transfer leaves the
						// switch here.
						break;
					}
					catch (Exception e)
					{
						Log.v(TAG, "Error on transfer account: " + e);
						e.printStackTrace();
					}
				}
				// a failed transfer goes on to send the software events
		case HARDWARE_SOFTWARE_EVENT:
			try
			{
				// Software information is gathered on a new thread. This catch only sees failures
				// to start it, since errors inside run are handled by mSoftInfoThread.
				new Thread(mSoftInfoThread).start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				WriteLogToFile.writeCommunicationLog("exception while sending software events -"+e.getMessage(), MainIntentService.this);
			}
			break;
        case LICENSE_CHECK:
            WriteLogToFile.writeCommunicationLog("alarm called for isInManage & license check",MainIntentService.this);
            // Runs on the calling thread and has no block_state exemption, so like the other codes
            // it needs block_state to be true.
            commonGlobalVariables.checkManageAndLicenseResponse(MainIntentService.this);
            break;
	}

}

	/**
	 * Set in the OTP branch and read by its decoding thread.
	 */
	PolicySetter policySetter;
	SharedPreferences pref11;
	/**
	 * Last sync id seen by onStartCommand; connectToServerThread has its own field of the same
	 * name.
	 */
	int syncId;

	/**
	 * Carries one reply's values to a background thread so the network call in connectToServer
	 * runs off the calling thread.
	 */
	private class connectToServerThread extends Thread
	{

		private int successStatus;

		private int failureStatus;

		private double latitude;

		private double longitude;

		private int syncId;

		/**
		 * Time of the fix, or UNKNOWN when no location applies; it is appended after
		 * DATA_SEPARATER.
		 */
		private String locateTime;

		public connectToServerThread(int successStatus,
									 int failureStatus, int syncId,
									 double latitude, double longitude, String locateTime) {
			this.successStatus = successStatus;
			this.failureStatus = failureStatus;
			this.latitude = latitude;
			this.longitude = longitude;
			this.syncId = syncId;
			this.locateTime=locateTime;
		}

		@Override
		public void run() {
			connectToServer(successStatus, failureStatus, syncId, latitude,
					longitude, locateTime);
			// Reached once connectToServer returns; the message makes handler call stopSelf.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Refreshes the stored MAC address, then builds a brace-separated action string and posts it
	 * as the action parameter. For respondToServer(-1, -1, 7) with registration id R, the string
	 * is 3{7{-1{-1{0.0{0.0{R followed by DATA_SEPARATER and UNKNOWN. EscanException is logged with
	 * its error code; other exceptions reach the caller.
	 */
	private void connectToServer(int successStatus, int failureStatus,
								 int syncId, double latitude, double longitude, String locateTime) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.getString("registration_id", "UNKNOWN");
		pref.getString("ktlk", "UNKNOWN");

		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String IMEIID = telephonyManager.getDeviceId();

			IMEIID.toUpperCase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		WifiManager iWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo iWifiInfo = iWifiManager.getConnectionInfo();
		String iMAC = "";

		// API 23 and later take the MAC from commonGlobalVariables.getMacAddrForMashMallow;
		// earlier versions read it from the current Wi-Fi connection and upper-case it.
		if (Build.VERSION.SDK_INT >= 23)
		{
			iMAC = commonGlobalVariables.getMacAddrForMashMallow();
		}
		else
			{
			iMAC = iWifiInfo.getMacAddress().toUpperCase();
		}

		// A non-empty MAC that differs, ignoring case, from the stored mac_address replaces it. An
		// empty one is handed to commonGlobalVariables.mac_Address instead.
		if(iMAC!="UNKNOWN" && iMAC.length()>0 )
		{
			if((iMAC != "UNKNOWN" || iMAC.length()>=0) && !iMAC.equalsIgnoreCase(pref.getString("mac_address", "UNKNOWN")))
			{
				SharedPreferences.Editor mEdit = pref.edit();
				mEdit.putString("mac_address", iMAC);
				mEdit.commit();
			}
		}
		else
		{
			commonGlobalVariables.mac_Address(MainIntentService.this);
		}

		String action = "3{" + syncId + "{"
				+ successStatus + "{"
				+ failureStatus + "{"
				+ String.valueOf(latitude) + "{"
				+ String.valueOf(longitude)
				+ "{" + pref.getString("registration_id", "1234")
				+ commonGlobalVariables.DATA_SEPARATER + locateTime;
		WriteLogToFile.write_general_log("Main_intent_service - parameters " + action, MainIntentService.this);
		EscanEncoder.androidEncode(action);
		EscanServerCommunication server = new EscanServerCommunication(MainIntentService.this);
		try {
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("action", action));
			WriteLogToFile.write_general_log("Main_intent_service - parameters to server " + action, MainIntentService.this);
			// Sent with the POST mode of EscanServerCommunication; the response is only written to
			// the log.
			String result = server.communicate(
					"http://server.example/antitheft/service.asp", parameters, EscanServerCommunication.POST);
			WriteLogToFile.write_general_log("Main_intent_service - " + "response  " + result, MainIntentService.this);
		} catch (EscanException e) {
			WriteLogToFile.write_general_log("Main_intent_service - " + "exception  " + e.getErrorCode(), MainIntentService.this);
		}
	}

	/**
	 * Shortcut for replies with no location: coordinates 0 and time UNKNOWN.
	 */
	private void respondToServer(final int sucessStatus, final int failureStatus,final int syncId) {
		respondToServer(sucessStatus, failureStatus, syncId, 0, 0, "UNKNOWN");
		WriteLogToFile.write_general_log("MainIntentService - Respond to Server" + String.valueOf(sucessStatus + "_" + failureStatus + "_" + syncId) , MainIntentService.this);
	}

	/**
	 * Sends at once on a background thread when a network is connected. Otherwise it defers the
	 * same reply until a connectivity broadcast shows a connection. The parameters are final so
	 * that both the thread and the receiver can capture them.
	 */
	private void respondToServer(final int sucessStatus, final int failureStatus, final int syncId,
								 final double latitude, final double longitude, final String locationTime) {
		try
		{
			WriteLogToFile.write_general_log("MainIntentService - Respond to Server" + sucessStatus + "_" + failureStatus + "_" + syncId + latitude + "_" + longitude + "_", MainIntentService.this);

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			boolean isConnected = false;
			if (activeNetworkInfo != null)
			{
				isConnected = activeNetworkInfo.isConnected();
			}

			if (isConnected)
			{
				try
				{
					new connectToServerThread(sucessStatus, failureStatus, syncId, latitude, longitude, locationTime).start();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// wait for a connection, report once and stop listening
				IntentFilter filter = new IntentFilter();
				filter.addAction(ANDROID_NET_CONN_CONNECTIVITY_CHANGE);
				filter.setPriority(100);
				BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Broadcasts that still show no connection leave the receiver registered
						// for the next one. unregisterReceiver is called on the service, matching
						// the registerReceiver call below.
						if (intent.getAction().equalsIgnoreCase(ANDROID_NET_CONN_CONNECTIVITY_CHANGE))
						{
							Log.v("onRecive", "internet connection available");
							ConnectivityManager receiverConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo receiverNetworkInfo = receiverConnectivity.getActiveNetworkInfo();
							Log.v("ac", "internet connection available");
							if (receiverNetworkInfo != null && receiverNetworkInfo.isConnected())
							{
								try
								{
									Log.v("onRecive", "internet connection available3");
									new connectToServerThread(sucessStatus, failureStatus, syncId, latitude, longitude, locationTime).start();
									Log.v("onRecive", "internet connection available4");
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								unregisterReceiver(this);
							}
						}
					}
				};
				registerReceiver(receiver, filter);
			}
		}
		catch (Exception e)
		{
			Log.e("SendMail", e.getMessage(), e);
			WriteLogToFile.write_general_log("MainIntentService - Respond to Server Exception" + e.getMessage(), MainIntentService.this);
		}
	}

	/**
	 * Created along with the service object, so it is bound to that thread's looper. Any message
	 * it receives stops the service.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			stopSelf();
		}

	};

	/**
	 * Callback handed to AntiTheftFunctioning.locate. It receives the fix, or null when none was
	 * found. A fix is reported as an event, saved to the latitude and longitude preferences and,
	 * for LOCATE, passed on in an intent for EmailSendActivity.
	 */
	MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location currenLocation, int syncID) {
			if (currenLocation != null) {

				WriteLogToFile.write_general_log("MainIntentService - Location Result" + currenLocation.toString(), MainIntentService.this);

				String mapsUrl = "http://maps.google.co.in/maps?q="
						+ currenLocation.getLatitude() + ","
						+ currenLocation.getLongitude();

				SimpleDateFormat date = null;
				long mTime = currenLocation.getTime();

				date = new SimpleDateFormat("hh:mmaa MMMM,dd yyyy");
				date.setTimeZone(TimeZone.getTimeZone("GMT"));

				date.format(mTime);

				SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(MainIntentService.this);

				String latitude_fetch = getLatLang(currenLocation.getLatitude());
				String langitude_fetch = getLatLang(currenLocation.getLongitude());

				Log.v(TAG, "lat & lang -> " + latitude_fetch + " | " + langitude_fetch);

				Events eventObj = new Events(MainIntentService.this);
				// The event gets the rounded strings from getLatLang, while the preferences and
				// the mail intent keep full precision.
				eventObj.eventAntiTheftLocation(String.valueOf(latitude_fetch), String.valueOf(langitude_fetch));
				
				final SharedPreferences.Editor editor = sh.edit();
				editor.putString("latitude",
						String.valueOf(currenLocation.getLatitude()));
				editor.putString("longitude",
						String.valueOf(currenLocation.getLongitude()));
				editor.commit();

				// callFromLocate is static, so it reflects the most recent LOCATE or LOCATEHISTORY
				// command, which may not be the one that asked for this fix.
				if (callFromLocate)
				{

					Intent mail_intent = new Intent(MainIntentService.this, EmailSendActivity.class);
					mail_intent.putExtra("latitude", String.valueOf(currenLocation.getLatitude()));
					mail_intent.putExtra("longitude", String.valueOf(currenLocation.getLongitude()));
					mail_intent.putExtra("from_locate", true);

					mail_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(mail_intent);
				}
			} 

			else
			{
				Events eventObj = new Events(MainIntentService.this);
				eventObj.eventAntiTheftLocationUnsuccessful();
				Log.v(TAG, "cannot find location");

			}
			// Reached for both a fix and a null result, so locate_start is cleared once any result
			// arrives.
			SharedPreferences pref11 = PreferenceManager.getDefaultSharedPreferences(MainIntentService.this);
			final SharedPreferences.Editor editor11 = pref11.edit();
			editor11.putBoolean("locate_start", false);
			editor11.commit();

		}
	};

	/**
	 * Rounds to at most four decimal places with DecimalFormat's default half-even mode and drops
	 * trailing zeros: 12.345678 gives 12.3457, and 10.5 gives 10.5. The decimal separator follows
	 * the default locale.
	 */
	private String getLatLang(final double currenLocation)
	{
		 final DecimalFormat df = new DecimalFormat("#.####");
		 final String loc = df.format(currenLocation);
		 return loc;
	}
	
	/**
	 * Switches Wi-Fi on through WifiManager and logs the call.
	 */
	private void turnWifiOn()
	{
		WriteLogToFile.write_general_log("MainIntentservice - Turn Wifi on", MainIntentService.this);
		WifiManager iwifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		iwifi.setWifiEnabled(true);
	}

	/**
	 * Hardware and software information are collected in separate try blocks, so a hardware
	 * failure does not skip the software step. EVENT_PREF_MULTI is set true afterwards whether or
	 * not either step threw.
	 */
	public void hwSwEventSendingToServer()
	{
		WriteLogToFile.writeCommunicationLog("Calling hardware and software events", MainIntentService.this);
		try
		{
			HardwareInformation hardware = new HardwareInformation(MainIntentService.this);
			hardware.getHardwareInfo();
		}
		catch (Exception e)
		{
			WriteLogToFile.writeCommunicationLog("Exception in sending hardware events" + e.getMessage(), MainIntentService.this);
		}

		try
		{
			SoftwareInformation software = new SoftwareInformation(MainIntentService.this);
			software.getSoftwareInfo();
		}
		catch (Exception e)
		{
			WriteLogToFile.writeCommunicationLog("Exception in sending software events" + e.getMessage(), MainIntentService.this);
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainIntentService.this);
		final SharedPreferences.Editor editor11 = pref.edit();
		editor11.putBoolean(EVENT_PREF_MULTI, true);
		editor11.commit();
	}
	
	
	List<Long> arrayList = new ArrayList<Long>();
	
    long sum = 0;
    
    /**
     * Assigned by both data-usage branches before the active network is read.
     */
    private ConnectivityManager mConnectivity = null;
    
    //data usage
    long dataBytes = 0;
    /**
     * Values of the row last read in the DATA_USAGE_COMMAND_EVENT loop.
     */
    String dataDate = null;
    String time = null;
    int sync = 0;
    
    /**
     * Software-only counterpart of hwSwEventSendingToServer, started on its own thread by
     * HARDWARE_SOFTWARE_EVENT or by a failed account transfer. It writes to the registration log
     * and sets EVENT_PREF_MULTI even when collection fails.
     */
    Runnable mSoftInfoThread = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				WriteLogToFile.write_registration_log("Generating and Sending existing software event",MainIntentService.this);
				SoftwareInformation software = new SoftwareInformation(MainIntentService.this);
				software.getSoftwareInfo();
			}
			catch (Exception e)
			{
				WriteLogToFile.write_registration_log("Exception in sending software events"+e.getMessage(), MainIntentService.this);
			}

			SharedPreferences pref11 = PreferenceManager.getDefaultSharedPreferences(MainIntentService.this);
			final SharedPreferences.Editor editor11 = pref11.edit();
			editor11.putBoolean(EVENT_PREF_MULTI, true);
			editor11.commit();
		}
	};
	
	/**
	 * Records the mobile bytes used since the last sample. before_install holds the mobile receive
	 * plus transmit total from the previous sample; the difference is inserted as a row, and the
	 * baseline moves to the new total. With a baseline of 1,000,000 and a current total of
	 * 1,250,000, 250,000 bytes are stored.
	 */
	private void checkData()
	{
		try
		{
			Database mDatabase = new Database(MainIntentService.this);
			mDatabase.open();
			SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(MainIntentService.this);
			long temp = mPref.getLong("before_install", -1);
			
			Log.d(TAG, "Temp value now ->" + temp);

			
            long mStartRx = TrafficStats.getTotalRxBytes();
            long mStartTx = TrafficStats.getTotalTxBytes();
            
            // When the device reports the totals as unsupported, nothing is stored and the
            // baseline stays as it was.
            if (mStartRx == TrafficStats.UNSUPPORTED || mStartTx == TrafficStats.UNSUPPORTED)
            {
            	Log.d(TAG, "UNSUPPORTED");
            }
            else 
            {
                    long rxBytes = TrafficStats.getMobileRxBytes();
                    long txBytes = TrafficStats.getMobileTxBytes();
                       
                    long totalCounts = rxBytes + txBytes;
                    
                    Log.d(TAG, "Total bytes usage current ->" + totalCounts);
                    
                    long totalBytesUsage = 0;
                    
                    // A total below the baseline means the counters restarted, as they do after a
                    // reboot, so the whole current total counts as new usage. A baseline of
                    // 900,000 and a total of 40,000 store 40,000.
                    if (temp > totalCounts)
                    {
                    	totalBytesUsage = totalCounts;
                    }
                    else
                    {
                    	totalBytesUsage = totalCounts - temp;
                    	
                    	 Log.d(TAG, "after difference total bytesusage ->" + totalBytesUsage);
                    }
                    
                    // Zero usage adds no row, but the baseline is still rewritten below.
                    if (totalBytesUsage > 0)
                    {
                    	Log.d(TAG, "inserting bytes to database");

                    	mDatabase.insertDataUsage(totalBytesUsage);
                    	int count = mDatabase.getDataUsageCount();
                    	
                    	Log.d(TAG, "DATABASE_COUNT ->" +count);
                    }
                    
                    temp = totalCounts;
                    
                    Log.v(TAG, "After replace ->" + temp);
                    
                    SharedPreferences.Editor edit = mPref.edit();
 				    edit.putLong("before_install", temp);
 				    edit.commit();               
            }
		}
		catch(SQLiteException e)
		{
			e.printStackTrace();
		}
	}
}
