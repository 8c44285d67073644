package com.syviNia.communication;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.syviNia.common.Database;
import com.syviNia.common.commonGlobalVariables;

// This Service is for Communicating Event Logs to Local Server and Cloud.
public class EventTriggerService extends Service {

    // This is the Main Function which takes care of the entire process.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final EventTriggerService eventService = this;
        if(commonGlobalVariables.isCloud(eventService)) {
            try {
                CommunicateWithLocalServerCloud communicateWithServer = new CommunicateWithLocalServerCloud(eventService);
                communicateWithServer.execute();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(eventService);
            String serverName = pref.getString("server_name", "1111");
            int serverPort = pref.getInt("server_port", 1111);
            readFromEventTable(serverName, serverPort);
        }
        return Service.START_NOT_STICKY;
    }

    // Read from Table here and split into a for each.
    public void readFromEventTable(String ServerName, int ServerPort) {
        Database objDatabase = new Database(this);
        objDatabase.open();
        if(objDatabase.isEntryinEventTable()) {
            // Read all events from queue table and send it to event server
            Cursor eventTableCursor = objDatabase.queueAll();
            boolean nextEventRecord = eventTableCursor.moveToFirst();
            while(nextEventRecord) {
                eventTableCursor.getString(eventTableCursor.getColumnIndex("_id"));
                String eventMessage = eventTableCursor.getString(eventTableCursor.getColumnIndex("key_event"));
                CommunicateWithLocalServer objCommunicate = new CommunicateWithLocalServer(this, ServerName, ServerPort, eventMessage, 0);
                objCommunicate.communicate();
                nextEventRecord = eventTableCursor.moveToNext();
            }
            eventTableCursor.close();

        }
        objDatabase.close();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        //Do not Bind anything
        return null;
    }


}
