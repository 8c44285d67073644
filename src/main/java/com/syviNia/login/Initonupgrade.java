/*
 * Refreshes the block images, redirect pages and localized blocker page on its own thread by
 * calling InitializingThread's copy methods directly, without executing it as a task, so no
 * handler messages are sent.
 */
package com.syviNia.login;

import android.content.Context;
import android.os.Looper;

import com.syviNia.common.commonGlobalVariables;

import java.io.File;

public class Initonupgrade extends Thread {
	Context ctx;

	public Initonupgrade(Context context) {
		this.ctx = context;
	}

	public void run() {
		// Prepares a Looper for this thread before the AsyncTask subclass is constructed; run
		// never calls Looper.loop.
		Looper.prepare();
		InitializingThread obj = new InitializingThread(ctx);
		// The hidden web folder is created first because the parental image and HTML copies create
		// files inside it.
		File escanFolder = new File(
				commonGlobalVariables.getDirectoryPath(this.ctx)
						+ "/.eScanWeb");
		if (!escanFolder.exists()) {
			escanFolder.mkdir();
		}
		obj.copyImagesFolder("BlockImages");
		obj.copyImagesFolderParental("BlockImages");
		obj.copyRedirectFile();
		obj.copyRedirectFileChrome();
		obj.copyBlockerFile();
	}

}
