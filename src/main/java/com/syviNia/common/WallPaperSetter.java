package com.syviNia.common;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.IBinder;

import com.syviNia.adp.work.R;

/**
 * Sets the product wallpaper (R.drawable.escan_wallpaper_android) and stops. StartUpReceiver starts
 * it at boot for the product variant that brands the home screen.
 */
public class WallPaperSetter extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			WallpaperManager.getInstance(this).setResource(R.drawable.escan_wallpaper_android);
			WriteLogToFile.write_general_log("WallPaperSetter - wallpaper set", this);
		} catch (Exception e) {
			WriteLogToFile.write_general_default_log("WallPaperSetter - wallpaper not set " + e, this, 1);
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
