package com.syviNia.communication;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.syviNia.common.WriteLogToFile;

/**
 * Keeps Wi-Fi and Bluetooth in line with the policy. PolicySetter stores is_wifi_restricted and
 * is_bluetooth_restricted (true = allowed, the default when absent); a radio switched on while its
 * policy says false is switched off again. commonGlobalVariables enables and disables this
 * receiver with the other protection receivers; the state events come from SdcardGPSStatusBroadcast.
 */
public class WiFiBluetoothListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if (state == WifiManager.WIFI_STATE_ENABLED && !pref.getBoolean(PolicySetter.IS_WIFI_RESTRICTED, true)) {
					WifiManager wifiManager = (WifiManager) context.getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					wifiManager.setWifiEnabled(false);
					WriteLogToFile.writeCommunicationLog("WiFiBluetoothListener - WiFi not allowed by policy, switched off",
							context);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (state == BluetoothAdapter.STATE_ON && adapter != null
						&& !pref.getBoolean(PolicySetter.IS_BLUETOOTH_RESTRICTED, true)) {
					adapter.disable();
					WriteLogToFile.writeCommunicationLog(
							"WiFiBluetoothListener - Bluetooth not allowed by policy, switched off", context);
				}
			}
		} catch (Exception e) {
			WriteLogToFile.writeCommunicationLog("WiFiBluetoothListener - " + e.getMessage(), context);
		}
	}
}
