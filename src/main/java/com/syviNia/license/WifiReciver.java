/*
 * Starts UpdateService with type 1 once Wi-Fi reports CONNECTED, then disables its own manifest
 * component so later broadcasts no longer reach it. The action of the incoming Intent is not
 * checked.
 */
package com.syviNia.license;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syviNia.antivirus.UpdateService;

public class WifiReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getAction();
		  ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(
	                Context.CONNECTIVITY_SERVICE);
	        // Any other state, including CONNECTING, does nothing and leaves the receiver enabled.
	        NetworkInfo.State wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

	        if(wifi == NetworkInfo.State.CONNECTED)
	        {
	        	  Intent tempIntent = new Intent(context,UpdateService.class);
	        	  tempIntent.putExtra("type", 1);
	        	  context.startService(tempIntent);
        	final PackageManager pm = context.getPackageManager();
	        	ComponentName wifireciver = new ComponentName(context, WifiReciver.class);
        		// DONT_KILL_APP stops the package manager from killing the app's process for this
        		// change.
        		pm.setComponentEnabledSetting(wifireciver,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
	        }
	}

}
