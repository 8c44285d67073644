package com.syviNia.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Moves backup files between the device and the management server, where they live under
 * /mdm_backup/user_mobile_number/contact|sms/file name. Both calls block: run them off the main
 * thread. Results: 0 success, 1 the server refused (status other than 2xx), 2 network or file
 * error, 3 no file to upload.
 */
public class UploadToServer {

	private static final int SUCCESS = 0;
	private static final int SERVER_ERROR = 1;
	private static final int IO_ERROR = 2;
	private static final int FILE_NOT_FOUND = 3;

	private static final int TIMEOUT = 20000;

	private Context context;

	public UploadToServer(Context context) {
		this.context = context;
	}

	/**
	 * Downloads url and saves it as name in commonGlobalVariables.getDirectoryPath.
	 */
	public int downloadFile(String name, String url) {
		File target = new File(commonGlobalVariables.getDirectoryPath(context), name);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("User-Agent", CommonFunctionForCommunication.getUserAgent(context));
			int statusCode = connection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				WriteLogToFile.writeCommunicationLog("UploadToServer - download of " + url + " refused: " + statusCode, context);
				return SERVER_ERROR;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			WriteLogToFile.writeCommunicationLog("UploadToServer - downloaded " + url + " to " + target, context);
			return SUCCESS;
		} catch (Exception e) {
			target.delete();
			WriteLogToFile.writeCommunicationLog("UploadToServer - download of " + url + " failed: " + e.getMessage(), context);
			return IO_ERROR;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Uploads a backup file with HTTP PUT to
	 * http://server_name:server_port/mdm_backup/user_mobile_number/type/file name.
	 * 
	 * @param type
	 *            "contact" or "sms"
	 */
	public int uploadFile(String filePath, String type) {
		File file = new File(filePath);
		if (!file.isFile()) {
			WriteLogToFile.writeCommunicationLog("UploadToServer - no file to upload " + filePath, context);
			return FILE_NOT_FOUND;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String serverName = pref.getString("server_name", "null");
		int serverPort = pref.getInt("server_port", 12345);
		String mobileNumber = pref.getString("user_mobile_number", "null");
		HttpURLConnection connection = null;
		try {
			String url = "http://" + serverName + ":" + serverPort + "/mdm_backup/" + pathSegment(mobileNumber) + "/"
					+ pathSegment(type) + "/" + pathSegment(file.getName());
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode((int) file.length());
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("User-Agent", CommonFunctionForCommunication.getUserAgent(context));
			InputStream in = new FileInputStream(file);
			OutputStream out = connection.getOutputStream();
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			int statusCode = connection.getResponseCode();
			WriteLogToFile.writeCommunicationLog("UploadToServer - upload to " + url + " answered " + statusCode, context);
			return (statusCode >= 200 && statusCode < 300) ? SUCCESS : SERVER_ERROR;
		} catch (Exception e) {
			WriteLogToFile.writeCommunicationLog("UploadToServer - upload of " + filePath + " failed: " + e.getMessage(), context);
			return IO_ERROR;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String pathSegment(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}
}
