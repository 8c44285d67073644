/*
 * Shows a popup for a manual sync that the back key cannot dismiss, and turns the status codes
 * arriving in its handler into message text, toasts, logged events and follow-up work. onCreate
 * builds the popup and may first request a GCM registration. It then starts a SyncThread that is
 * given the handler, unless the intent carries sync_running, in which case the popup offers to
 * stop the running sync instead. Terminal codes call finish(), while progress codes only rewrite
 * tvMessage. After a completed sync it stores the sync time, checks app compliance and, in a cloud
 * setup, starts CommunicateWithLocalServerCloud.
 */
package com.syviNia.additional;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.alert.AlertGetList;
import com.syviNia.antivirus.InternetConnectionPopUp;
import com.syviNia.antivirus.Scan_Schedule_Pref_Activity;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Battery_N_WIfi;
import com.syviNia.communication.CheckLocalConnection;
import com.syviNia.communication.CommunicateWithLocalServerCloud;
import com.syviNia.communication.Events;
import com.syviNia.license.RegistrationJava;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncProgrees extends Activity {

	public static final String SET_PREFERENCE_IF_SERVER_ERROR_FOR_ALPHAMART = "set_preference_if_server_error_for_alphamart";

	public static final int RESULT_SMS_SERVER_RESPONSE = -3;

	/**
	 * Enrolment and licence failure codes; each one logs, shows a toast, records a failed manual
	 * sync and closes the popup.
	 */
	public static final int DEVICE_NOT_ENROLLED = 29;
	public static final int DEVICE_NOT_LICENSED = 30;

	/**
	 * Overall sync status codes compared with msg.what; the handler also matches the unnamed
	 * values 2 and 5 as bare literals, so new codes must avoid them.
	 */
	public static final int SYNC_STARTED = 0;
	public static final int SYNC_COMPLETED = 1;
	public static final int FAILED_TO_SYNC = 3;
	public static final int NO_NETWORK_CONNECTION = 4;
	public static final int SD_CARD_NOT_AVAILABLE = 6;
	public static final int SYNC_ALREADY_RUNNING_IN_BACKGROUND = 27;

	/**
	 * Progress codes 7 to 14 only replace the text of tvMessage; the handler's cases use the
	 * literal numbers, so changing a value here does not change which case runs.
	 */
	public static final int DOWNLOAD_INFO_TXT = 7;
	public static final int READING_INFO_TXT = 8;
	public static final int ERROR_READING_INFO_TXT = 9;
	public static final int DOWNLOAD_POLICY_TXT = 10;
	public static final int DOWNLOAD_WEBSITE_TXT = 11;
	public static final int DOWNLOAD_APPLIST_TXT = 12;
	public static final int DOWNLOAD_APKFILELIST_TXT = 13;
	public static final int DOWNLOAD_CALLANDSMSLIST_TXT = 14;

	/**
	 * Per-file completion codes: only the policy and call-and-SMS ones close the popup, the others
	 * show a toast while it stays open.
	 */
	public static final int SYNC_COMPLETE_FOR_POLICY_TXT = 15;
	public static final int SYNC_COMPLETE_FOR_WEBSITE_TXT = 16;
	public static final int SYNC_COMPLETE_APPLIST_TXT = 17;
	public static final int SYNC_COMPLETE_APKFILELIST_TXT = 18;
	public static final int SYNC_COMPLETE_CALLANDSMSLIST_TXT = 19;

	/**
	 * Per-file failure codes only show a toast and leave the popup open, so it closes only when a
	 * later code that calls finish() arrives.
	 */
	public static final int SYNC_FAILED_FOR_POLICY_TXT = 21;
	public static final int SYNC_FAILED_FOR_WEBSITE_TXT = 22;
	public static final int SYNC_FAILED_APPLIST_TXT = 23;
	public static final int SYNC_FAILED_APKFILELIST_TXT = 24;
	public static final int SYNC_FAILED_CALLANDSMSLIST_TXT = 25;
	public static final int SYNC_FAILED_FOR_POLICY_TXT_FILE_NOT_FOUND = 26;


	private Button btnOk;
	private ImageView imageView;
	private TextView tvMessage, tvTitle;
	private ProgressBar pbServer;
	/**
	 * Handled like the enrolment failures, but the toast prefers the text stored under
	 * last_message_from_isinmanage.
	 */
	public static final int FINISH_POPUP = 28;
	/**
	 * Refilled from AlertGetList on each completed sync; clear() empties the old lists before the
	 * fields are pointed at the new ones.
	 */
	List<PackageInfo> RemoveApplications = new ArrayList<PackageInfo>();
	List<PackageInfo> Systempplications = new ArrayList<PackageInfo>();

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper and every case may touch views directly.
	 */
	Handler handler= new Handler() {
		public void handleMessage(Message msg) {

			// A new Events object per message records the outcome for this context.
			Events eObj = new Events(SyncProgrees.this);

			switch (msg.what) {
			case SYNC_STARTED:
				// Battery and Wi-Fi state are recorded as an event before the start toast.
				Battery_N_WIfi BnW= new Battery_N_WIfi(SyncProgrees.this);
				BnW.eventBatteryWifiInfo();
				Toast.makeText(SyncProgrees.this, R.string.sync_started_, Toast.LENGTH_LONG).show();
				break;
			case SYNC_COMPLETED:
				// finish() only schedules the close, so the steps below still run with this
				// activity as their context.
				finish();

				Toast.makeText(SyncProgrees.this.getApplicationContext(), R.string.sync_completed,Toast.LENGTH_SHORT).show();

				// The pattern "h:mmaa" starts the stored text with a time such as "3:05PM",
				// followed by weekday, month, day and year.
				SimpleDateFormat dateFormate = new SimpleDateFormat("h:mmaa EEE, MMM dd, yyyy");
				String date= dateFormate.format(new Date());
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SyncProgrees.this);
				Editor edit = sharedPref.edit();
				edit.putString(AdditionalActivity.LAST_SYNC_DATE,date);
				edit.commit();

				// For every product except END_POINT_SECURITY the scan schedule preferences are
				// refreshed after a sync.
				if(CustomizableClass.PRODUCT!=CustomizableClass.Products.END_POINT_SECURITY){
					Scan_Schedule_Pref_Activity obj = new Scan_Schedule_Pref_Activity();
					obj.myClick(SyncProgrees.this);
					obj.clickUpdate(SyncProgrees.this);
				}
				
				RemoveApplications.clear();
				RemoveApplications = AlertGetList.reSetList(SyncProgrees.this);
				Systempplications.clear();
				Systempplications = AlertGetList.SystemApplicationList(SyncProgrees.this);
				PackageManager pm = getPackageManager();
				// A non-empty reset list marks the device non-compliant below.
				int listsize=RemoveApplications.size();
				String SystemApps=""; 
				// Keeps the package names that still carry FLAG_SYSTEM, joined by '|': packages
				// a.b and c.d give "a.b|c.d|", which the trailing-bar cut below turns into
				// "a.b|c.d". Packages that no longer resolve are skipped.
				for (PackageInfo pi : Systempplications) 
				{
					try 
					{
						ApplicationInfo ai = pm.getApplicationInfo(pi.packageName, 0);
						if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) 
						{
							SystemApps += "" + pi.packageName+"|";
							//System apps of the mobile
						} 
					}  
					catch (NameNotFoundException e)
					{
						e.printStackTrace();
					}
				}
				// The length check keeps charAt from failing when no system app was found.
				if(SystemApps.length()>0 && SystemApps.charAt(SystemApps.length()-1)=='|'){
					SystemApps = SystemApps.substring(0, SystemApps.length() - 1);
				}
				// Non-compliance is reported with the system app list and raised as a
				// notification; otherwise a compliance event with an empty payload is sent.
				if(listsize>0){
					eObj.eventNonCompliance(SystemApps);
					commonGlobalVariables.complienceNotification(SyncProgrees.this,getString(R.string.device_is_non_compliant));
				}

				else{
					eObj.eventCompliance("");
				}
				// In a cloud setup a CommunicateWithLocalServerCloud task is started after the
				// compliance event, logged as an attempt to send events.
				if(commonGlobalVariables.isCloud(SyncProgrees.this)){
					WriteLogToFile.writeCommunicationLog("Attempting to send events ",SyncProgrees.this);
					CommunicateWithLocalServerCloud obj = new CommunicateWithLocalServerCloud(
							SyncProgrees.this);
					obj.execute();
				}
				
				
				break;

			// Code 2 has no constant; it fails like FAILED_TO_SYNC but shows a
			// no-server-connection toast.
			case 2:
				WriteLogToFile.writeCommunicationLog("Manual Sync failed",SyncProgrees.this);
				finish();
				Toast.makeText(SyncProgrees.this, R.string.no_server_connection_please_try_again_later, Toast.LENGTH_LONG).show();
				eObj.eventManualSyncFailed();
				break;

			case FAILED_TO_SYNC:
				WriteLogToFile.writeCommunicationLog("Manual Sync failed",SyncProgrees.this);
				finish();
				Toast.makeText(SyncProgrees.this, R.string.failed_to_sync_please_try_again_later_, Toast.LENGTH_LONG).show();
				eObj.eventManualSyncFailed();
				break;
			// Without a network the product checked here runs CheckLocalConnection, while every
			// other product opens InternetConnectionPopUp.
			case NO_NETWORK_CONNECTION:
				WriteLogToFile.writeCommunicationLog("Manual Sync failed (No network)",SyncProgrees.this);
				finish();
				if(CustomizableClass.PRODUCT==CustomizableClass.Products.ALPHAMART)
					new CheckLocalConnection( SyncProgrees.this).execute();
				else{
					Intent intent = new Intent(SyncProgrees.this, InternetConnectionPopUp.class);
					startActivity(intent);
				}
				eObj.eventManualSyncFailed();
				break;

			// The literal codes 7 to 14 equal the download, reading and reading-error constants
			// above and only update the message line.
			case 9:
				tvMessage.setText(R.string.error_reading_file_info_txt);
				break;

			case 7:
				tvMessage.setText(R.string.downloading_file_info_txt);
				break;

			case 10:
				tvMessage.setText(R.string.downloading_file_policy_txt);
				break;

			case 13:
				tvMessage.setText(R.string.downloading_file_policy_apklist_txt);
				break;

			case 12:
				tvMessage.setText(R.string.downloading_file_policy_parental_applist_txt);
				break;

			case 11:
				tvMessage.setText(R.string.downloading_file_policy_excluded_website_txt);
				break;

			case 14:
				tvMessage.setText(R.string.downloading_file_policy_callnsmsallowblacklist_txt);
				break;

			case 8:
				tvMessage.setText(R.string.reading_file_info_txt);
				break;

			case SYNC_COMPLETE_FOR_POLICY_TXT:
				finish();
				Toast.makeText(SyncProgrees.this, R.string.policy_applied_successfully, Toast.LENGTH_LONG).show();
				break;

			case 16:
				Toast.makeText(SyncProgrees.this, R.string.sync_complete_for_website_exclusion, Toast.LENGTH_LONG).show();
				break;
			case 17:
				Toast.makeText(SyncProgrees.this, R.string.sync_complete_for_application_exclusion, Toast.LENGTH_LONG).show();
				break;
			case 18:
				Toast.makeText(SyncProgrees.this, R.string.sync_complete_for_policy_apklist_txt_file_download, Toast.LENGTH_LONG).show();
				break;

			case SYNC_COMPLETE_CALLANDSMSLIST_TXT:
				finish();
				Toast.makeText(SyncProgrees.this, R.string.sync_complete_for_call_and_sms_exclusion, Toast.LENGTH_LONG).show();
				break;
			// Code 5 has no constant and repeats the policy-applied toast without closing the
			// popup.
			case 5:
				Toast.makeText(SyncProgrees.this, R.string.policy_applied_successfully, Toast.LENGTH_LONG).show();
				break;

			case SYNC_FAILED_FOR_POLICY_TXT:
				Toast.makeText(SyncProgrees.this, R.string.sync_failed_for_policy, Toast.LENGTH_LONG).show();
				break;

			case SYNC_FAILED_FOR_WEBSITE_TXT:
				Toast.makeText(SyncProgrees.this, R.string.sync_failed_for_website_exclusion, Toast.LENGTH_LONG).show();
				break;

			case SYNC_FAILED_APPLIST_TXT:
				Toast.makeText(SyncProgrees.this, R.string.sync_failed_for_application_exclusion, Toast.LENGTH_LONG).show();
				break;
			case SYNC_FAILED_APKFILELIST_TXT:
				Toast.makeText(SyncProgrees.this, R.string.sync_failed_for_policy_apklist_txt_file_download, Toast.LENGTH_LONG).show();
				break;

			case SYNC_FAILED_CALLANDSMSLIST_TXT:
				Toast.makeText(SyncProgrees.this, R.string.sync_failed_for_call_and_sms_exclusion, Toast.LENGTH_LONG).show();
				break;

			case SYNC_FAILED_FOR_POLICY_TXT_FILE_NOT_FOUND:
				Toast.makeText(SyncProgrees.this, R.string.policy_file_not_found, Toast.LENGTH_LONG).show();
				break;

			case SD_CARD_NOT_AVAILABLE:
				WriteLogToFile.writeCommunicationLog("Manual Sync failed (No Sdcard) ",SyncProgrees.this);
				finish();
				Toast.makeText(SyncProgrees.this, R.string.sd_card_not_available_, Toast.LENGTH_LONG).show();
				eObj.eventManualSyncFailed();

				break;
			// Closes this popup and reopens the activity with sync_running set, so the new
			// instance shows the stop-or-close choice instead of starting another SyncThread.
			case SYNC_ALREADY_RUNNING_IN_BACKGROUND:
				finish();
				Intent i = new Intent(SyncProgrees.this,
						SyncProgrees.class);
				i.putExtra("sync_running",true);
				startActivity(i);
				break;

			case FINISH_POPUP:
				WriteLogToFile.writeCommunicationLog("Manual Sync failed(Not in managed)",SyncProgrees.this);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SyncProgrees.this);
				// An empty stored message falls back to the generic connection-timeout toast.
				String msgIsInManage = pref.getString("last_message_from_isinmanage", "");
				if(msgIsInManage.equalsIgnoreCase(""))
					Toast.makeText(SyncProgrees.this, R.string.connection_timeout_please_try_again_, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(SyncProgrees.this, msgIsInManage, Toast.LENGTH_LONG).show();
				eObj.eventManualSyncFailed();
				finish();
				break;
			case DEVICE_NOT_ENROLLED:
				WriteLogToFile.writeCommunicationLog("Manual Sync failed (Not enrolled)",SyncProgrees.this);
				Toast.makeText(SyncProgrees.this, R.string.the_device_is_not_enrolled_, Toast.LENGTH_LONG).show();
				eObj.eventManualSyncFailed();
				finish();
				break;
			case DEVICE_NOT_LICENSED:
				WriteLogToFile.writeCommunicationLog("Manual Sync failed (Not Licensed)",SyncProgrees.this);
				Toast.makeText(SyncProgrees.this, R.string.device_not_licensed_, Toast.LENGTH_LONG).show();
				eObj.eventManualSyncFailed();
				finish();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout llMiddle = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The server-response body is inflated into the shared popup layout before tvMessage is
		// looked up, since findViewById only finds attached views.
		inflater.inflate(R.layout.custom_server_response_dialog, llMiddle);
		tvTitle = (TextView)findViewById(R.id.commonTitleId);
		tvTitle.setText(R.string.connecting_to_server);
		tvMessage = (TextView)findViewById(R.id.tvMessage);

		btnOk = (Button)findViewById(R.id.btnOkCommon);
		btnOk.setEnabled(true);
		
		Button btnClose = (Button)findViewById(R.id.btnCloseCommon);
		Button btnCancle =(Button)findViewById(R.id.btnCancelCommon);
		pbServer = (ProgressBar)findViewById(R.id.pbServer);
		btnCancle.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
		btnCancle.setVisibility(View.GONE);
		
		SharedPreferences prefp = PreferenceManager.getDefaultSharedPreferences(this);
		String regID = prefp.getString("registration_id", "UNKNOWN");

		// A GCM registration is requested first only when no registration_id is stored and the
		// product is not the one excluded here.
		if(CustomizableClass.PRODUCT != CustomizableClass.Products.ALPHAMART && regID.equals("UNKNOWN")){
			// wait() requires holding this object's monitor, so the call sits in a synchronized
			// block; without it wait throws IllegalMonitorStateException.
			synchronized (this) {
				RegistrationJava.registerToGCM(this);
				// Give the registration up to ten seconds to deliver a reg_id
				try {
					this.wait(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Built in both branches so the OK listener can refer to it; it is started only for a
		// fresh manual sync.
		final SyncThread regThread = new SyncThread(SyncProgrees.this,handler, true, true);
		boolean sync_running= getIntent().getBooleanExtra("sync_running", false);
		// Set by the SYNC_ALREADY_RUNNING_IN_BACKGROUND case: the popup becomes a question with
		// Stop on OK and Close on the cancel button, and the progress bar is hidden.
		if(sync_running){
			WriteLogToFile.writeCommunicationLog("Sync All Ready runing popup",SyncProgrees.this);
			btnCancle.setVisibility(View.VISIBLE);
			btnCancle.setText(R.string.close);
			btnOk.setText(R.string.stop);
			pbServer.setVisibility(View.GONE);
			tvTitle.setText(R.string.sync_already_running);
			tvMessage.setText(R.string.do_you_want_to_stop_);

		}else{
			WriteLogToFile.writeCommunicationLog("Manual Sync Started",SyncProgrees.this);
			btnOk.setText(R.string.close);
			regThread.start();
		}
		// OK interrupts the sync thread and an AppStoreThread, closes the popup and stores
		// is_download_complete as true.
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(regThread != null){
					WriteLogToFile.writeCommunicationLog("Ok Button Click",SyncProgrees.this);
					regThread.intruptThread();
					AppStoreThread appthread = new AppStoreThread(SyncProgrees.this, "");
					appthread.intruptThread();
					finish();
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SyncProgrees.this);
					Editor editor = pref.edit();
					editor.putBoolean("is_download_complete", true);
					editor.commit();
				}
			}
		});
		
		btnCancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WriteLogToFile.writeCommunicationLog("Cancel button Click",SyncProgrees.this);
				finish();
			}
		});

	}

	/**
	 * Left empty so the back key cannot close the popup; only the buttons or a terminal handler
	 * code end it.
	 */
	@Override
	public void onBackPressed() {

	}
}
