package com.syviNia.communication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.syviNia.additional.TestTool;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * The diagnostics of the Test Tool screen. Every check writes its result to the test tool log.
 */
public class TestConnectionDef implements TestConnection {

	private static final int TIMEOUT = 5000;

	private Context context;

	public TestConnectionDef(Context context) {
		this.context = context;
	}

	private void log(String str) {
		WriteLogToFile.write_test_tool_log(str, context, 1);
	}

	/** True when the management server (server_name:server_port) accepts a connection. */
	@Override
	public boolean checkServerConnection() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String serverName = pref.getString("server_name", "1111");
		int serverPort = pref.getInt("server_port", 1111);
		boolean reachable = false;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(serverName, serverPort), TIMEOUT);
			reachable = true;
		} catch (Exception e) {
			log("Server connection failed " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		log("Server " + serverName + ":" + serverPort + " reachable = " + reachable);
		return reachable;
	}

	/** True when the device has a connected network. */
	@Override
	public boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean connected = activeNetwork != null && activeNetwork.isConnected();
		log("Network connected = " + connected);
		return connected;
	}

	@Override
	public String wifiSSID() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String ssid = wifiManager.getConnectionInfo().getSSID();
		log("WiFi SSID = " + ssid);
		return ssid;
	}

	/** Signal strength of the current Wi-Fi network in percent (0 when Wi-Fi is off). */
	@Override
	public String wifiStrenth() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int percent = 0;
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			percent = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 101);
		}
		log("WiFi strength = " + percent + "%");
		return String.valueOf(percent);
	}

	@Override
	public String networkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		String type = "No Network";
		if (activeNetwork != null) {
			type = activeNetwork.getTypeName();
			if (activeNetwork.getSubtypeName() != null && activeNetwork.getSubtypeName().length() > 0) {
				type = type + " " + activeNetwork.getSubtypeName();
			}
		}
		log("Network type = " + type);
		return type;
	}

	/** True when a mail application can take the debug logs (the Test Tool's mail button). */
	@Override
	public boolean sendLogByEmail() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("*/*");
		boolean canSend = sendIntent.resolveActivity(context.getPackageManager()) != null;
		log("Mail application for logs available = " + canSend);
		return canSend;
	}

	/** Writes the events still queued for the server to the event cache log. */
	@Override
	public boolean printCachedEvents() {
		boolean found = false;
		Database database = new Database(context);
		try {
			database.open();
			Cursor cursor = database.queueAll();
			log("Cached events = " + cursor.getCount());
			while (cursor.moveToNext()) {
				WriteLogToFile.writeEventLogCache(cursor.getString(cursor.getColumnIndex(Database.KEY_EVENT)), context);
				found = true;
			}
			cursor.close();
		} catch (Exception e) {
			log("Cached events not readable " + e.getMessage());
		} finally {
			database.close();
		}
		return found;
	}

	@Override
	public String ipAdrress() {
		String ip = HardwareInformation.getIPAddress(true);
		log("Device IP = " + ip);
		return ip;
	}

	/** True when the device holds a push registration id. */
	@Override
	public boolean GCMID() {
		String regId = GCMRegistrar.getRegistrationId(context);
		log("GCM registration id = " + regId);
		return regId.length() > 0;
	}

	@Override
	public String GroupName() {
		String groupName = PreferenceManager.getDefaultSharedPreferences(context).getString("group_name", "UNKNOWN");
		log("Group name = " + groupName);
		return groupName;
	}

	/** True when the management server answers /isinmanage with OK. */
	@Override
	public boolean isInManage() {
		String answer = null;
		try {
			answer = new GeneralFunctions(context).execute(GeneralFunctions.INSTALLATION_CHECK_LINK).get(20000,
					TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			log("isinmanage failed " + e.getMessage());
		}
		boolean inManage = answer != null
				&& CommonFunctionForCommunication.saperateIsinmanageResponse(answer)[0].trim().equalsIgnoreCase("OK");
		log("isinmanage answer = " + answer + ", in manage = " + inManage);
		return inManage;
	}

	@Override
	public String googleAccountDetails() {
		String account = TestTool.getGmail(context);
		log("Google account = " + account);
		return account;
	}
}
