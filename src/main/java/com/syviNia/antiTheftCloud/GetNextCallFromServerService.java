/*
 * Asks a remote server for the next pending command once the network is available. onStartCommand
 * runs communicateWithServer on a new thread when a connection is active; otherwise it registers a
 * connectivity receiver that starts that thread on the first connected broadcast, then unregisters
 * itself and stops the service. The request identifies the device by registration id, license key
 * and IMEI, or the MAC address when there is no IMEI. The "{"-separated reply is passed to
 * CommonUtilities and also sets the next poll interval and alarm.
 */
package com.syviNia.antiTheftCloud;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.EscanException;
import com.syviNia.license.EscanServerCommunication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNextCallFromServerService extends Service {
    
	private static final String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Forwards a sync id and a status, the status sent as the "command" extra, to
	 * MainIntentService.
	 */
	public void callMainIntentService(int syncId,int status)
	{
		Intent i = new Intent(GetNextCallFromServerService.this, MainIntentService.class);
		i.putExtra("sync_id", syncId);
		i.putExtra("command", status);
		startService(i);
	}
	
	protected void communicateWithServer() throws EscanException
	{
		SharedPreferences myPrefs;
		myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		myPrefs.getString("registration_id","UNKNOWN");
	
		String lic_key = myPrefs.getString("ktlk", "UNKNOWN");
		String IMEIID = "UNKNOWN";
		String macAddress ="UNKNOWN";
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		IMEIID = telManager.getDeviceId();
		
		WifiManager mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mainWifi.getConnectionInfo();		
		// On API 23 and later, WifiInfo.getMacAddress no longer returns the real hardware address,
		// so a helper supplies it instead.
		if(Build.VERSION.SDK_INT >= 23){
			macAddress = commonGlobalVariables.getMacAddrForMashMallow();
		}else{
			macAddress = wifiInfo.getMacAddress();
		}
		// if mac address is null or empty use device mac address.    
		if (!(macAddress != null && macAddress != "UNKNOWN" && macAddress.length() > 0)) {
			macAddress = commonGlobalVariables.mac_Address(this);
		} else{
			if ((macAddress != "UNKNOWN") || (macAddress.length() >= 0)) {
				String mobMac = myPrefs.getString("mac_address", "UNKNOWN");
				if (!macAddress.equalsIgnoreCase(mobMac)) {
					SharedPreferences.Editor edit = myPrefs.edit();
					edit.putString("mac_address", macAddress);
					edit.commit();
				}
			}
		}
		
		// Without an IMEI, the upper-cased MAC serves as the device identifier. Both forms are
		// upper-cased so the server sees one spelling.
		if(IMEIID == null)
		{
			macAddress = macAddress.toUpperCase();
			IMEIID = macAddress;
		}
		else
		{
			IMEIID = IMEIID.toUpperCase();
		}
		String registrationId = myPrefs.getString("registration_id", "UNKNOWN");
		// For registration id "R", key "K" and device id "ABC", the action value is
		// "2{R{K{ABC{0{0{0", then DATA_SEPARATER and the app's version string.
		String parameters = "2{"+registrationId+"{"+lic_key+"{"+IMEIID+"{0{0{0"+commonGlobalVariables.DATA_SEPARATER+getString(R.string.version_number);
		
		List<NameValuePair> nvPair = new ArrayList<NameValuePair>();
		nvPair.add(new BasicNameValuePair("action", parameters));
		
		EscanServerCommunication con = null;
		
		try
		{
			// If the communication object cannot be built, the error is logged and this poll is
			// abandoned without setting a new alarm.
			con = new EscanServerCommunication(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			WriteLogToFile.write_general_log("GetNextCallFromServer - Exception " + e.getMessage(), GetNextCallFromServerService.this);
			return;
		}
		// the license key is masked before the parameters are written to the log file
		String loggedParameters = parameters;
		if (lic_key != null && lic_key.length() > 0) {
			loggedParameters = loggedParameters.replace(lic_key, "****");
		}
		WriteLogToFile.write_general_log("GetNextCallFromServer - parameters  "+loggedParameters, GetNextCallFromServerService.this);
		// Sent as a POST carrying the single "action" pair.
		String response = con.communicate("http://db.service.example/mwscnew/chkatservices1.asp",nvPair,EscanServerCommunication.POST);
		WriteLogToFile.write_general_log("GetNextCallFromServer - response  "+response, GetNextCallFromServerService.this);
		
		
		if(response != null)
		{
			// Empty replies, and replies with no "{" separator, change nothing, including the
			// alarm.
			if(response.trim().length()== 0)
				return ;
			response = response.trim();
			if(response.contains("{"))
			{
				String tmp[] = null;
				try
				{
					// String.split drops trailing empty fields, and each field below is read only
					// when at least one more field follows it. "17{3{60{x" gives syncID "17",
					// status 3 and 60 minutes, while "17{3" gives syncID "17" and status 0.
					tmp = response.split("\\{");
				}
				catch(Exception e)
				{
					return;
				}
				int status = 0;
				int nextSyncTime = 0; // set to default as zero
				String syncID = "";
				if(tmp.length > 1)
				{
					 syncID = tmp[0];
				}
				if(tmp.length > 2)
				{
					try {
						  status = Integer.parseInt(tmp[1]);
						} catch (Exception e) {

						}
				}
				// Dispatch happens even when the status stayed 0 or the sync id is empty.
				CommonUtilities.callMainIntentServiceUsingFeatureStatus(this,status,syncID);
				
				if(tmp.length > 3)
				{
					try {
						// retrieving time in minutes
						  nextSyncTime = Integer.parseInt(tmp[2]); 
						  // The interval, in minutes, is stored in "next_request_to_server" before
						  // the alarm is rescheduled from it.
						  SharedPreferences.Editor ed = myPrefs.edit();
						  ed.putInt("next_request_to_server", nextSyncTime);
						  ed.commit();
						  commonGlobalVariables.setAlarm(this);
						} catch (Exception e) {

						}
				}
				// for the first case, nextSyncTime will be zero
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);	
				// The final interval is written and the alarm reset in every parsed case, so a
				// reply with fewer than four fields stores 0.
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("next_request_to_server", nextSyncTime);
				editor.commit();
				commonGlobalVariables.setAlarm(this);
			}
		}
	}

	
	/**
	 * Runs the network call off the main thread. An EscanException is logged with its error code,
	 * and any other exception with its message.
	 */
	Runnable communcateWithServerInThread = new Runnable() {
		 public void run() {
	        try {
	        	communicateWithServer();
	        } 
	        catch(EscanException e)
	        {
	            e.printStackTrace();
	            WriteLogToFile.write_general_log("GetNextCallFromServer - escanException " + e.getErrorCode(), GetNextCallFromServerService.this);
	        }
	        catch(Exception e) {
	        	WriteLogToFile.write_general_log("GetNextCallFromServer - Exception " + e.getMessage(), GetNextCallFromServerService.this);
	        }
	        
	    }
	  };
	
	/**
	 * Non-null only while a connectivity receiver is registered; executeOnInternet and onDestroy
	 * both rely on this.
	 */
	private BroadcastReceiver receive = null;

	private void executeOnInternet()
	{
		// Prevents a second receiver from being registered while one is already waiting.
		if (receive != null)
			return;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ANDROID_NET_CONN_CONNECTIVITY_CHANGE);
		filter.setPriority(100);
		
		 receive = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equalsIgnoreCase(ANDROID_NET_CONN_CONNECTIVITY_CHANGE)) {
						WriteLogToFile.write_general_log("GetNext Call - execute on Internet", GetNextCallFromServerService.this);
						ConnectivityManager conn = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo activeNetworkInfo1 = conn.getActiveNetworkInfo();
						Log.v("ac", "internet connection available");
						// A connectivity broadcast is acted on only when the active network is
						// actually connected. The receiver then unregisters and stops the service;
						// the started thread keeps running on its own.
						if(activeNetworkInfo1 != null && activeNetworkInfo1.isConnected())
						{
							try
			        		{
			        			new Thread(communcateWithServerInThread).start();
			        		}
			        		catch(Exception e)
			        		{
			        			e.printStackTrace();
			        		}
							unregisterReceiver(this);
							receive = null;
							stopSelf();            	
			            }
					}
				}
			 };
			 
		 registerReceiver(receive, filter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		boolean isConnected = false;
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo current = mgr.getActiveNetworkInfo();
        if(current != null) {
            isConnected = current.isConnected();
        }
        if(isConnected)
        {
        	try
    		{
    			new Thread(communcateWithServerInThread).start();
    			// stopSelf(startId) stops the service only if no newer start request has arrived
    			// since this one.
    			stopSelf(startId);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
		}
		else
		{
			executeOnInternet();
		}
		// START_STICKY asks the system to recreate the service if it is killed, so a pending wait
		// for connectivity can resume.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregisters a receiver still waiting for connectivity, so it is not left behind when the
		// service is destroyed.
		if (receive != null) {
			unregisterReceiver(receive);
			receive = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
