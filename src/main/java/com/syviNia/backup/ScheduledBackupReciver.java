/*
 * Starts scheduled backups when a broadcast arrives, running SMS backup, contact backup or both,
 * depending on string extras equal to "1".
 */
package com.syviNia.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syviNia.antiTheftCloud.CommonUtilities;

public class ScheduledBackupReciver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			String string_id = bundle.getString("job_name");
			// Both flags are parsed before either backup runs, so Sms "1" with a non-numeric
			// Contact starts neither. A missing extra reaches parseInt as null, which also throws
			// NumberFormatException and is caught below.
			int sms_int_id = Integer.parseInt(bundle.getString("Sms"));
			int contact_int_id= Integer.parseInt(bundle.getString("Contact"));
			Log.v("ScheduledBackupReciver ", string_id+" "+sms_int_id+" "+contact_int_id);
			if(sms_int_id == 1 ){
				CommonUtilities.callBackupSMS(context);
			}
			if(contact_int_id ==1 ) {
				CommonUtilities.callBackupContacts(context);
			}
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

}
