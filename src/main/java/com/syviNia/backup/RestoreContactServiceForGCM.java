/*
 * Downloads a contact backup named in the start intent from the configured server and opens it in
 * the platform's vCard import screen. onStart reads the file name and, when asked to restore, runs
 * LongOperation. That task checks connectivity, storage and that the name stays inside the backup
 * directory, downloads the file and sends its path to handler. The handler registers
 * broadcastReceiver once and rebroadcasts the path under RESTORE_PERMISSION; the receiver starts
 * the import activity, logs to the database and raises a restore-contact event. With no network, a
 * Wi-Fi state receiver restarts the service once Wi-Fi is enabled, and the static
 * checkforgcmrestore flag tells a later successful download to unregister it.
 */
package com.syviNia.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.communication.UploadToServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RestoreContactServiceForGCM  extends Service {
	
	public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";
	// Signature-level: only this app may send the downloaded file's path to broadcastReceiver
	static final String RESTORE_PERMISSION = "com.syviNia.adp.work.permission.CONTACT_RESTORE";
	public static String gcmfile="gcmfile";
	public static ProgressDialog progressdialog=null;
	/**
	 * Static; 1 means a Wi-Fi receiver or hourly alarm retry was set up. A successful download
	 * resets it to 0 and tries to unregister the Wi-Fi receiver.
	 */
	public static int checkforgcmrestore=0;
	public static Database db=null;
	public static AlarmManager am;
	public static Intent my123intent;
	public static PendingIntent pendingIntent;
	// Forwards the downloaded file path to broadcastReceiver, registered once per instance
	boolean receiverRegistered = false;
	/**
	 * Created while the service is constructed on the main thread, so messages and Runnables
	 * posted from LongOperation run there. On each message it registers broadcastReceiver if that
	 * has not happened yet and rebroadcasts the message's bundle, whose "MESSAGE" entry is the
	 * downloaded file's path.
	 */
	Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
             Bundle bundle = msg.getData();
             if (!receiverRegistered) {
              registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION), RESTORE_PERMISSION, null);
              receiverRegistered = true;
             }
             Intent intent1 = new Intent(BROADCAST_ACTION);
             intent1.putExtras(bundle);
             sendBroadcast(intent1, RESTORE_PERMISSION);
                              super.handleMessage(msg);
            }
        };
	public HttpURLConnection conn = null;
	public String fileName = null;
	boolean is_called_for_contact_restore=false;
	


	SharedPreferences filepreference = null;
	String servername = null;
	String mobilenumber = null;
	
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
			
	}

	/**
	 * Each start reads the server name and mobile number again and replaces fileName, which the
	 * Wi-Fi receiver and the alarm later reuse. Nothing runs unless is_call_for_contact_restore is
	 * true.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
		WriteLogToFile.writeCommunicationLog("RestoreContactServiceForGCM - Start GCM Contact Restore", this);
		filepreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		servername = filepreference.getString("server_name", "null");
		mobilenumber = filepreference.getString("user_mobile_number", "null");
		
		Bundle bundle=intent.getExtras();
		fileName=bundle.getString("File_Name");
		  
	   is_called_for_contact_restore=bundle.getBoolean("is_call_for_contact_restore", false);
		
		
		if(is_called_for_contact_restore)
		{
			AsyncTask<String, Void, String> thread=new LongOperation(this,handler,fileName);
         	thread.execute();
		}
		
	}

	
	@Override
	public void onDestroy() {
		// Unregistering only when registered avoids the IllegalArgumentException thrown for a
		// receiver that was never added.
		if (receiverRegistered) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	       @Override
	       public void onReceive(Context context, Intent intent) {
	    	 // Opens the database here only to log the outcome; it is closed once the log row is
	    	 // written.
	    	 db=new Database(RestoreContactServiceForGCM.this);
	 		db.open();
	    	   WriteLogToFile.writeCommunicationLog("Contact Broadcast receiver called", RestoreContactServiceForGCM.this);
	    	   String storage_path=intent.getExtras().getString("MESSAGE");
	         

	    		 // Picks the import activity by API level as the client restore does: common.vcard
	    		 // from 19, vcard from 14 to 18, the top-level class below 14, with one retry on
	    		 // the vcard class.
	    		 Intent i=new Intent(Intent.ACTION_VIEW,Uri.fromFile(new File(storage_path)));
	     		int version=android.os.Build.VERSION.SDK_INT;
	     		// The vCard import activity moved between platform versions
	     		if(version>=14){
	     			if(version>=19){
	     				i.setClassName("com.android.contacts", "com.android.contacts.common.vcard.ImportVCardActivity");
        
	     			}
	     			else{
	     				i.setClassName("com.android.contacts", "com.android.contacts.vcard.ImportVCardActivity");

	     			}
	     			
	     		}
	     		
	     		else{
	     			i.setClassName("com.android.contacts", "com.android.contacts.ImportVCardActivity");
	     		}
	     		// A service has no activity task of its own, so starting an activity from the
	     		// application context needs FLAG_ACTIVITY_NEW_TASK.
	     		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
	     		i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	     		try {

	     			getApplicationContext().startActivity(i);
	     			
	     		}
	     		catch (Exception e) {
	     			
	     			i.setClassName("com.android.contacts", "com.android.contacts.vcard.ImportVCardActivity");
	     			try {
	     				getApplicationContext().startActivity(i);
                     }
                     catch (Exception e2) {
                    	 Toast.makeText(context, R.string.backup_activity_not_found, 0).show();
                          e2.printStackTrace();
                     }
                 }
     		
		    // Written once the launch attempts end, whichever way they ended, using the server
		    // name read in onStart.
		    db.insertlogmessage(getDateTime(), "Task from "+servername+" Restore "+fileName+" Success");
		    db.close();
	     	Events eObj=new Events(RestoreContactServiceForGCM.this);
	     	eObj.eventRestoreContact(fileName);
	     	WriteLogToFile.writeCommunicationLog("Restore Contact event Receive", RestoreContactServiceForGCM.this);

	       }
	};
	
	/**
	 * Runs the network check, the download and the file check off the main thread, and passes a
	 * result back only through the handler it was given.
	 */
	private class LongOperation extends AsyncTask<String, Void, String>{

       private Handler handler;
       String path;
       Context context;
       int checknetflag = -1;
       
       public LongOperation(Context context, Handler handler,String path) {
             this.context = context;
             this.handler = handler;
             this.path = path;
            
       }

       protected void onPreExecute() {
       
               
       }

       protected String doInBackground(String... params) {
    	   
    		// Without a connection it registers the Wi-Fi receiver and returns null; the download
    		// is tried again only when that receiver restarts the service.
    		if(haveNetworkConnection()){
    			
    			 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					 
    		         // Refuses a name that would resolve outside the backup directory, such as one
    		         // that climbs out with "..".
    		         if(!isInsideDirectory(commonGlobalVariables.getDirectoryPath(context).toString(), path)){
    		        	 WriteLogToFile.writeCommunicationLog("RestoreActivityForGCM - invalid file name", RestoreContactServiceForGCM.this);
    		        	 return null;
    		         }
    		         UploadToServer ui=new UploadToServer(context);
    		  	
    		         SharedPreferences filepreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		         String servername = filepreference.getString("server_name", "null");
    		         String mobilenumber = filepreference.getString("user_mobile_number", "null");
    		         
    		         int serverport=filepreference.getInt("server_port", 12345);
    		         int downloadResponse=ui.downloadFile(path, "http://"+servername+":"+serverport+"/mdm_backup/"+mobilenumber+"/contact/"+path);
    		      
    		         // Only a return value of 0 goes on to the file check; any other value is just
    		         // logged.
    		         if(downloadResponse==0){
    		        	 if(checkforgcmrestore==1){
    		        		 checkforgcmrestore=0;
    		        		 try {
      	    				unregisterReceiver(WifiStateChangedReceiverforcontactdownload);
    		        		 } catch (IllegalArgumentException e) {
    		        			 // an alarm's retry, or another instance's, registered nothing here
    		        		 }
      	    				}
    		         // Looks for the downloaded file under the backup directory; if it is absent,
    		         // a toast names the path and nothing is broadcast.
    		         String storage_path=commonGlobalVariables.getDirectoryPath(context)+File.separator+path;
    					
    					 File f=null;	
    			         f= new File(storage_path);
    		         if(!f.exists()){
    		        	 // doInBackground has no Looper to toast from; the main thread shows it.
    		        	 handler.post(new Runnable() {
    		        		 public void run() {
    		        			 Toast.makeText(getBaseContext(),storage_path+"not found",1).show();
    		        		 }
    		        	 });
    		        	 return null;
    		         }
    		         Bundle bundle=new Bundle();
    		        	
       	             bundle.putString("MESSAGE",storage_path);
       	             Message msg=new Message();
       			     msg.setData(bundle);
       			     handler.sendMessage(msg);
    		         
    		         }
    		         else{
    		        	 WriteLogToFile.writeCommunicationLog("RestoreActivityForGCM", RestoreContactServiceForGCM.this);

    		         }
    			 }
    			 else{
		    		handler.post(new Runnable() {
		    			public void run() {
		    				Toast.makeText(RestoreContactServiceForGCM.this, R.string.no_sdcard_found, Toast.LENGTH_SHORT).show();
		    			}
		    		});

	  	    	}
    			
    		}
    		else{
    			
    			// Retry the download once Wi-Fi comes up
    			registerReceiver(WifiStateChangedReceiverforcontactdownload, new IntentFilter(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION));
		      
    		  return null;
    		}

        
   
         // An empty string marks that the work reached the end and null an early exit;
         // onPostExecute ignores both.
         return "";
   }

       @Override
       protected void onPostExecute(String result) {
                             
       }
   }

	/**
	 * Resolves both paths canonically, which removes "." and ".." segments and symbolic links,
	 * then requires the target to start with the base plus a separator. Example: base /d/bk with
	 * name a.vcf gives /d/bk/a.vcf, accepted; ../x gives /d/x, rejected; the added separator keeps
	 * /d/bkx from passing as inside /d/bk. A null name or a failed resolution returns false.
	 */
	static boolean isInsideDirectory(String basePath, String name) {
		if (name == null) {
			return false;
		}
		try {
			String baseCanonical = new File(basePath).getCanonicalPath();
			String targetCanonical = new File(basePath, name).getCanonicalPath();
			return targetCanonical.startsWith(baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * counts as no connection.
	 */
	private boolean haveNetworkConnection() {
		   ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			    boolean haveInternet = false;
			    if (activeNetwork != null) {
			    	haveInternet = activeNetwork.isConnected();
			    }
			    return haveInternet;	
		}
	
	/**
	 * Only WIFI_STATE_ENABLED acts: it marks a retry as pending and restarts this service with the
	 * stored file name, so onStart runs a new LongOperation. It stays registered until a later
	 * successful download unregisters it.
	 */
	private BroadcastReceiver WifiStateChangedReceiverforcontactdownload = new BroadcastReceiver() 
    {
     @Override
     public void onReceive(Context context, Intent intent) 
     {
      int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
      switch(extraWifiState)
      {
       case WifiManager.WIFI_STATE_DISABLED:
       {
        
        break;
       }
       case WifiManager.WIFI_STATE_DISABLING:
       {
    	   
        break;
       }
       case WifiManager.WIFI_STATE_ENABLING:
       {
    	  

        break;
       }
       case WifiManager.WIFI_STATE_ENABLED:
       {
        
        checkforgcmrestore=1;
        Intent myintent=new Intent(RestoreContactServiceForGCM.this,RestoreContactServiceForGCM.class);
        myintent.putExtra("is_call_for_contact_restore", true);
        myintent.putExtra("File_Name", fileName);
        startService(myintent);
         break;
           
       }
       case WifiManager.WIFI_STATE_UNKNOWN:
       {
        
        break;
       }
       default:
       {
        break;
       }
        
      }
      
     }
    };
    
    
    /**
     * The pattern joins year, month, day, hour, minute and second with underscores, so the stamps
     * sort by time as plain text; it uses the default time zone.
     */
    public static String getDateTime(){
		SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String date = dateFormate.format(new Date());
		return date;
		
	}
    
    /**
     * Schedules a repeating wake-up that restarts this service with the stored file name, first
     * one hour from now and then every 3,600,000 ms. FLAG_CANCEL_CURRENT replaces any earlier
     * pending intent with the same request code, and the alarm and intent are kept in static
     * fields.
     */
    public void setAlarmForDownloadFile (int syncTimeMin){

	   Calendar cal = Calendar.getInstance();
	   
		cal.add(Calendar.MINUTE, syncTimeMin);
		my123intent = new Intent(RestoreContactServiceForGCM.this,RestoreContactServiceForGCM.class);
		my123intent.putExtra("is_call_for_contact_restore", true);
		my123intent.putExtra("File_Name", fileName);
		pendingIntent = PendingIntent.getService(RestoreContactServiceForGCM.this, 12345, my123intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+(60*60*1000),(60*60*1000), pendingIntent);
	  checkforgcmrestore=1;
	
    }
    
    /**
     * Opens and connects an HttpURLConnection, kept in conn, and returns false if either step
     * throws; no response is read.
     */
    public boolean ServerStatus(){
		boolean serverstatus = true;
		URL url = null;
		try {
			url = new URL("http://192.168.2.5/pub/mdm/backup/123/UploadCONTACTToServer.php");
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			conn = (HttpURLConnection)url.openConnection();
		} catch (IOException e1) {
			e1.printStackTrace();
			serverstatus = false;
		}
		
		try {
			conn.connect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			serverstatus = false;
		}
		
		
		return serverstatus;
	}

}
