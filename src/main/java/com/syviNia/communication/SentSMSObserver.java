package com.syviNia.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Watches the SMS provider and records the id and date of the newest sent message in default
 * shared preferences, so later change notifications can tell a new send from a repeat of one
 * already seen.
 */
public class SentSMSObserver extends ContentObserver {
	private static final String TAG = "SMSTRACKER";
    public static final Uri STATUS_URI = Uri.parse("content://sms");
    private Context mContext = null;
    private static final String LAST_SMS_SEND = "last_sms_send";
  	private static final String LAST_SMS_SEND_DATE = "last_sms_send_date";
    
    public SentSMSObserver(Handler handler,Context ctx) {
        super(handler);
        mContext = ctx;
    }
    
    /**
     * Returning true makes this observer also receive changes that it triggered itself.
     */
    @Override
	public boolean deliverSelfNotifications() {
        return true;
    }

    /**
     * Called when the SMS content changes.
     * A single sent message may trigger this more than once (e.g. multi part SMS),
     * so only a message with a new id and a later date than the last recorded one is stored.
     */
    @Override
	public void onChange(boolean selfChange) {
    	try{
	        super.onChange(selfChange);
	        // No sort order is passed, and only the first row returned is examined, so which
	        // message is checked depends on the provider's default order.
	        Cursor sms_sent_cursor = mContext.getContentResolver().query(STATUS_URI, null, null, null, null);
	        Events logEvents = new Events(mContext);
	        if (sms_sent_cursor != null) {
	            if (sms_sent_cursor.moveToFirst()) {
	                String protocol = sms_sent_cursor.getString(sms_sent_cursor.getColumnIndex("protocol"));
	                
	                String _id = sms_sent_cursor.getString(sms_sent_cursor.getColumnIndex("_id"));
	                
	                /*
	                 * if protocol is null, then it corresponds to a SENT sms.
	                 */
	                if (protocol == null) {
	                    int type = sms_sent_cursor.getInt(sms_sent_cursor.getColumnIndex("type"));
	                    /* type
	                     * MESSAGE_TYPE_ALL    = 0;
	                     * MESSAGE_TYPE_INBOX  = 1;
	                     * MESSAGE_TYPE_SENT   = 2;
	                     * MESSAGE_TYPE_DRAFT  = 3;
	                     * MESSAGE_TYPE_OUTBOX = 4;
	                     * MESSAGE_TYPE_FAILED = 5; // for failed outgoing messages
	                     * MESSAGE_TYPE_QUEUED = 6; // for messages to send later
	                     */	               
	                    if (type == 2) {//SENT
	                    	
	                    	//Read the preferences
	                    	SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(mContext);
	                    	
	                    	String address = sms_sent_cursor.getString(sms_sent_cursor.getColumnIndex("address"));
	                        String body = sms_sent_cursor.getString(sms_sent_cursor.getColumnIndex("body"));

	                        String smstime =
	                        		Long.toString(sms_sent_cursor.getLong(sms_sent_cursor.getColumnIndex("date")));

	                        // The date goes to text and back, so javatimestamp equals the stored
	                        // column value.
	                        long javatimestamp = Long.parseLong(smstime);
	                        /*
	                A2. Check if the message id is same as the previous one. If yes, then it means that this sms is a part of
	                multi part sms whose previous part was already handled.
	                A3. Check if the sent date is before the one sent previously
	                A4. If A2 and A3 are false, then update the reference to the previous message (id and sent date)
	                 */
	                                                
                if(!_id.matches(pref.getString(LAST_SMS_SEND,"")) && javatimestamp>pref.getLong(LAST_SMS_SEND_DATE,0)){
                    // The record is replaced only when the id differs and the date is strictly
                    // later, so an equal timestamp keeps the old entry. Both values go in one
                    // commit, which writes synchronously on the handler's thread.
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString(LAST_SMS_SEND, _id);
                    edit.putLong(LAST_SMS_SEND_DATE, javatimestamp);
                    edit.commit();
                }

	                        
	                    }
	                }
	               
	            }
	           
	        }
    } //try ends...
    catch (Exception ex) {
           // Any failure, such as a missing column, is only logged at verbose level, so it never
           // leaves onChange.
           Log.v(TAG, "Error on onChange : " + ex.toString());
    }
    }
}
