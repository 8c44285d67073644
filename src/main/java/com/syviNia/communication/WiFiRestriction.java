package com.syviNia.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.util.List;

/**
 * Applies Wi-Fi policy from '{'-separated SSID lists kept in default shared preferences. It
 * removes configured networks missing from a list, and raises or clears the alarm and lock
 * depending on the current SSID.
 */
public class WiFiRestriction {

	WifiManager wifi;
	List<ScanResult> scanResultsList; 
	List<WifiConfiguration> configureNetworks;

	private static final String TAG = "WiFiRestriction";
	private static BroadcastReceiver supplicantReceiver;
	Context context;

	public static final String IS_WIFI_RESTRICTION_SSID = "is_wifi_restriction_ssid";
	
	public WiFiRestriction(Context context) {
		this.context = context;
	  
	}
	/**
	 * finds out whether device's wifi is switched on/off
	 * 
	 * @return boolean true if wifi is enabled, false otherwise
	 */
	public boolean showAlertIFNotWifi(WifiManager wm) {

		// Any state other than WIFI_STATE_ENABLED counts as off, including ENABLING and UNKNOWN.
		boolean isActive = true;

		if (wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			// wi-fi is not on
			isActive = false;
		}

		Log.i("showAlertIFNotWifi", "isActive: " + isActive);

		return isActive;
	}


	
	/**
	 * if e-Scan is already connected to a wifi n/w then removes that n/w from configured network
	 * then connects to the new SSID with passed security code
	 * @param SSID			name of the WiFi router
	 * @param password		password of the WiFi router
	 * @param SecurityCode	security code of the corresponding SSID
	 * @return true if connected to new SSID, false other wise
	 */
	public boolean connectTo(String SSID, String password, int SecurityCode) {
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean result;

		// if SSID is already present
		configureNetworks = wifi.getConfiguredNetworks();
		// Every configured network is removed, not only one with a matching SSID, so the network
		// added below becomes the only saved entry.
		for (WifiConfiguration wificonfig : configureNetworks) {
			int netid = wificonfig.networkId;
			String s = wificonfig.SSID;

			// A negative id ends the whole call with false before anything is added. Networks
			// already removed earlier in the loop stay removed.
			if (netid < 0) {
				return false;
			}

			/** removes the SSID to which device was connected already */

			wifi.removeNetwork(netid);

		}
		showAlertIFNotWifi(wifi);

		// Scanning for available WiFi networks
		scanResultsList = wifi.getScanResults();

		WifiConfiguration wc = new WifiConfiguration();

		// add SSID
		wc.SSID = "\"" + SSID + "\"";

		// add password
		wc.preSharedKey = "\"" + password + "\"";

		// Configuring a network for Android devices
		wc.status = WifiConfiguration.Status.ENABLED;
		// TKIP and CCMP are both allowed for group and pairwise ciphers, so routers using either
		// one match. The protocol is limited to RSN.
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		// SecurityCode is used as a bit index, so it must be one of the WifiConfiguration.KeyMgmt
		// constants.
		wc.allowedKeyManagement.set(SecurityCode);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		Log.i(TAG, "my programmatically configured: " + wc);

		int netId = wifi.addNetwork(wc);
		// true only means the enable request was accepted; the connection completes later. Passing
		// true also disables every other configured network.
		result = wifi.enableNetwork(netId, true);
		wifi.setWifiEnabled(true);

		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				SupplicantState supplicant_status = intent
						.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

				Log.i(TAG, "after tentatively connection: "
						+ supplicant_status);
			}
		};

		IntentFilter filter = new IntentFilter(
				WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// A new receiver replaces the previous one on each call, and it only logs supplicant state changes.
		if (supplicantReceiver != null) {
			context.getApplicationContext().unregisterReceiver(supplicantReceiver);
		}
		supplicantReceiver = receiver;
		context.getApplicationContext().registerReceiver(receiver, filter);

		return result;
	}
	
	
	public void connectToSSID(Context context, String serverSSID) {

		  SharedPreferences pref = PreferenceManager
		  .getDefaultSharedPreferences(context);
		  // Nothing is removed unless IS_WIFI_RESTRICTION_SSID is set.
		  if (pref.getBoolean(IS_WIFI_RESTRICTION_SSID, false)) {
		  WriteLogToFile.writeCommunicationLog("WifiRestriction is true",
		  context);
		  
		  // if SSID is already present
		  wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
		  // Each configured entry's quoted SSID is compared with quote + list entry + quote.
		  configureNetworks = wifi.getConfiguredNetworks(); for
		  (WifiConfiguration wificonfig : configureNetworks) { int netid =wificonfig.networkId; String networkSSID
		  = wificonfig.SSID + "|" + wificonfig.BSSID;
		  WriteLogToFile.writeCommunicationLog("WifiBroadcastnetwork " +
		  networkSSID + " " + serverSSID, context); /**if the configured n/w
		  is not in the server's SSID list then remove it from configured n/w */ if
		  (CheckInArray(wificonfig.SSID, serverSSID)) {
		  WriteLogToFile.writeCommunicationLog("WifiRestriction network block " +
		  networkSSID, context); wifi.removeNetwork(netid)
		  
		  ; }
		  
		  } }
		 
	}
	
	/* This function will check if alarm need to play */
	public void WifiLockOrScream(Context context, String serverSSID,String currentSSID) {

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);

				WriteLogToFile.writeCommunicationLog("WifiLockOrScream"+ serverSSID+ " "+currentSSID, context);
				Log.v("Wifibroadcast:- ", "WifiLockOrScream"+ serverSSID+ " "+currentSSID);

			
				// true means the current SSID is not in the allowed list, so the device is off the
				// permitted networks.
				if (CheckInArrayalarm(currentSSID, serverSSID)) {
					
				WriteLogToFile.writeCommunicationLog("WifiLockOrScream true", context);
					// For Scream

					if (pref.getBoolean("SET_ALARM_ON_WIFI", false)) {

						// is_wifi_scream_started marks that an alarm was raised.
						// is__wifi_scream_enabled false means it is not dismissed yet. The
						// double-underscore key must match WifiAlarm and Wifibroadcast exactly.
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("is_wifi_scream_started",
								true);
						editor.putBoolean("is__wifi_scream_enabled",
								false);
						editor.commit();

						commonGlobalVariables.WIFIAlarmNotification(context,"");
						commonGlobalVariables.WIFIAlarmNotification(context,
								"Device is Out Of Network");

						Intent intentScream = new Intent(context,
								WifiAlarm.class);
						intentScream.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentScream
								.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						context.startActivity(intentScream);	
						
						WriteLogToFile.writeCommunicationLog(
								"WifiRestriction Scream Started ", context);
						Log.v("Wifibroadcast:- ","WifiRestriction Scream Started");
					}
					/* Following is code for Lock */

					if (pref.getBoolean("SET_LOCK_ON_WIFI", false)) {

						// Lock and alarm are checked independently, so both may run.
						CheckLocalConnection checklocal = new CheckLocalConnection(
								context);
						checklocal.lockDevice();
						
						WriteLogToFile.writeCommunicationLog(
								"WifiRestriction Device Lock ", context);
						Log.v("Wifibroadcast:- ","WifiRestriction Device Lock ");
					}
				} else {

					// Back on an allowed network, this only acts if an alarm was raised earlier.
					// Notification id 5 is the same id WifiAlarm cancels.
					if (pref.getBoolean("is_wifi_scream_started",
							false)) {
						commonGlobalVariables.cancelNotification(context,
								5);

						// The flag is set before launch so the new WifiAlarm sees it in onCreate
						// and stops at once. It also keeps later broadcasts from launching another
						// stop screen. CLEAR_TASK replaces any alarm screen already open.
						if (!pref.getBoolean(
								"is__wifi_scream_enabled", false)) {

							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean(
									"is__wifi_scream_enabled", true);
							editor.commit();

							Intent intentScream = new Intent(context,
									WifiAlarm.class);

							intentScream.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							intentScream
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

							intentScream
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							intentScream
									.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

							context.startActivity(intentScream);

							WriteLogToFile.writeCommunicationLog(
									"WifiRestriction Scream stoped ", context);
							Log.v("Wifibroadcast:- ","WifiRestriction Scream stoped "	);
						}
					}

				// The unlock runs on every allowed-network call while lock is enabled, whether or
				// not a lock was applied.
				if (pref.getBoolean("SET_LOCK_ON_WIFI" , false )) {

					CheckLocalConnection checklocal = new CheckLocalConnection(
							context);
					checklocal.unlockScreen();
					
					WriteLogToFile.writeCommunicationLog(
							"WifiRestriction Device Unlock ", context);
					Log.v("Wifibroadcast:- ","WifiRestriction Device Unlock ");

				}
				
				}
	
	}
	
	
	
	//return false if networkSSID is one of the '{'-separated SSIDs in serverSSID, true otherwise
		public boolean CheckInArray(String networkSSID, String serverSSID) {
			
			// Example: serverSSID "home{office" with networkSSID "\"office\"" gives false. split
			// drops trailing empty entries, so "home{" behaves like "home".
			boolean result = true;
				
			String ss[] = new String[serverSSID.split("\\{").length];
			String SSID[] = serverSSID.split("\\{");
			for (int i = 0; i < SSID.length; i++) {
				
				String SSIDQUET = "\"" + SSID[i] + "\"";
				WriteLogToFile.writeCommunicationLog("WifiBroadcastnetwork " +networkSSID + " " + SSIDQUET, context);
				
				if (SSIDQUET.equals(networkSSID)) {
					result = false;
					break;
				}
			}
			return result;
		}


		
		public boolean CheckInArrayalarm(String networkSSID, String serverSSID){
			
			 boolean result = true;
			 String loginToken = networkSSID;
				// Surrounding quotes, as WifiInfo.getSSID returns them, are stripped because list
				// entries are compared here without quotes.
				if (loginToken.substring(0, 1).equals("\"")
						&& loginToken.substring(loginToken.length() - 1, loginToken.length()).equals("\"")) 
				 { loginToken = loginToken.substring(1, loginToken.length() - 1);
				 }
			 
			 	WriteLogToFile.writeCommunicationLog(
					"In CheckInArrayalarm" +loginToken+ " " +serverSSID,
					context);
				
				String ss[] = new String[serverSSID.split("\\{").length];
				String SSID[] = serverSSID.split("\\{");
				
				WriteLogToFile.writeCommunicationLog(
						"CheckInArrayalarm" +loginToken+ " "+ serverSSID,
						context);

				for (int i = 0; i < SSID.length; i++) {

					// The match is exact and case-sensitive. For example, "\"home\"" against
					// "home{office" returns false.
					if (SSID[i].equals(loginToken)) {
						WriteLogToFile.writeCommunicationLog(
								"CheckInArrayalarm true",
								context);	
						result = false;
						break;
						}
				}
				return result ;
		}
		
	

}
