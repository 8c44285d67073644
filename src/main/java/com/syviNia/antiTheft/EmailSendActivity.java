package com.syviNia.antiTheft;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.license.EscanException;
import com.syviNia.license.EscanServerCommunication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This service sends the location or SIM change details to the server
 */

public class EmailSendActivity extends Service {

	private Bundle bundle;
	private SharedPreferences pref;
	
	private String email_locate; 
	private String email_sim_changed;
	private String phn_number;
	private String path;
	public Context context;
	private static final String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * This is a required method of Service interface to implement
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		super.onStartCommand(intent, flags, startId);
		context = this;
		Log.v("Email Send", "in email send");
		bundle=intent.getExtras();


		pref=PreferenceManager.getDefaultSharedPreferences(this);
		
		email_locate=pref.getString(EmailPopUp.EMAIL_ADDRESS_LOCATE,null);

		email_sim_changed=pref.getString("email_simwatch_address",null);
		phn_number=pref.getString("phone_simwatch_address", null);
		path=pref.getString("path",null);
		
		int fallBack = START_STICKY;
		
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled() == false)
		{   
			wifiManager.setWifiEnabled(true);  
		}
		//checking the internet connection using ConnectivityManager
		try {
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			boolean isConnected = netInfo != null
					&& netInfo.isConnected();
			if (isConnected) //if internet connection is available then thread is created
			{ 
				try{
						Thread th=new Thread(runnable);
						th.start(); //thread started
				}catch (Exception e) {
					e.printStackTrace();
				}
				fallBack = START_NOT_STICKY;
			} else {
				//intent filter is aplied to check connection changes
				IntentFilter filter = new IntentFilter();
				filter.addAction(ANDROID_NET_CONN_CONNECTIVITY_CHANGE);
				filter.setPriority(100);
				BroadcastReceiver receive = new BroadcastReceiver() {
					
					@Override
					public void onReceive(Context context, Intent intent) {
						if(intent.getAction().equalsIgnoreCase(ANDROID_NET_CONN_CONNECTIVITY_CHANGE)) {
							Log.v("onRecive", "internet connection available");
							ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo netInfo = cm.getActiveNetworkInfo();
							Log.v("ac", "internet connection available");
							if (netInfo != null && netInfo.isConnected()) { 
								try{
										Log.v("onRecive", "internet connection available3");
										Thread th=new Thread(runnable);
										th.start();
										Log.v("onRecive", "internet connection available4");
								}catch (Exception e) {
								e.printStackTrace();
								}
								unregisterReceiver(this);
								stopSelf();
							}
						}
						
					}
				};
				registerReceiver(receive , filter);
		
				fallBack = START_STICKY;
			}
			
		} catch (Exception e) {
			Log.e("SendMail",e.getMessage(),e);
			fallBack = START_NOT_STICKY;
		}
		return fallBack;
	}
	
	/**
	 * Sends the location or SIM change details to the server.
	 */
	
		Runnable runnable=new Runnable() {
			
			public void run() {
				
				final SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
				String IMEIID;
				TelephonyManager telManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				IMEIID=telManager.getDeviceId();
				IMEIID=commonGlobalVariables.checkIfUnknown(IMEIID);
				EscanServerCommunication esc=new EscanServerCommunication(context);
				List<NameValuePair> nmv=new ArrayList<NameValuePair>(); 
				String url;
				
				/*Checking whether location update from enabled or SIM watch to initiate mail sending*/
				
				if(bundle.getBoolean("from_locate")){
					/*getting values from shared preference as they are necessary to send in email*/
					String latitude=pref.getString("latitude","0.0"); 
					String longitude=pref.getString("longitude","0.0");
					String Phone_Number=pref.getString("user_mobile_number","UNKNOWN");
					String Group_Name=pref.getString("group_name","UNKNOWN");
					String User_Name=pref.getString("user_name","UNKNOWN");
					String Email_id=pref.getString("locate_email_id","test@test.com");
					
					
					String send_email = Email_id+"{"+latitude+"{"+longitude+"{"+Phone_Number+"{"+User_Name+"{"+Group_Name;
					
					url = "http://www.antitheft-service.example/mwscnew/mdm_locationalertemail.asp";
					
					WriteLogToFile.writeCommunicationLog(send_email, context);
					nmv.add(new BasicNameValuePair("action", send_email));
					
				}else{
					/*Getting SIM changed number and SIM serial number from sender*/
					String new_sim_num=commonGlobalVariables.checkIfUnknown(bundle.getString("new_sim_number"));
					String new_sim_serial_num=commonGlobalVariables.checkIfUnknown(bundle.getString("new_sim_serial_number"));
					
					SmsManager sms=SmsManager.getDefault();
					/*To send SMS to configured mobile number after SIM is changed*/
					sms.sendTextMessage(phn_number, null, String.format(getString(R.string.escan_mobile_security_your_sim_has_been_changed_imsi_sim_number_),new_sim_num)+" "+String.format(getString(R.string._new_sim_serial_number_), new_sim_serial_num), null,null);

					url = "http://db.antitheft-service.example/mwscnew/antitheftmobile_simchange.asp";
					
					nmv.add(new BasicNameValuePair("action",email_sim_changed+"{"+new_sim_num+"{"+new_sim_serial_num+"{"+IMEIID));
					
					if(pref.getBoolean("block_state_sim_watch",false)){
						/*device is blocked when if SIM is changed and option selected for blocking device*/
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("is_blocked", true);
						editor.commit();					
						com.syviNia.antiTheftCloud.AntiTheftFunctioning blocking=new com.syviNia.antiTheftCloud.AntiTheftFunctioning(context);
						blocking.onBlockMessageUsingDeviceAdmin();
					}
					
					
				}
				try {
					/*Posting data on server functioning call*/
					esc.communicate(url,nmv, EscanServerCommunication.GET);
					
					/*Checking for option to perform some action immediately*/
					if(pref.getBoolean("key_simwatch_action",false))
					{
						
						com.syviNia.antiTheftCloud.AntiTheftFunctioning obj=new com.syviNia.antiTheftCloud.AntiTheftFunctioning(context);
						Events eventObj=new Events(context);
						/*Performing lock event for device locking Immediately when SIM changed */
						if (obj.onBlockMessageUsingDeviceAdmin()) {
							
							eventObj.eventAntiTheftLock();
						}else {
							
							eventObj.eventAntiTheftLockUnsuccessful();
						}
					}
				}catch (EscanException e) {
					WriteLogToFile.write_general_log("EmailSendActivity - escanexception"+e.getErrorCode(),context);
				} catch (Exception e) {
					WriteLogToFile.write_general_log("EmailSendActivity - exception"+e.getMessage(),context);
				}
								
			}

		};
	
	public void CheckForInternet(){
		
	
}
		
			
	
	/**
	 * This method sends sms about new SIM changes and IMSI and information to the server
	 */
	
	public void sendMailAndSM() throws Exception {
		/*Getting data required to send SMS and server message*/
		final SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
		String IMEIID;
		TelephonyManager telManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		IMEIID=telManager.getDeviceId();
		IMEIID=commonGlobalVariables.checkIfUnknown(IMEIID);
		EscanServerCommunication esc=new EscanServerCommunication(this);
		List<NameValuePair> nmv=new ArrayList<NameValuePair>(); 
		String url;
		
		/*Checking whether location update from enabled or SIM watch to initiate mail sending*/
		
		if(bundle.getBoolean("from_locate")){
			/*getting values from shared preference as they are necessary to send in email*/
			String latitude=pref.getString("latitude","0.0"); 
			String longitude=pref.getString("longitude","0.0");
			String Phone_Number=pref.getString("user_mobile_number","UNKNOWN");
			String Group_Name=pref.getString("group_name","UNKNOWN");
			String User_Name=pref.getString("user_name"," ");
			String Email_id=pref.getString("locate_email_id","someone@mail.example");
			
			url = "http://www.antitheft-service.example/mwscnew/mdm_locationalertemail.asp";
			
			WriteLogToFile.writeCommunicationLog(Email_id+"{"+latitude+"{"+longitude+"{"+Phone_Number+"{"+User_Name+"{"+Group_Name,this);
			
			nmv.add(new BasicNameValuePair("action",Email_id+"{"+latitude+"{"+longitude+"{"+Phone_Number+"{"+User_Name+"{"+Group_Name));
			
		}else{
			/*Getting SIM changed number and SIM serial number from sender*/
			String new_sim_num=commonGlobalVariables.checkIfUnknown(bundle.getString("new_sim_number"));
			String new_sim_serial_num=commonGlobalVariables.checkIfUnknown(bundle.getString("new_sim_serial_number"));
			
			SmsManager sms=SmsManager.getDefault();
			/*To send SMS to configured mobile number after SIM is changed*/
			sms.sendTextMessage(phn_number, null, String.format(getString(R.string.escan_mobile_security_your_sim_has_been_changed_imsi_sim_number_),new_sim_num)+" "+String.format(getString(R.string._new_sim_serial_number_), new_sim_serial_num), null,null);
			

			url = "http://db.antitheft-service.example/mwscnew/antitheftmobile_simchange.asp";
			
			nmv.add(new BasicNameValuePair("action",email_sim_changed+"{"+new_sim_num+"{"+new_sim_serial_num+"{"+IMEIID));
			
			if(pref.getBoolean("block_state_sim_watch",false)){
				/*device is blocked when if SIM is changed and option selected for blocking device*/
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("is_blocked", true);
				editor.commit();					
				com.syviNia.antiTheftCloud.AntiTheftFunctioning blocking=new com.syviNia.antiTheftCloud.AntiTheftFunctioning(this);
				blocking.onBlockMessageUsingDeviceAdmin();
			}
			
			
		}
		try {
			/*Posting data on server functioning call*/
			esc.communicate(url,nmv, EscanServerCommunication.GET);
			
			/*Checking for option to perform some action immediately*/
			if(pref.getBoolean("key_simwatch_action",false))
			{
				
				com.syviNia.antiTheftCloud.AntiTheftFunctioning obj=new com.syviNia.antiTheftCloud.AntiTheftFunctioning(context);
				Events eventObj=new Events(context);
				/*Performing lock event for device locking Immediately when SIM changed */
				if (obj.onBlockMessageUsingDeviceAdmin()) {
					
					eventObj.eventAntiTheftLock();
				}else {
					
					eventObj.eventAntiTheftLockUnsuccessful();
				}
			}
		}catch (EscanException e) {
			WriteLogToFile.write_general_log("EmailSendActivity - escanexception"+e.getErrorCode(),this);
		} catch (Exception e) {
			WriteLogToFile.write_general_log("EmailSendActivity - exception"+e.getMessage(),this);
		}
		
	}
	
	

}
