/*
 * Runs a set of connection checks when opened, shows their results on a diagnostics screen, and
 * offers two actions: mailing a debug report and opening a mail app. onCreate calls the
 * TestConnection methods in a fixed order under a progress dialog and fills one TextView per
 * result. The static helpers resolve a storage directory, delete a stale escan/AppInfo.csv before
 * starting AndroidDebugMailProcess, and read the device's Google accounts.
 */
package com.syviNia.additional;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.GeneralFunctions;
import com.syviNia.communication.TestConnection;
import com.syviNia.communication.TestConnectionDef;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TestTool extends Activity {

	TextView txtnetworktype;
	TextView txtserver_IP;
	TextView txtisinmanage; 
	TextView txtDeviceIp;
	TextView txtCompanyId;
	TextView txtcheckserver;
	TextView txtwifi_SSID;
	TextView txtwifistrenth;
	TextView txtinternet;
	TextView txtGroup;
	TextView txtGmail;
	String gmail1;
	String sharePath;

	Context ctx;
	LayoutInflater inflator;
	LinearLayout llMiddle;
	ProgressDialog progressDialog;

	/**
	 * Shared by all callers; each getDirectoryPath call overwrites it.
	 */
	static String path;
	static String mail2;

	/**
	 * From KitKat on, returns the parent of the app's external files directory, creating it if it
	 * is absent; on older releases returns the external storage root.
	 */
	public static String getDirectoryPath(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			path = context.getExternalFilesDir(null).getParent();
			if (!(new File(path).exists())) {
				new File(path).mkdirs();
			}
		} else {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		return path;
	}

	public static void debugMail(Context context){

		String filePath=getDirectoryPath(context);
		filePath=filePath+"/"+"escan/"+"AppInfo.csv";
		File file = new File(filePath);
		if(file.exists()){

			// An existing report is removed with a shell rm and waited for, so the mail task
			// starts after the old CSV is gone.
			String command = "rm -r " + new File(filePath);
			Runtime runtime = Runtime.getRuntime();

			try {
				Process process = runtime.exec(command);
				try {
					process.waitFor();
				} catch (InterruptedException e) {
					// Restores the interrupt flag that waitFor cleared when it threw.
					Thread.currentThread().interrupt();
				} finally {
					// The process and its three streams are released even if waiting was
					// interrupted.
					process.destroy();
					process.getOutputStream().close();
					process.getInputStream().close();
					process.getErrorStream().close();
				}

			} catch (IOException ie) {
				WriteLogToFile.write_general_default_log(ie + "", context, 1);
				ie.printStackTrace();
			}

		}
		AsyncTask<String, Void, String> thread = null;

		thread = new AndroidDebugMailProcess(context);
		thread.execute("");
	}


	/**************** Returns the name of the last Google account on the device
	 * @return eMail**************/

	public static String getGmail(Context context){
		// Stays empty if there is no Google account or the lookup throws.
		String possibleEmail = new String();
		try{
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			for (Account account : accounts) {
				possibleEmail = account.name;
			}
		}catch (Exception e) {
			Log.i("Exception", "Exception:" + e);
		}
		return possibleEmail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_tool);


		// Shown before the checks run; both the success path and the exception path dismiss it.
		progressDialog = ProgressDialog.show(TestTool.this, "", "Test Tool Running...");
		llMiddle = (LinearLayout) findViewById(R.id.TestLayout);
		inflator = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.test,llMiddle);
		txtnetworktype = (TextView) findViewById(R.id.tv11);
		txtwifi_SSID = (TextView) findViewById(R.id.tv22);
		txtwifistrenth = (TextView) findViewById(R.id.tv33);
		txtserver_IP = (TextView) findViewById(R.id.tv44);
		txtcheckserver = (TextView) findViewById(R.id.tv55);
		txtisinmanage  = (TextView) findViewById(R.id.tv66);
		txtDeviceIp = (TextView) findViewById(R.id.tv77);
		txtinternet  = (TextView) findViewById(R.id.tv88);
		txtGmail = (TextView)findViewById(R.id.mailAddress);
		txtCompanyId = (TextView)findViewById(R.id.idCompany);
		ctx = TestTool.this;
		try {

			String ServerIP = GeneralFunctions.getServerNamePortName(ctx);

			// The checks run one after another; an exception from any of them skips the rest and
			// the success toast.
			TestConnection obj	= new TestConnectionDef(TestTool.this);

			boolean isinmanage = obj.isInManage();
			txtisinmanage.setText(""+isinmanage);

			boolean checkserver = obj.checkServerConnection();
			txtcheckserver.setText(""+checkserver);

			String networkType = obj.networkType();
			txtnetworktype.setText(""+networkType);

			String wifiStrenth = obj.wifiStrenth();
			// Shown with a percent sign appended.
			txtwifistrenth.setText(wifiStrenth+"%");

			if(commonGlobalVariables.isCloud(TestTool.this)){
				txtCompanyId.setText(""+GeneralFunctions.getCompanyId(TestTool.this));
			}else
				txtCompanyId.setText("Not Applicable");

			// Only SSID failures are caught here, which leaves "-" on screen.
			String wifiSSID = "-";
			try {
				wifiSSID = obj.wifiSSID();
			} catch (Exception e) {
				e.printStackTrace();
			}
			txtwifi_SSID.setText(""+wifiSSID);
			// GCMID, sendLogByEmail, printCachedEvents and GroupName are called for their work
			// inside TestConnection; their results are not shown.
			obj.GCMID();
			String Mail = obj.googleAccountDetails();
			txtGmail.setText(""+Mail);
			obj.sendLogByEmail();
			obj.printCachedEvents();
			String DeviceIP = obj.ipAdrress();
			txtDeviceIp.setText(""+DeviceIP);

			boolean internet = obj.checkInternetConnection();
			txtinternet.setText(""+internet);
			txtserver_IP.setText(ServerIP);
			obj.GroupName();
			progressDialog.dismiss();
			Toast.makeText(TestTool.this, R.string.test_tool_success, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}
	}
	/**
	 * Takes a View so it can serve as a click handler; it starts debugMail for this activity.
	 */
	public void mail(View v){
		debugMail(this);
	}

	public void openGmail(View view) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");

		// Among apps handling ACTION_SEND with text/plain, the last one whose package ends in
		// ".gm" or whose activity name contains "gmail" wins; with no match the intent stays
		// implicit and the system picks the handler.
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
		ResolveInfo best = null;
		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm") ||
					info.activityInfo.name.toLowerCase().contains("gmail")) 
				best = info;

		if (best != null)
			emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		startActivity(emailIntent);
	}

}
