package com.syviNia.adp.work;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;

import java.io.File;

/**
 * Restores contacts from the last contact backup file stored on the client.
 */
public class RestoreContactFromclientThread extends AsyncTask <String, Void, String> 
{
	/**
	 * Set to 1 only when a backup is recorded but its file is missing; onPostExecute reads it.
	 */
	public int filnnotexistflag=0;
	/**
	 * Set when nothing is restored, to the message onPostExecute shows; doInBackground has no
	 * Looper to toast from.
	 */
	String notrestored=null;
	ProgressDialog progressdialog=null;
	Handler handle;
	Context context;
	SharedPreferences filepreference;
	/**
	 * Backup file name, left null when no backup is recorded.
	 */
	String vfile=null;
	/**
	 * Constructor 
	 * @param context
	 */
	public RestoreContactFromclientThread(Context context)
	{
		this.context=context;				
		filepreference =PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Function  to call while a task is executing.
	 * @param params
	 */
	@Override
	protected String doInBackground(String... params) 
	{
		
		// Restore runs only when external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		 {
			 
			 WriteLogToFile.write_general_log("RestoreContactFromClientThread - Start Client Contact Restore",context);
			 // The default is the literal text "null", so a missing key and a stored "null" are
			 // treated the same.
			 String lastbackup = filepreference.getString("last_contact_backup", "null");
			 	
				 if (lastbackup.equals("null")==false)
				 {
					 vfile=lastbackup;
					  // The backup name is resolved against the app's storage directory.
					  String storage_path = commonGlobalVariables.getDirectoryPath(this.context).toString()+ File.separator + vfile;
					  File file =new File(storage_path);
					  
					  if (file.exists()==false)
					  { 
						  progressdialog.dismiss();
						  filnnotexistflag=1;
					   }
					
					  else 
					  {
						  	WriteLogToFile.writeCommunicationLog("RestoreContactFromclientThread", context);
						    // The vCard file is handed to the system Contacts importer. The import
						    // activity's class moved at API 14, so the name is chosen by SDK
						    // level.
						    Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.fromFile(new File(storage_path)));
							if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							{
								i.setClassName("com.android.contacts", "com.android.contacts.vcard.ImportVCardActivity");
							}
							else{
								i.setClassName("com.android.contacts", "com.android.contacts.ImportVCardActivity");
							}
							context.startActivity(i);
					   }
				
				 }
				 else 
				 {  
					 notrestored="Backup file /download/"+lastbackup+ " "+"not downloaded";
				 }
	
			 
		}
		else
		{
			notrestored=context.getString(R.string.no_sdcard_found);
		}

		return null;
	}
		

	/**
	 * Function  to call when a task is completely executes.
	 * @param result
	 */
	@Override
	protected void onPostExecute(String result) 
	{
		// The else branch is the restore handed to the importer.
		if(this.filnnotexistflag==1)
		{
			progressdialog.dismiss();
			Toast.makeText(context, R.string.backup_file_not_found,Toast.LENGTH_LONG).show();
				
		}
		else if(notrestored!=null)
		{
			progressdialog.dismiss();
			Toast.makeText(context, notrestored, Toast.LENGTH_SHORT).show();
		}
		else
		{
			progressdialog.dismiss();
			Events eObj=new Events(context);
			// Records the restore event for the chosen file name.
			eObj.eventRestoreContact(vfile);
			Toast.makeText(context, R.string.downloading_file,Toast.LENGTH_SHORT).show();
		}
	}
		

	/**
	 * Function  to call before the task is executed .
	 */
	@Override
	protected void onPreExecute() 
	{	
	    progressdialog =new ProgressDialog(context);
	    // ProgressDialog.show already displays the dialog, and it replaces the instance created
	    // just above.
	    progressdialog =ProgressDialog.show(context, "Response",context.getResources().getString(R.string.downloading_file));
	    progressdialog.show();
    }

	
}
