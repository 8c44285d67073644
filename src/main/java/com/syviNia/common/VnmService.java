/*
 * Runs one update request through RegistrationThread: at once when a network is connected,
 * otherwise on the first connectivity broadcast that finds one. callForUpdate sets the vnm_update
 * preference and starts the thread with newHandler. A message on that handler clears the flag and
 * stops the service. The waiting receiver is kept in a field so that onDestroy can unregister it.
 */
package com.syviNia.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.license.RegistrationThread;

public class VnmService extends Service {

	private static final String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	SharedPreferences pref;

	private BroadcastReceiver receiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void executeOnInternet() {

		// At most one receiver waits at a time, so repeated start commands while offline register
		// no more.
		if (receiver != null) {
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(ANDROID_NET_CONN_CONNECTIVITY_CHANGE);
		filter.setPriority(100);

		BroadcastReceiver receive = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equalsIgnoreCase(
						ANDROID_NET_CONN_CONNECTIVITY_CHANGE)) {
					WriteLogToFile.write_general_log("GetNext Call - execute on Internet", VnmService.this);
					ConnectivityManager cm = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

					Log.v("ac", "internet connection available");
					// A broadcast without a connection leaves the receiver registered for the next
					// one.
					if (activeNetwork != null && activeNetwork.isConnected()) {

						try {
							
							callForUpdate();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The receiver is dropped even when callForUpdate threw, so each waiting
						// period gives at most one attempt.
						unregisterReceiver(this);
						receiver = null;
						stopSelf();
					}
				}
			}
		};

		registerReceiver(receive, filter);
		receiver = receive;

	}

	
	 /* Sets the update flag and starts the registration thread
	 */
	 
	private void callForUpdate(){
		// pref is assigned before the thread starts, so newHandler can use it when the result
		// arrives.
		pref = PreferenceManager.getDefaultSharedPreferences(VnmService.this);
		SharedPreferences.Editor editorEventLog = pref.edit();
		editorEventLog.putBoolean("vnm_update", true);
		editorEventLog.commit();
		RegistrationThread regThread = new RegistrationThread(VnmService.this, newHandler, 1,2);
		regThread.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = false;
		if (activeNetwork != null) {
			isConnected = activeNetwork.isConnected();
		}
		if (isConnected) {
			try {
				callForUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			executeOnInternet();
		}
		
		
		// START_STICKY asks the system to recreate the service after it is killed; this method
		// never reads the intent, so a null one does no harm here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Created with the service object, so it runs on the main looper; any message, whatever its
	 * what value, clears vnm_update and stops the service.
	 */
	Handler newHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			int what = msg.what;
				SharedPreferences.Editor editorEventLog = pref.edit();
				editorEventLog.putBoolean("vnm_update", false);
				editorEventLog.commit();				
				stopSelf();			
		}
	};
}
