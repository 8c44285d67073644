/*
 * When parental control is on, this restarts ParentalService after the device boots or after this
 * app's own package is replaced. Before doing that, it decodes the stored "itfs" value. If that
 * value is a timestamp later than the current time, it calls
 * commonGlobalVariables.BlockApplication and returns without starting anything.
 */
package com.syviNia.parental;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.EscanEncoder;

public class ParentalBroadcastReceiver extends BroadcastReceiver 
{
	/**
	 * Passes isRunning as true and the stored parental_mode, which defaults to 0, to the service.
	 */
	private void checkNStartParentalService(Context context) 
	{
		WriteLogToFile.write_general_log("ParentalBroadcastReceiver- checknstart",context);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);							
		boolean status = pref.getBoolean("parentalLockState", false);
		int mode = pref.getInt("parental_mode", 0);

		// Check if Parental Control status is ON
		if(status == true) {
			Intent intent = new Intent(context,ParentalService.class);
			intent.putExtra("isRunning", true);
			intent.putExtra("parental_mode",mode);
			context.startService(intent);
		}
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		  SharedPreferences mPreferences= PreferenceManager.getDefaultSharedPreferences(context);
		  String inbuf=mPreferences.getString("itfs",null);
		  // The decoded text is either "UNKNOWN", which skips the time check, or a millisecond
		  // count parsed with Long.valueOf. Any text that is not numeric would throw
		  // NumberFormatException.
		  String decodedString=EscanEncoder.androidDecode(inbuf).trim();
		  inbuf=null;		  
		  if(decodedString.equals("UNKNOWN")){
			  decodedString =null;			  
		  }else{
			  Long initializationTime=Long.valueOf(decodedString);
			  decodedString =null;
			  // A current time earlier than the stored one blocks the app. For example, a stored
			  // value of 2000 with a current time of 1500 takes this branch.
			  if(System.currentTimeMillis()<initializationTime){
				  initializationTime=null;
				  commonGlobalVariables.BlockApplication(context);			  
				  return;				  
			  }else {
				  initializationTime=null;
			  }
		  }
			
		WriteLogToFile.write_general_log("ParentalBroadcastReceiver- recv",context);
		// Check if Any Reciver is Called DURING BOOT OR UPDATE
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) { // Device Boot
			checkNStartParentalService(context);
		}else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) { // Package Replaced
			// The UID extra defaults to 404, so the service is restarted only when the replaced
			// package's UID matches this app's UID.
			if(intent.getIntExtra("android.intent.extra.UID", 404) == context.getApplicationInfo().uid) {
				checkNStartParentalService(context);
			}
		}else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { // Package Added
		}
		
	}
}
