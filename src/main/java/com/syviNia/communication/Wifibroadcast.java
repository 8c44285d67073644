/*
 * Reacts to Wi-Fi connectivity broadcasts, but only while the "is_wifi_restricted" preference is
 * true. The IsSecondTimeCallBroadcast preference works as a latch so that each connect or
 * disconnect is handled once. CONNECTED is handled only while the latch is false and sets it true.
 * DISCONNECTED is handled only while it is true and sets it false. CONNECTING resets it to false.
 * On connect, WiFiRestriction checks the current SSID against an allowed list to start or clear
 * the alarm and lock, and removes configured networks that are not allowed. On disconnect, the
 * alarm and/or lock are started.
 */
package com.syviNia.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

public class Wifibroadcast extends BroadcastReceiver  {
	
	public static final String  IsSecondTimeCallBroadcast 		=  "IsSecondTimeCallBroadcast";
	@Override
	public void onReceive(Context context, Intent intent) {
		 
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	
			final String action = intent.getAction();
			
			final ConnectivityManager conMgr = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi states other than CONNECTED, DISCONNECTED and CONNECTING match no branch below and
		// are ignored.
		NetworkInfo.State wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		
		if (pref.getBoolean("is_wifi_restricted" ,false)){
					/* Regarding Wify -- we have 3 scenarios */

					Log.v("state", wifi.toString());
					if (wifi == NetworkInfo.State.CONNECTED){

						/*
						 * Current WifiSLL is connected.
						 * We need to check is it restricted one or not
						 */
						
						Log.v("Wifibroadcast:- ","CONNECTED");
					
						// Skips repeated CONNECTED broadcasts until a DISCONNECTED or CONNECTING
						// broadcast has cleared the latch.
						if(!pref.getBoolean(IsSecondTimeCallBroadcast,false)){
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean(IsSecondTimeCallBroadcast, true);
							editor.commit();
							
							Log.v("Wifibroadcast:- ","in CONNECTED");	
							WifiManager systemService = (WifiManager) context
						 .getSystemService(context.WIFI_SERVICE);
								
							WifiManager wifiManager = (WifiManager) 
									 context.getSystemService(Context.WIFI_SERVICE);
							
							
							// Quotes around the SSID from getSSID() are removed by
							// CheckInArrayalarm before it compares. For example, "Office" with
							// list Office{Lab is found, so the alarm is stopped and the screen
							// unlocked. "Home" is not found, so the alarm and lock start.
							WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				
							/*
							 * We have the SSID. Now need to check whether scream is enabled
							 * once it is enabled, need to check whether Scream or lock stuff still continues or
							 * it needs to be cleared.
							 */
						
						 	String WifiName = connectionInfo.getSSID();
							 
							 String serverSSID = pref.getString(
	  							"wifi_lock_scream_ssid", "");
								
								  WiFiRestriction wifiRest = new WiFiRestriction(context);
								  /* This function will do stuff related to Scream and alarm */
								  wifiRest.WifiLockOrScream(context,serverSSID, WifiName);
								
	
								/*
								 * It is to remove configured networks that are not allowed, only if user has requested
								 * so.
								 */
							  
								  String RestictedSSID = pref.getString("wifi_restriction_ssid", "");
							      
							  WiFiRestriction wifiRestrictionForSsid = new WiFiRestriction(context);
							  
							 // connectToSSID acts only when its own preference flag is set; it
							 // removes each configured network whose SSID is not in the
							 // '{'-separated list.
							 wifiRestrictionForSsid.connectToSSID(context,RestictedSSID);
						}
						
						
					}
					else  if (wifi == NetworkInfo. State.DISCONNECTED){
						
						Log.v("Wifibroadcast:- ","DISCONNECTED");
						
					// The default of true means the first disconnect is handled even before any
					// connect has set the latch.
					if(pref.getBoolean(IsSecondTimeCallBroadcast,true)){
							
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean(IsSecondTimeCallBroadcast, false);
							editor.commit();
							
							Log.v("Wifibroadcast:- ","in DISCONNECTED");
							/*
							 * Wifi is disconnected.
							 * Start the scream and/or lock if the user has opted for them.
							 * */
							if(pref.getBoolean("SET_ALARM_ON_WIFI",false)){
							
							// The alarm activity is launched only while "IS_SCREEN_ON" is true or
							// unset.
							if(pref.getBoolean("IS_SCREEN_ON",true)){
								
								// Setting "is_wifi_scream_started" lets WifiLockOrScream stop the
								// alarm on a later allowed connect. Clearing
								// "is__wifi_scream_enabled" keeps WifiAlarm.onCreate from stopping
								// the sound at once.
								SharedPreferences.Editor editor1 = pref.edit();
								editor1.putBoolean("is_wifi_scream_started", true);
								editor1.commit();
								
								editor1.putBoolean("is__wifi_scream_enabled", false);
								editor1.commit();
								
								
								commonGlobalVariables.WIFIAlarmNotification(
										context,"Device is Out Of Network");
								
								Intent intentScream = new Intent(context,WifiAlarm.class);
								intentScream.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intentScream.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								context.startActivity(intentScream);
									
								WriteLogToFile.writeCommunicationLog("WifiBroadcast Scream started ",context);	
							}
						}
							// The lock does not depend on the alarm setting or on IS_SCREEN_ON.
							if (pref.getBoolean("SET_LOCK_ON_WIFI",false)){
								
								CheckLocalConnection checklocal = new CheckLocalConnection(
										context);
								
								checklocal.lockDevice();
								
								WriteLogToFile.writeCommunicationLog("WifiBroadcast Device lock ",context);	
								
							}
								
						}
							

					}
						
					else if (wifi == NetworkInfo. State.CONNECTING){
					
							 Log.v("Wifibroadcast:- ","CONNECTING");
							 
							 // Clearing the latch here lets the CONNECTED broadcast that follows
							 // be handled.
							 if(pref.getBoolean(IsSecondTimeCallBroadcast,true)){
							
								Log.v("Wifibroadcast:- ","in CONNECTING");
					
								SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean(IsSecondTimeCallBroadcast, false);
							editor.commit();
							 }
					}
		
	  }
}
}
