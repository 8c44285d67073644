/*
 * Keeps a boolean in the default shared preferences in step with whether the screen is on. Each
 * start command registers a ScreenStateReceiver for screen-off and screen-on broadcasts if none is
 * registered yet. Each matching broadcast stores the new state under IS_SCREEN_ON and appends a
 * line to the communication log.
 */
package com.syviNia.communication;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.common.WriteLogToFile;

public class MonitorDeviceLock extends Service{
	
	/**
	 * Created and registered at most once per service instance, because onStartCommand only builds
	 * it while this field is null, so repeated start commands do not register a second receiver.
	 */
	private BroadcastReceiver receiver;
	@Override
	  public IBinder onBind(Intent intent) 
	  {
	    return null;
	  }
	public int onStartCommand(Intent intent, int flags, int startId) {
		
        if (receiver == null){

            receiver = new ScreenStateReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(receiver, filter);
        }
        // START_STICKY asks the system to recreate the service after it is killed, so the receiver
        // is registered again on the next start command.
        return Service.START_STICKY;
    }
	
	 public class ScreenStateReceiver extends BroadcastReceiver {
	        public static final String IS_SCREEN_ON = "IS_SCREEN_ON";
	        SharedPreferences prefs;

	        @Override
	        public void onReceive(Context context, Intent intent) {

	            prefs = PreferenceManager.getDefaultSharedPreferences(context);

	            Log.v("ScreenOnOffBroadCast", "called");
	            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
	            {
	                SharedPreferences.Editor editor = prefs.edit();
	                editor.putBoolean(IS_SCREEN_ON, false);
	                // commit writes synchronously, so the flag is saved before the log line is
	                // written.
	                editor.commit();
	                WriteLogToFile.writeCommunicationLog("ScreenOnOffBroadCast off ", context);
	            }
	            else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON))
	            {
	                SharedPreferences.Editor editor = prefs.edit();
	                editor.putBoolean(IS_SCREEN_ON, true);
	                editor.commit();
	                WriteLogToFile.writeCommunicationLog("ScreenOnOffBroadCast On ", context);
	            }
	            else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT))
	            {
	                SharedPreferences.Editor editor = prefs.edit();
	                editor.putBoolean(IS_SCREEN_ON, true);
	                editor.commit();
	                WriteLogToFile.writeCommunicationLog("ScreenOnOffBroadCast On1 ", context);
	            }
	        }
	    }
}
