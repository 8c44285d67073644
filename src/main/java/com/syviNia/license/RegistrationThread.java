package com.syviNia.license;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syviNia.common.WriteLogToFile;

import java.util.concurrent.ExecutionException;

/**
 * Runs RegistrationJava.checkRegistration off the UI thread and reports failures to the caller's
 * handler.
 */
public class RegistrationThread extends Thread {

	public static final int SUCCESS = 5;

	/** Context of calling activity */
	private Context context;

	/** Handler of calling activity */
	private Handler handler;

	/** Registration method */
	private int method;

	/** Registration type */
	private int registrationType;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            context of calling activity
	 * @param handler
	 *            handler of calling activity
	 * @param method
	 *            registration method
	 * @param registrationType
	 *            registration type
	 */
	public RegistrationThread(Context context, Handler handler, int method, int registrationType) {
		this.context = context;
		this.handler = handler;
		this.method = method;
		this.registrationType = registrationType;
	}

	@Override
	public void run() {
		// Loopers are required to initialize the handler
		Looper.prepare();
		RegistrationJava regis = new RegistrationJava(context);
		try {
			regis.checkRegistration(method, registrationType, handler);
		} catch (EscanException escanException) {
			WriteLogToFile.write_registration_log("Registration Thread - error code = " + escanException.getErrorCode(), context);
			WriteLogToFile.writeCommunicationLog("Registration Thread - error code = " + escanException.getErrorCode(), context);
			// The EscanException error code becomes the message "what" the caller's handler
			// receives.
			handler.sendEmptyMessage(escanException.getErrorCode());
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}
}
