package com.syviNia.antiTheftCloud;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.syviNia.common.WriteLogToFile;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the push-message server that keeps the devices' registration ids. Its base address is
 * the system property security.gcm.server; CommonUtilities.SERVER_URL only when that is not set.
 */
public final class ServerUtilities {

	public static final String SERVER_PROPERTY = "security.gcm.server";

	private static final int TIMEOUT = 10000;

	private ServerUtilities() {
	}

	/**
	 * Removes the registration id from the push-message server (POST regId=... to
	 * &lt;server&gt;/unregister) and records that the device is no longer registered there.
	 */
	public static void unregister(final Context context, final String regId) {
		String serverUrl = System.getProperty(SERVER_PROPERTY, CommonUtilities.SERVER_URL) + "/unregister";
		WriteLogToFile.write_general_log("ServerUtilities - unregistering device", context);
		HttpURLConnection connection = null;
		try {
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(serverUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			WriteLogToFile.write_general_log("ServerUtilities - unregister answered " + status, context);
			if (status == HttpURLConnection.HTTP_OK) {
				GCMRegistrar.setRegisteredOnServer(context, false);
			}
		} catch (Exception e) {
			WriteLogToFile.write_general_log("ServerUtilities - unregister failed " + e.getMessage(), context);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
