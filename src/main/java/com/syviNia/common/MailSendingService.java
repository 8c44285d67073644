package com.syviNia.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.syviNia.antiTheft.GmailSender;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends one mail from the intent extras. It sends right away if a network is connected, otherwise
 * (or when that send fails) on a later connectivity broadcast that finds one.
 */
public class MailSendingService extends Service {

	public static final String MESSAGE_BODY = "message_body";
	public static final String SUBJECT = "subject";
	public static final String MAILING_ADDRESS = "mailing_address";
	private static final String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	String subject, message, mailingAddress;
	Bundle bundle;
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Starts service
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		// Values go into fields; a waiting receiver keeps its own copy of them.
		bundle = intent.getExtras();
		subject = bundle.getString(SUBJECT);
		message = bundle.getString(MESSAGE_BODY);
		mailingAddress = bundle.getString(MAILING_ADDRESS);
		final String mailSubject = subject, mailMessage = message, mailAddress = mailingAddress;

		// Make sure Wi-Fi is on before checking for a connection
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}

		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = false;
			if (activeNetwork != null) {
				isConnected = activeNetwork.isConnected();
			}
			
			if (isConnected) {
				try {
					sendMail(subject, message, mailingAddress);
					if (receivers.isEmpty()) {
						stopSelf();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// not sent: the mail waits for a connectivity broadcast like an offline one
					isConnected = false;
				}
			}
			if (!isConnected) {
				// Connectivity broadcasts also arrive while disconnected. The receiver keeps
				// waiting until one finds an active, connected network.
				IntentFilter filter = new IntentFilter();
				filter.addAction(ANDROID_NET_CONN_CONNECTIVITY_CHANGE);
				filter.setPriority(100);

				BroadcastReceiver receive = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent.getAction().equalsIgnoreCase(
								ANDROID_NET_CONN_CONNECTIVITY_CHANGE)) {
							Log.v("onRecive", "internet connection available");
							ConnectivityManager cm = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetwork = cm
									.getActiveNetworkInfo();

							Log.v("ac", "internet connection available");
							if (activeNetwork != null
									&& activeNetwork.isConnected()) {
								try {
									Log.v("onRecive",
											"internet connection available3");
									sendMail(mailSubject, mailMessage, mailAddress);
									Log.v("onRecive",
											"internet connection available4");
									// Removed only after a send succeeds; a failed one waits for the
									// next connectivity broadcast.
									unregisterReceiver(this);
									receivers.remove(this);
									if (receivers.isEmpty()) {
										stopSelf();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				};

				registerReceiver(receive, filter);
				receivers.add(receive);
			}
		} catch (Exception e) {
			Log.e("SendMail", e.getMessage(), e);
		}
		// START_STICKY asks the system to recreate the service if it is killed while waiting.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		for (BroadcastReceiver r : receivers) {
			unregisterReceiver(r);
		}
		receivers.clear();
		super.onDestroy();
	}

	/**
	 * Send mail
	 * @param subject
	 * @param message
	 * @param mailingAddress
	 * @throws Exception
	 */
	public void sendMail(String subject, String message, String mailingAddress)
			throws Exception {
		try {
			// Subject, body and address are all written to the general log before sending.
			WriteLogToFile.write_general_log("Mailing subject - " + subject
					+ ", Message - " + message + ", Mailing Address - "
					+ mailingAddress, this);
			String userName = "mail-sender@mail.example";
			String password = "YOUR_MAIL_PASSWORD";
			String to = "mail-sender@mail.example";
			GmailSender sender2 = new GmailSender(userName, password);
			sender2.sendMail(subject, message, to, mailingAddress);
		} catch (Exception e) {
			// Printed here and passed on, so callers keep a mail that was not delivered.
			e.printStackTrace();
			throw e;
		}
	}

}
