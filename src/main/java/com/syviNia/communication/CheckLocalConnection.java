package com.syviNia.communication;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.syviNia.antiTheftCloud.AntiTheftFunctioning;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.common.WriteLogToFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks whether the local management server answers. The result is the server's answer to
 * /isinmanage (first body line, or the reason phrase when the status is not 200), or null when the
 * server cannot be reached. When it cannot be reached and the Wi-Fi lock policy (SET_LOCK_ON_WIFI)
 * is on, the device is out of the managed network and is locked.
 */
public class CheckLocalConnection extends AsyncTask<String, Void, String> {

	private static final int TIMEOUT = 10000;

	private Context context;

	public CheckLocalConnection(Context context) {
		this.context = context;
	}

	/** server_name:server_port of the management server, as GeneralFunctions gives it. */
	public static String getServerNamePortName(Context context) {
		return GeneralFunctions.getServerNamePortName(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String answer = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL("http://" + getServerNamePortName(context) + GeneralFunctions.INSTALLATION_CHECK_LINK);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("User-Agent", CommonFunctionForCommunication.getUserAgent(context));
			int statusCode = connection.getResponseCode();
			if (statusCode == 200) {
				InputStream in = connection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				answer = br.readLine();
				br.close();
			}
			if (answer == null) {
				answer = connection.getResponseMessage();
			}
			if (answer == null) {
				answer = String.valueOf(statusCode);
			}
			WriteLogToFile.writeCommunicationLog("CheckLocalConnection - server answered " + answer, context);
		} catch (IOException e) {
			WriteLogToFile.writeCommunicationLog("CheckLocalConnection - server not reachable " + e.getMessage(), context);
		} catch (Exception e) {
			WriteLogToFile.writeCommunicationLog("CheckLocalConnection - exception " + e.getMessage(), context);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		if (answer == null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			if (pref.getBoolean("SET_LOCK_ON_WIFI", false)) {
				WriteLogToFile.writeCommunicationLog("CheckLocalConnection - out of managed network, locking", context);
				lockDevice();
			}
		}
		return answer;
	}

	/** Locks the screen with the secret code through the device administrator. */
	public void lockDevice() {
		try {
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName admin = new ComponentName(context, DeviceAdminEscanReceiver.class);
			if (dpm.isAdminActive(admin)) {
				new AntiTheftFunctioning(context).onBlockMessageUsingDeviceAdmin();
				dpm.lockNow();
				WriteLogToFile.writeCommunicationLog("CheckLocalConnection - device locked", context);
			} else {
				WriteLogToFile.writeCommunicationLog("CheckLocalConnection - no device admin, lock skipped", context);
			}
		} catch (Exception e) {
			WriteLogToFile.writeCommunicationLog("CheckLocalConnection - lock failed " + e.getMessage(), context);
		}
	}

	/** Clears the screen lock set by lockDevice. */
	public void unlockScreen() {
		try {
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName admin = new ComponentName(context, DeviceAdminEscanReceiver.class);
			if (dpm.isAdminActive(admin)) {
				new AntiTheftFunctioning(context).onUnBlockMessageUsingDeviceAdmin();
				WriteLogToFile.writeCommunicationLog("CheckLocalConnection - device unlocked", context);
			} else {
				WriteLogToFile.writeCommunicationLog("CheckLocalConnection - no device admin, unlock skipped", context);
			}
		} catch (Exception e) {
			WriteLogToFile.writeCommunicationLog("CheckLocalConnection - unlock failed " + e.getMessage(), context);
		}
	}
}
