package com.syviNia.common;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.syviNia.adp.work.R;

/**
 * The app's device administrator (policies in R.xml.device_admin_receiver). It lets the app lock the
 * screen with the secret code, wipe data and protect itself from being uninstalled.
 */
public class DeviceAdminEscanReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		WriteLogToFile.write_general_default_log("Device administrator enabled", context, 1);
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		WriteLogToFile.write_general_default_log("Device administrator disable requested", context, 1);
		return context.getString(R.string.deactivating_the_device_admin_will_stop_uninstall_protection_do_you_still_want_to_disable_it_);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		WriteLogToFile.write_general_default_log("Device administrator disabled", context, 1);
	}
}
