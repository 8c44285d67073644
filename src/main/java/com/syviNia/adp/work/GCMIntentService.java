/*
 * Handles Google Cloud Messaging callbacks. Registration stores the id under "registration_id" and
 * broadcasts it to this app, and an error stores "UNKNOWN" under the same key and broadcasts the
 * error id. Unregistration tells the server only when GCMRegistrar says the device is registered
 * there. An incoming message carries an "fstatus" extra and a "syncid" extra; fstatus is parsed to
 * an int and both are handed to CommonUtilities to start the matching work. Each callback also
 * writes to the app's log files.
 */
package com.syviNia.adp.work;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.antiTheftCloud.CommonUtilities;
import com.syviNia.antiTheftCloud.ServerUtilities;
import com.syviNia.common.WriteLogToFile;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService  
{

    /**
     * Tag used for every Log.i call in this service.
     */
    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";

    /**
     * Constructor
     */
    public GCMIntentService() 
    {
        // Passes this string to the GCMBaseIntentService constructor as the sender ID.
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Called when the device has been registered; stores and broadcasts the registration id.
     * @param context
     * @param registrationId
     */
    @Override
    protected void onRegistered(Context context, String registrationId) 
    {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        WriteLogToFile.write_general_log("Device registered with regId = " + registrationId,context);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = preference.edit();
        // onError overwrites this key with "UNKNOWN", so readers can tell a failed registration
        // from a real id.
        prefEditor.putString("registration_id", registrationId );
        prefEditor.commit();
        
               
        Intent intent = new Intent("com.google.android.gcm.demo.app.DISPLAY_MESSAGE");
        // setPackage limits the broadcast to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", registrationId);
        context.sendBroadcast(intent);
        
    }

    /**
     * Called when the device has been unregistered.
     * @param context
     * @param registrationId
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) 
    {
        Log.i(TAG, "Device unregistered");
        WriteLogToFile.write_general_log("GCM Service - Device Unreg Function", context);
        // Skips the server call when no server registration is recorded and only logs the
        // callback.
        if (GCMRegistrar.isRegisteredOnServer(context)) 
        {
            ServerUtilities.unregister(context, registrationId);
        } 
        else 
        {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    /**
     * Function is to get message.
     * @param context
     * @param intent
     */
    @Override
    protected void onMessage(Context context, Intent intent) 
    {
        Log.i(TAG, "Received message");
        WriteLogToFile.writeCommunicationLog("GCM Service - Recieved Message ", context);
        // This text comes from resources, not from the intent, and is only logged.
        String message = getString(R.string.gcm_message);
        String myStatus = (String)intent.getStringExtra("fstatus");
        String strSyncId = (String)intent.getStringExtra("syncid");
        WriteLogToFile.writeCommunicationLog("GCM message--->"+message, context);
        WriteLogToFile.writeCommunicationLog("GCM myStatus--->"+myStatus, context);
        WriteLogToFile.writeCommunicationLog("GCM strSyncId--->"+strSyncId, context);
        int myFStatus = 0;
        // A missing or non-numeric fstatus (null or "abc") throws, and the method returns before
        // anything is dispatched.
        try{
        	myFStatus = Integer.parseInt(myStatus);
        }
		catch (Exception e) {			
			return;
		}
        WriteLogToFile.write_general_log("GCMIntentServiceFeature-Status_from_server="+myFStatus, context);
		// For example, fstatus "3" and syncid "17" call the dispatcher with 3 and "17"; syncid is
		// null when the extra is absent.
		CommonUtilities.callMainIntentServiceUsingFeatureStatus(context, myFStatus, strSyncId);		
		WriteLogToFile.write_general_log("GCM Service - onMessage Recieved Message ", context);
    }

    /**
     * Function used onDeletedMessages .
     * @param context
     * @param total
     */
    @Override
    protected void onDeletedMessages(Context context, int total) 
    {
        Log.i(TAG, "Received deleted messages notification");
        WriteLogToFile.write_general_log("GCM Service - Deleted Message"+String.valueOf(total), context);
        getString(R.string.gcm_deleted, total);
    }

    /**
     * Function used Received error
     * @param context
     * @param errorId
     */
    @Override
    public void onError(Context context, String errorId) 
    {
        Log.i(TAG, "Received error: " + errorId);
        WriteLogToFile.write_general_log("GCM Service - Error Message"+errorId, context);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = preference.edit();
        // Replaces any earlier id so later reads do not reuse a stale registration.
        prefEditor.putString("registration_id","UNKNOWN");
        prefEditor.commit();
                
        Intent intent = new Intent("com.google.android.gcm.demo.app.DISPLAY_MESSAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", errorId);
        context.sendBroadcast(intent);
    }

    /**
     * Function used Received recoverable error
     * @param context
     * @param errorId
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) 
    {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Leaves the retry decision to the base class.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Function used issue a notification .
     * @param context
     * @param message
     */
    private static void generateNotification(Context context, String message) 
    {
    	WriteLogToFile.write_general_log("GCM Notification Created",context);
        // Builds the notification from the app logo, the message and the current time.
        int icon = R.drawable.escan_logo;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        context.getString(R.string.app_name);
        
        Intent notificationIntent = new Intent(context, EScanAntivirusMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // With the fixed id 0, each new notification replaces the previous one.
        notificationManager.notify(0, notification);
    }

}
