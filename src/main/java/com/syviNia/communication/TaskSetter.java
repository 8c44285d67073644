package com.syviNia.communication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.syviNia.antiTheftCloud.CommonUtilities;
import com.syviNia.antivirus.ScanService;
import com.syviNia.antivirus.UpdateService;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.EscanEncoder;

import java.io.File;

/**
 * Runs remote tasks from a command string. Tasks are separated by '{', and a task with a parameter
 * is written as code:param. For example, "5001{5008:1234" runs a full scan, then sets the secret
 * code from 1234.
 */
public class TaskSetter {
	Context context;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	/**
	 * Task codes as they appear in the command string. Unknown codes are ignored by the switch.
	 */
	public static final int FULL_SCAN = 5001;
	public static final int MEMORY_SCAN = 5002;
	public static final int UPDATE = 5003;
	public static final int BACKUP_CONTACTS = 5004;
	public static final int RESTORE_CONTACTS = 5005;
	public static final int BACKUP_SMS = 5006;
	public static final int RESTORE_SMS = 5007;
	public static final int CHANGE_SECRET_CODE = 5008;
	public static final int CLEAR_LOGS = 5009;
	
	
	public TaskSetter(Context con) {
		context = con;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();			
	}
	
	public void decodeTasks(String str){

		String taskParam[] = new String[str.split("\\{").length];

		taskParam = str.split("\\{");
		for(int i = 0; i < taskParam.length;i++){

			String task_with_param[] = new String[str.split("\\{").length];
			if(taskParam[i].contains(":")){
				String event_arr[] = new String[taskParam[i].split("\\:").length];
				task_with_param = taskParam[i].split("\\:");
			}else{
				task_with_param[0] = taskParam[i];
			}
			// A non-numeric code throws NumberFormatException, which leaves the method and skips
			// the remaining tasks.
			switch(Integer.valueOf(task_with_param[0])) { 

			case FULL_SCAN:
				fullScan();
				break; 

			case MEMORY_SCAN:
				memoryScan();
				break;
				
			case UPDATE:
				update();
				break;
				
			case BACKUP_CONTACTS:
				backupContact();
				break;
				
			case RESTORE_CONTACTS:
				if(task_with_param.length > 1 && task_with_param[1] != null){
					restoreContact(task_with_param[1]);
				}
				break;
				
			case BACKUP_SMS:
				backupSMS();
				break;
				
			case RESTORE_SMS:
				if(task_with_param.length > 1 && task_with_param[1] != null){
					restoreSMS(task_with_param[1]);
				}
				break;
				
			case CHANGE_SECRET_CODE:
				// CHANGE_SECRET_CODE needs a parameter after ':'. Without it, this index throws
				// and the remaining tasks are skipped.
				changeSecretCode(task_with_param[1]);
				break;
				
			case CLEAR_LOGS:
				clearLogs();
				break;

			default: 
				break; 
			} 


		}

	}
	
	public void fullScan() {
		Intent newIntent = new Intent(context, ScanService.class);
		Bundle bundle = new Bundle();
		// ScanService reads scan_type: this class sends 0 for a full scan and 2 for a memory scan.
		// is_task_called_from_gcm marks the scan as started remotely.
		bundle.putInt("scan_type", 0);
		bundle.putInt("command", 0);
		bundle.putBoolean("is_task_called_from_gcm", true);
		newIntent.putExtras(bundle);
		context.startService(newIntent);
	}

	public void memoryScan() {
		Intent newIntent = new Intent(context, ScanService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("scan_type", 2);
		bundle.putInt("command",0);
		bundle.putBoolean("is_task_called_from_gcm", true);
		newIntent.putExtras(bundle);
		context.startService(newIntent);
	}

	public void update() {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("type", 0);
		intent.putExtra("is_task_called_from_gcm", true);
		context.startService(intent);
	}
	
	public void backupContact(){
		CommonUtilities.callBackupContacts(context);
	}
	
	public void restoreContact(String file_name){
		CommonUtilities.Restore(context, file_name);
	}
	
	public void backupSMS(){
		CommonUtilities.callBackupSMS(context);
	}
	
	public void restoreSMS(String file_name){
		CommonUtilities.Restore(context, file_name);
	}
	
	public void changeSecretCode(String code){
		// The code is stored only in encoded form under "cn_dsa". commit writes synchronously.
		editor.putString("cn_dsa", EscanEncoder.androidEncode(code));
		editor.commit();
	}
	
	public void clearLogs(){
		File file_eScan_general = new File(commonGlobalVariables.getDirectoryPath(context) + "/eScan/eScan_log/" + WriteLogToFile.current_file_name(), "escan_general.txt");
		File file_escan_infection = new File(commonGlobalVariables.getDirectoryPath(context) + "/eScan/eScan_log/" + WriteLogToFile.current_file_name(), "escan_infection.txt");
		File file_escan_scanning = new File(commonGlobalVariables.getDirectoryPath(context) + "/eScan/eScan_log/" + WriteLogToFile.current_file_name(), "escan_scanning.txt");
		File file_escan_update = new File(commonGlobalVariables.getDirectoryPath(context) + "/eScan/eScan_log/" + WriteLogToFile.current_file_name(), "escan_update.txt");
		// Each log file is checked and deleted separately, so a missing one does not stop the
		// others. Delete results are ignored.
		if (file_eScan_general.exists() || file_escan_infection.exists()
				|| file_escan_scanning.exists()
				|| file_escan_update.exists()) {
			if(file_eScan_general.exists()){
				file_eScan_general.delete();
			}
			if(file_escan_infection.exists()){
				file_escan_infection.delete();
			}
			if(file_escan_scanning.exists()){
				file_escan_scanning.delete();
			}
			if(file_escan_update.exists()){
				file_escan_update.delete();
			}
		}
	}
}
