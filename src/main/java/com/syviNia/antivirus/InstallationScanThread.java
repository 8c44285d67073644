package com.syviNia.antivirus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.syviNia.common.WriteLogToFile;

/**
 * Scans the APK of a newly installed application for ScanService. Posts exactly one message
 * whose obj is a Bundle: {infected:threat, path:apkPath} for a threat, {error:message,
 * path:apkPath} when the engine failed, or {path:apkPath} when nothing was found.
 */
public class InstallationScanThread extends Thread
{
	private Handler handler;
	private Context context;
	private String apkPath;

	private BDAVSDK avSDK = null;
	private Object lock = new Object();

	public InstallationScanThread(Handler handler, PackageManager packageManager, Context context, String apkPath)
	{
		this.handler = handler;
		this.context = context;
		this.apkPath = apkPath;
	}

	/**
	 * Loads the definitions database. The lock is shared with the other scan threads of the
	 * service, so only one of them uses the engine at a time.
	 */
	public void init(String databasePath, String tempPath, Object lock) throws BDAVException
	{
		if (lock != null)
		{
			this.lock = lock;
		}
		BDAVSDK sdk = new BDAVSDK();
		sdk.init(databasePath, tempPath);
		avSDK = sdk;
	}

	@Override
	public void run()
	{
		String threat = null;
		String error = null;
		if (avSDK != null && apkPath != null)
		{
			synchronized (lock)
			{
				try
				{
					threat = avSDK.scanFile(apkPath);
				}
				catch (BDAVException e)
				{
					error = e.getMessage();
					WriteLogToFile.write_general_log("InstallationScanThread - " + e.getMessage(), context);
				}
				avSDK.destroy();
			}
		}

		Bundle bundle = new Bundle();
		if (threat != null)
		{
			bundle.putString("infected", threat);
		}
		if (error != null)
		{
			bundle.putString("error", error);
		}
		bundle.putString("path", apkPath);
		Message msg = Message.obtain();
		msg.obj = bundle;
		handler.sendMessage(msg);
	}
}
