/*
 * Keeps the device in sync and reports each sync outcome as an event. Each start of the service
 * can first run a local connection check, which waits at most 20 seconds and only when started
 * from an alarm. It then launches a SyncThread and stops itself at once. The thread sends status
 * codes to the handler. When a sync completes, the handler stores the last sync time and rebuilds
 * the removed-app and system-app lists. It then raises a compliance or non-compliance event,
 * starts a pending scheduled update and, on cloud setups, sends events. Every failure code logs
 * its reason and raises the auto-sync-failed event.
 */
package com.syviNia.communication;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.syviNia.additional.AdditionalActivity;
import com.syviNia.additional.SyncThread;
import com.syviNia.adp.work.R;
import com.syviNia.alert.AlertGetList;
import com.syviNia.antivirus.Scan_Schedule_Pref_Activity;
import com.syviNia.antivirus.UpdateService;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/****************************************************
 * Service that starts a sync thread for the device
 * and reports the result of the sync as events.
 */
public class PolicyFormatDownloader extends Service{

	// Message codes sent to the handler by the sync thread
	public static final int SYNC_STARTED = 0;
	/**
	 * These are the msg.what values the handler switches on. Code 2 has no constant and is matched
	 * as a literal in the switch.
	 */
	public static final int SYNC_COMPLETED = 1;
	public static final int FAILED_TO_SYNC = 3;
	public static final int NO_NETWORK_CONNECTION = 4;
	public static final int SD_CARD_NOT_AVAILABLE = 6;
	public static final int FINISH_POPUP = 28;
	public static final int DEVICE_NOT_ENROLLED = 29;
	public static final int DEVICE_NOT_LICENSED = 30;
	/**
	 * Replaced with the result of AlertGetList.reSetList on every completed sync. Its size alone
	 * decides between the compliance and non-compliance events.
	 */
	List<PackageInfo> RemoveApplications = new ArrayList<PackageInfo>();
	
	/**
	 * Replaced on every completed sync and used only to build the pipe-separated list of packages
	 * that carry FLAG_SYSTEM.
	 */
	List<PackageInfo> Systempplications = new ArrayList<PackageInfo>();

	/**
	 * Read from the start intent each time and passed to SyncThread, so every sync knows whether
	 * an alarm triggered it.
	 */
	private boolean IS_CALL_FROM_ALARM;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The start intent must carry extras, since getExtras() returns null without them. A
		// missing key reads as false.
		IS_CALL_FROM_ALARM = intent.getExtras().getBoolean(
				"is_call_from_alarm");
		SharedPreferences  mSharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (IS_CALL_FROM_ALARM) {
			
			WriteLogToFile.writeCommunicationLog("Auto Sync Started", this);
			try {
				
				WriteLogToFile.writeCommunicationLog("In PFD to check device lock when out of wifi", this);
				// get() blocks the calling thread until the check ends or 20000 ms pass. A timeout
				// throws an exception that is caught below, so the sync thread still starts.
				String strlock = new CheckLocalConnection(this).execute()
						.get(20000, TimeUnit.MILLISECONDS);
				WriteLogToFile.writeCommunicationLog("after PFD to check device lock when out of wifi", this);
			} catch (Exception ex) {
				WriteLogToFile.writeCommunicationLog("error in PFD to check device lock when out of wifi"+ex.getMessage(), this);
				ex.printStackTrace();
			}
		} 
		
		SyncThread regThread = new SyncThread(getApplicationContext(),handler, IS_CALL_FROM_ALARM,false);
		regThread.start();
		
