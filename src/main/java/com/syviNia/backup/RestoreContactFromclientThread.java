/*
 * Restores contacts from the most recent local backup by handing its vCard file to the platform
 * contacts app's import screen. onPreExecute shows a progress dialog. doInBackground looks up the
 * last backup name in shared preferences, checks that storage is mounted and the file exists, and
 * starts the import activity, recording each failure in one of three int flags. onPostExecute, on
 * the main thread, dismisses the dialog and turns the flag that was set into a toast, or raises a
 * restore-contact event when none was.
 */
package com.syviNia.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;

import java.io.File;

public class RestoreContactFromclientThread  extends AsyncTask<String, Void, String>{
	
	Context context;
	
	
	/**
	 * At most one of these three flags becomes 1 in a run, since each failure path sets one and
	 * goes no further.
	 */
	public int filnnotexistflag=0;
	public int backupnevertaken=0;
	public int nosdcardflag=0;
     
	ProgressDialog progressdialog=null;
	String vfile=null;
	
	/**
	 * Bound to the main looper, so toasts can be posted to it from doInBackground.
	 */
	Handler handle = new Handler(Looper.getMainLooper());
	
	SharedPreferences filepreference;
	
	public RestoreContactFromclientThread(Context tempcontext) {
		
		context=tempcontext;
		
		
	   filepreference = PreferenceManager.getDefaultSharedPreferences(context);
		
	}
	
	@Override
	protected void onPreExecute() {
		progressdialog=new ProgressDialog(context);
		progressdialog = ProgressDialog.show(context, "Response","" +context.getResources().getString(R.string.downloaded_files_));
		progressdialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		
		
if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			
			WriteLogToFile.write_general_log("RestoreContactFromClientThread - Start Client Contact Restore", context);

			
			// The literal string "null" is the default, so a stored name of exactly "null" also
			// counts as no backup taken.
			String lastbackup=filepreference.getString("last_contact_backup", "null");
			if(!lastbackup.equals("null"))
			{
				vfile=lastbackup;
			}
			else{
				backupnevertaken=1;
				return null;
			}
			
             String storage_path=commonGlobalVariables.getDirectoryPath(context).toString()+ File.separator+vfile;
			
		         File file=new File(storage_path); 
		         
		         if(!file.exists()){
		        	 progressdialog.dismiss();
		        	 filnnotexistflag=1;
		        	 
		         }
		         else{
		        	
		        	 WriteLogToFile.writeCommunicationLog("RestoreContactFromclientThread", context);

		        	 Intent i=new Intent(Intent.ACTION_VIEW,Uri.fromFile(new File(storage_path)));
		         		// API 19 and up uses the common.vcard class, 14 to 18 the vcard class, and
		         		// below 14 the top-level class. If starting fails, a second try uses the
		         		// vcard class.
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

		         		try {
		         			context.startActivity(i);
		         			
		         		}
		         		catch (Exception e) {
		         			
		         			i.setClassName("com.android.contacts", "com.android.contacts.vcard.ImportVCardActivity");
		         			try {
		         				context.startActivity(i);
		                     }
		                     catch (Exception e2) {
		                    	 // doInBackground has no Looper to toast from; the main thread shows it.
		                    	 handle.post(new Runnable() {
		                    		 public void run() {
		                    			 // A duration of 0 is Toast.LENGTH_SHORT.
		                    			 Toast.makeText(context, R.string.backup_activity_not_found, 0).show();
		                    		 }
		                    	 });
		                          e2.printStackTrace();
		                     }
		                     e.printStackTrace();
		                 }
		         	
		         }
		
		}
		else{
			nosdcardflag=1;
		}
    

     return null;
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		if(filnnotexistflag==1){
			progressdialog.dismiss();
			Toast.makeText(context, R.string.backup_file_not_found, 1).show();

		}
		else if(backupnevertaken==1){
			progressdialog.dismiss();
			Toast.makeText(context, R.string.no_file_to_restore_please_take_backup_first_, 1).show();
		}
		else if(nosdcardflag==1){
			progressdialog.dismiss();
			Toast.makeText(context, R.string.no_sdcard_found, 0).show();
		}
		else{
			// Reached whenever storage was mounted and the backup file existed, whether or not an
			// import activity was started.
			progressdialog.dismiss();
			Events eObj=new Events(context);
			eObj.eventRestoreContact(vfile);
			Toast.makeText(context, R.string.restoring_contacts_, 0).show();
		}
		
	}

}
