/*
 * Sends a text as a multipart SMS and reports the send result to a Handler. sendSMSToServer throws
 * EscanException -15 without telephony and -13 when the SIM is not ready. Otherwise it splits the
 * message, attaches an ACTION_SENT broadcast to each part and registers a receiver for that
 * action.
 */
package com.syviNia.license;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class EscanSMSCommunication {

    private static final String ACTION_SENT = "action_sent";

    private Context context;

    private boolean flag;

    public EscanSMSCommunication(Context cont) {
        context = cont;
    }

    public void sendSMSToServer(final String receiver, String message,
                                final Handler handler) throws EscanException {
        SmsManager sms = SmsManager.getDefault();
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY)) {
            throw new EscanException(-15);

        }

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            throw new EscanException(-13);
        }

        // ---sends an SMS message to another device---
        final ArrayList<String> msgList = sms.divideMessage(message);
        int count = msgList.size();
        final ArrayList<PendingIntent> listpiSent = new ArrayList<PendingIntent>();

        // sendMultipartTextMessage takes one sent intent per part, so the list matches the part
        // count.
        for (int i = 0; i < count; i++) {
            listpiSent.add(PendingIntent.getBroadcast(context, 0, new Intent(
                    ACTION_SENT), 0));
        }

        sms.sendMultipartTextMessage(receiver, null, msgList, listpiSent, null);
        flag = true;
        // Passes each received broadcast's result code to the handler and unregisters on its first
        // broadcast, so later parts' reports are not delivered.
        context.registerReceiver(new BroadcastReceiver() {
            private boolean registered = true;

            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                handler.sendEmptyMessage(getResultCode());
                if (registered) {
                    registered = false;
                    flag = false;
                    receiverContext.unregisterReceiver(this);
                }
            }
        }, new IntentFilter(ACTION_SENT));
    }
   
}