		// The service stops right after starting the thread and does not wait for the sync.
		// START_NOT_STICKY keeps the system from recreating it after it is killed.
		stopSelf();
		return Service.START_NOT_STICKY;
	}

	/** Handles the message from SyncThread */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Created for every message, although the SYNC_STARTED branch does not use it.
			Events eObj = new Events(PolicyFormatDownloader.this);
			switch (msg.what) {
			case SYNC_STARTED:
				Battery_N_WIfi BnW = new Battery_N_WIfi(PolicyFormatDownloader.this);
				BnW.eventBatteryWifiInfo();
				break;
			case SYNC_COMPLETED:
				// The scan schedule and update settings are reapplied after every sync, except on
				// the END_POINT_SECURITY product.
				if(CustomizableClass.PRODUCT != CustomizableClass.Products.END_POINT_SECURITY){
					Scan_Schedule_Pref_Activity obj = new Scan_Schedule_Pref_Activity();
					obj.myClick(PolicyFormatDownloader.this);
					obj.clickUpdate(PolicyFormatDownloader.this);
				}
				
				// The pattern gives 12-hour time with an AM/PM marker, then the weekday, month
				// abbreviation, day and four-digit year, in the default locale.
				SimpleDateFormat dateFormate = new SimpleDateFormat("h:mmaa EEE, MMM dd, yyyy");
				String date = dateFormate.format(new Date());
				
				SharedPreferences  mSharedPref = PreferenceManager
						.getDefaultSharedPreferences(PolicyFormatDownloader.this);
				
				SharedPreferences.Editor edit = mSharedPref.edit();
				edit.putString(AdditionalActivity.LAST_SYNC_DATE, date);
				edit.commit();
				
				RemoveApplications.clear();
				RemoveApplications = AlertGetList.reSetList(PolicyFormatDownloader.this);
				Systempplications.clear();
				
				Systempplications = AlertGetList.SystemApplicationList(PolicyFormatDownloader.this);
				String SystemApps = "";
				PackageManager pm = getPackageManager();
				// The size is taken from the removed-apps list before the loop. The loop below
				// only builds the string that the non-compliance event carries.
				int listsize = RemoveApplications.size();
				for (PackageInfo pi : Systempplications) {
					ApplicationInfo ai;
					try {
						ai = pm.getApplicationInfo(pi.packageName, 0);
						// Only packages with FLAG_SYSTEM are added. A package that is no longer
						// installed throws NameNotFoundException and is skipped.
						if((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
							// For example, system packages a and b build "a|b|", and the trailing
							// pipe is cut below to give "a|b".
							SystemApps = SystemApps + ""+pi.packageName+"|";
						}
						

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				// The length check keeps charAt from throwing when no system package was found and
				// the string is empty.
				if(SystemApps.length() > 0){
					if(SystemApps.charAt(SystemApps.length()-1)=='|'){
						SystemApps = SystemApps.substring(0, SystemApps.length()-1);
					}
				}
				if (listsize > 0) {
					
					eObj.eventNonCompliance(SystemApps);
					commonGlobalVariables.complienceNotification(PolicyFormatDownloader.this, getResources().getString(R.string.device_is_non_compliant));	
					
				}else{
					eObj.eventCompliance("");
				}
				
				// While this flag is true, a completed sync starts UpdateService with type 1. The
				// flag is not cleared here.
				if(mSharedPref.getBoolean("schedule_update_skip",false)) {
					try {
					WriteLogToFile.writeCommunicationLog("after sync completed call update if update schedule pending", PolicyFormatDownloader.this);
					Intent newIntent = new Intent(PolicyFormatDownloader.this,
							UpdateService.class);
					newIntent.putExtra("type", 1);
					startService(newIntent);
					}catch(Exception ex){
						ex.printStackTrace();
						WriteLogToFile.writeCommunicationLog(""+ex.getMessage(), PolicyFormatDownloader.this);
					}
				}
				
				if(commonGlobalVariables.isCloud(PolicyFormatDownloader.this)){
			    WriteLogToFile.writeCommunicationLog("Attempting to send events " , PolicyFormatDownloader.this);
			    CommunicateWithLocalServerCloud cloud = new CommunicateWithLocalServerCloud(PolicyFormatDownloader.this);
			    cloud.execute();
				}
				
				break;
			// This literal code is handled the same way as the named failure codes: it logs and
			// raises the auto-sync-failed event.
			case 2:
				WriteLogToFile.writeCommunicationLog("Auto Sync failed", PolicyFormatDownloader.this);
				eObj.eventAutoSyncFailed();
				break;
			case FINISH_POPUP:
				WriteLogToFile.writeCommunicationLog("Auto Sync failed(Not in managed)", PolicyFormatDownloader.this);
				eObj.eventAutoSyncFailed();
				break;

			case DEVICE_NOT_ENROLLED:
				WriteLogToFile.writeCommunicationLog("Auto Sync failed (Not enrolled)", PolicyFormatDownloader.this);
				eObj.eventAutoSyncFailed();
				break;
			case DEVICE_NOT_LICENSED:
				WriteLogToFile.writeCommunicationLog("Auto Sync failed (Not Licensed)", PolicyFormatDownloader.this);
				eObj.eventAutoSyncFailed();
				break;
			case SD_CARD_NOT_AVAILABLE:
				WriteLogToFile.writeCommunicationLog("Auto Sync failed (No Sdcard) ", PolicyFormatDownloader.this);
				eObj.eventAutoSyncFailed();
				break;
			case NO_NETWORK_CONNECTION:
				WriteLogToFile.writeCommunicationLog("Auto Sync failed (No network)", PolicyFormatDownloader.this);
				eObj.eventAutoSyncFailed();
				break;
			case FAILED_TO_SYNC:
				WriteLogToFile.writeCommunicationLog("Auto Sync failed", PolicyFormatDownloader.this);
				eObj.eventAutoSyncFailed();
				break;
			}
			super.handleMessage(msg);

		}

	};


	@Override
	public IBinder onBind(Intent arg0) {

		// Returning null means clients cannot bind, so the service is only ever started.
		return null;
	}

}
