package com.syviNia.antivirus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.syviNia.common.WriteLogToFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one scan for ScanService. Scan types: 0 full (installed apps and external storage),
 * 2 memory (installed apps), 3 the file or folder in scanPath, 5 scheduled (as full).
 * Every message carries a Bundle in obj: {status:"start"}, then {percentage, count, path} while
 * scanning, {infected, message:filePath} for a threat (the thread then waits for Resume), and
 * last {status:"end", count, finished, scanType}.
 */
public class AVScanThread extends Thread
{
	private static final int PROGRESS_INTERVAL = 300;

	private Handler handler;
	private PackageManager packageManager;
	private Context context;
	private int scanType;
	private String scanPath;

	private BDAVSDK avSDK = null;
	private Object lock = new Object();
	private final Object pauseLock = new Object();
	private volatile boolean isPaused = false;
	private volatile boolean isAborted = false;

	public AVScanThread(Handler handler, PackageManager packageManager, Context context, int scanType, String scanPath)
	{
		this.handler = handler;
		this.packageManager = packageManager;
		this.context = context;
		this.scanType = scanType;
		this.scanPath = scanPath;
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

	public void abortScan()
	{
		isAborted = true;
		synchronized (pauseLock)
		{
			pauseLock.notifyAll();
		}
	}

	public void Pause()
	{
		isPaused = true;
	}

	public void Resume()
	{
		synchronized (pauseLock)
		{
			isPaused = false;
			pauseLock.notifyAll();
		}
	}

	public boolean isThreadRunning()
	{
		return !isPaused;
	}

	@Override
	public void run()
	{
		Bundle bundle = new Bundle();
		bundle.putString("status", "start");
		send(bundle);

		int count = 0;
		if (avSDK == null)
		{
			WriteLogToFile.write_general_log("AVScanThread - no definitions database, scan not done", context);
		}
		else
		{
			List<String> files = collectFiles();
			int lastPercentage = -1;
			long lastProgressTime = 0;
			for (int i = 0; i < files.size() && !isAborted; i++)
			{
				waitWhilePaused();
				if (isAborted)
				{
					break;
				}
				String filePath = files.get(i);
				String threat = null;
				try
				{
					synchronized (lock)
					{
						threat = avSDK.scanFile(filePath);
					}
					count++;
				}
				catch (BDAVException e)
				{
					// An unreadable file is left out of the count.
				}

				int percentage = (i + 1) * 100 / files.size();
				long now = System.currentTimeMillis();
				if (percentage != lastPercentage || now - lastProgressTime >= PROGRESS_INTERVAL)
				{
					lastPercentage = percentage;
					lastProgressTime = now;
					Bundle progress = new Bundle();
					progress.putInt("percentage", percentage);
					progress.putInt("count", count);
					progress.putString("path", filePath);
					send(progress);
				}

				if (threat != null)
				{
					WriteLogToFile.write_general_log("AVScanThread - " + threat + " in " + filePath, context);
					// Paused before the message goes out, so nothing more is scanned until the
					// user has answered the virus action screen and the service resumes.
					isPaused = true;
					Bundle infected = new Bundle();
					infected.putString("infected", threat);
					infected.putString("message", filePath);
					send(infected);
				}
			}
			waitWhilePaused();
			synchronized (lock)
			{
				avSDK.destroy();
			}
		}

		Bundle end = new Bundle();
		end.putString("status", "end");
		end.putInt("count", count);
		end.putBoolean("finished", avSDK != null && !isAborted);
		end.putInt("scanType", scanType);
		send(end);
	}

	private void send(Bundle bundle)
	{
		Message msg = Message.obtain();
		msg.what = ScanService.MSG_SCAN_MESSAGE;
		msg.obj = bundle;
		handler.sendMessage(msg);
	}

	private void waitWhilePaused()
	{
		synchronized (pauseLock)
		{
			while (isPaused && !isAborted)
			{
				try
				{
					pauseLock.wait();
				}
				catch (InterruptedException e)
				{
					isAborted = true;
				}
			}
		}
	}

	private List<String> collectFiles()
	{
		List<String> files = new ArrayList<String>();
		switch (scanType)
		{
			case 2:
				addInstalledApplications(files);
				break;
			case 3:
				if (scanPath != null)
				{
					addPath(new File(scanPath), files);
				}
				break;
			default:
				addInstalledApplications(files);
				addPath(Environment.getExternalStorageDirectory(), files);
				break;
		}
		return files;
	}

	private void addInstalledApplications(List<String> files)
	{
		List<ApplicationInfo> applications = packageManager.getInstalledApplications(0);
		for (ApplicationInfo applicationInfo : applications)
		{
			if (applicationInfo.publicSourceDir != null && !files.contains(applicationInfo.publicSourceDir))
			{
				files.add(applicationInfo.publicSourceDir);
			}
		}
	}

	/**
	 * Adds a file, or every file below a folder. Linked folders are not followed, so a link
	 * back up the tree cannot make the walk endless.
	 */
	private void addPath(File path, List<String> files)
	{
		try
		{
			path = path.getCanonicalFile();
		}
		catch (IOException e)
		{
			return;
		}
		if (path.isFile())
		{
			files.add(path.getPath());
		}
		else if (path.isDirectory())
		{
			addFolder(path, files);
		}
	}

	private void addFolder(File folder, List<String> files)
	{
		File[] children = folder.listFiles();
		if (children == null)
		{
			return;
		}
		for (File child : children)
		{
			if (isAborted)
			{
				return;
			}
			if (child.isDirectory())
			{
				try
				{
					if (child.getCanonicalFile().equals(child.getAbsoluteFile()))
					{
						addFolder(child, files);
					}
				}
				catch (IOException e)
				{
				}
			}
			else if (child.isFile())
			{
				files.add(child.getPath());
			}
		}
	}
}
