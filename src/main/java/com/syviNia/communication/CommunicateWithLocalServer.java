package com.syviNia.communication;

import android.content.Context;

import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends one queued event (a key_event row of the event table) to the local management server:
 * GET http://server:port/mdm/event?param=URL-encoded event, with the device's User-Agent. A 200
 * answer means the server took it: the event is then recorded in the sent-events table and removed
 * from the queue. An event the sent-events table already holds is removed without sending it
 * again. The cloud upload is CommunicateWithLocalServerCloud.
 */
public class CommunicateWithLocalServer {

	public static final String EVENT_LINK = "/mdm/event";
	private static final int TIMEOUT = 10000;
	private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "CommunicateWithLocalServer");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Context context;
	private String serverName;
	private int serverPort;
	private String event;
	private int retryCount;

	/**
	 * @param retryCount how many more tries after a failed one (0 = one try)
	 */
	public CommunicateWithLocalServer(Context context, String serverName, int serverPort, String event,
			int retryCount) {
		this.context = context;
		this.serverName = serverName;
		this.serverPort = serverPort;
		this.event = event;
		this.retryCount = retryCount;
	}

	/**
	 * Queues the send on a single background thread, so events go out one at a time in the order
	 * given, and returns at once (the caller may be the main thread). On success the event leaves
	 * the queue.
	 */
	public void communicate() {
		SENDER.execute(new Runnable() {
			@Override
			public void run() {
				sendAndDelete();
			}
		});
	}

	private void sendAndDelete() {
		Database database = new Database(context);
		try {
			database.open();
			if (database.checkEventServer(event)) {
				WriteLogToFile.writeCommunicationLog("CommunicateWithLocalServer - already sent " + event, context);
				database.deleteEvent(event);
				return;
			}
			for (int attempt = 0; attempt <= retryCount; attempt++) {
				if (send()) {
					database.insertEventTableServer(event);
					database.deleteEvent(event);
					return;
				}
			}
		} catch (Exception e) {
			WriteLogToFile.writeCommunicationLog("CommunicateWithLocalServer - exception " + e.getMessage(), context);
		} finally {
			database.close();
		}
	}

	private boolean send() {
		HttpURLConnection connection = null;
		try {
			URL url = new URL("http://" + serverName + ":" + serverPort + EVENT_LINK + "?param="
					+ URLEncoder.encode(event, "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("User-Agent", CommonFunctionForCommunication.getUserAgent(context));
			int statusCode = connection.getResponseCode();
			WriteLogToFile.writeCommunicationLog("CommunicateWithLocalServer - " + statusCode + " for " + event, context);
			return statusCode == 200;
		} catch (Exception e) {
			WriteLogToFile.writeCommunicationLog("CommunicateWithLocalServer - not sent " + e.getMessage(), context);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
