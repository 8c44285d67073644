/*
 * Turns push-message payloads into app actions. callMainIntentServiceUsingFeatureStatus treats an
 * integer status as bit flags, least significant first, and each set bit starts one action: bit 0
 * sets block_state and sends command 2, bit 7 downloads policies, bit 8 runs tasks, bit 9 shows a
 * message, bit 10 stores a server string. The same sync_id string is reused as the payload for
 * whichever actions fire. The remaining helpers start backup, restore and message activities with
 * FLAG_ACTIVITY_NEW_TASK, since the caller's context may not be an Activity.
 */
package com.syviNia.antiTheftCloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

import com.syviNia.backup.ContactBackupPopUpActivity;
import com.syviNia.backup.PopupBeforeGcmDownload;
import com.syviNia.backup.SMSbackupDBActivity;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.communication.PolicyFormatDownloader;
import com.syviNia.communication.ShowServerMessage;
import com.syviNia.communication.TaskSetter;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities
{
	/**
	 * Base URL of the Demo Server (such as http://my_host:8080/gcm-demo)
	 */
	public static final String SERVER_URL = "http://192.168.2.143:8080/gcm-demo";

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "GCMDemo";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric sync_id before any log is
	 * written or service started.
	 */
	public static void callMainIntentService(Context context, int command,
			String sync_id)
	{
		int mySyncID = Integer.parseInt(sync_id);
		WriteLogToFile.write_general_log(
				"CommonUtilities - CallMainIntServ Command = " + command
						+ " Sync Id = " + sync_id, context);
		Intent mainIntService = new Intent(context, MainIntentService.class);
		mainIntService.putExtra("sync_id", mySyncID);
		mainIntService.putExtra("command", command);
		context.startService(mainIntService);
	}

	public static void callMainIntentServiceUsingFeatureStatus(Context context,
			int gcm_status, String sync_id)
	{
			WriteLogToFile.write_general_log(
					"CommonUtilities - CallMainIntServ Sync Id = " + sync_id
							+ "Feature Status = " + gcm_status, context);

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();

			// -2 is a special status that maps straight to command 5 with the given sync_id,
			// skipping the bit decoding.
			if (gcm_status == -2)
			{
				callMainIntentService(context, 5, sync_id);
			}
			else
			{
				// Example: status 129 = 1 + 128 sets bin[0] and bin[7], so block_state is set and
				// policies are downloaded. Bits 1 to 6 and 11 to 13 trigger nothing here.
				int mYcommand[] = convertToBinary(gcm_status);

				WriteLogToFile.write_general_log(
						"CommonUtilities - CallMainIntServ mYcommand = "
								+ Arrays.toString(mYcommand), context);
				if (mYcommand[0] == 1)
				{
					editor.putBoolean("block_state", true);
					// Committed before the service starts, so it reads block_state as true.
					editor.commit();
					try
					{
						// The id "1" is fixed here, so the parse inside cannot fail; the catch
						// only logs a stack trace for other start failures.
						callMainIntentService(context, 2, "1");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				if (mYcommand[7] == 1)
				{
					downloadPolicies(context);
				}

				// Skipped for the END_POINT_SECURITY product; otherwise sync_id must hold
				// "task|syncId" for executeTask.
				if (mYcommand[8] == 1
						&& CustomizableClass.PRODUCT != CustomizableClass.Products.END_POINT_SECURITY)
				{
					executeTask(context, sync_id);
				}

				if (mYcommand[9] == 1)
				{
					showServerMessage(context, sync_id);
				}
				// sync_id is stored as the new server string before the connection check, which
				// reads it from preferences; the log reads it back.
				if (mYcommand[10] == 1)
				{
					editor.putString("server_string", sync_id);
					editor.commit();

					commonGlobalVariables.CheckServerCoonection(context);
					WriteLogToFile.writeServerConnection(
							"IP change through GCM: CommonUtilities "
									+ preferences.getString("server_string",
											"null"), context);
				}
			}

	}

	/**
	 * Splits the low 14 bits, least significant first: 1024 gives bin[10] = 1. Higher bits are
	 * dropped. A negative number yields -1 remainders (e.g. -3 % 2 = -1), so no "== 1" test
	 * matches.
	 */
	public static int[] convertToBinary(int number)
	{
		int bin[] = new int[14];
		bin[0] = number % 2;
		number = number / 2;
		bin[1] = number % 2;
		number = number / 2;
		bin[2] = number % 2;
		number = number / 2;
		bin[3] = number % 2;
		number = number / 2;
		bin[4] = number % 2;
		number = number / 2;
		bin[5] = number % 2;
		number = number / 2;
		bin[6] = number % 2;
		number = number / 2;
		bin[7] = number % 2;
		number = number / 2;
		bin[8] = number % 2;
		number = number / 2;
		bin[9] = number % 2;
		number = number / 2;
		bin[10] = number % 2;
		number = number / 2;
		bin[11] = number % 2;
		number = number / 2;
		bin[12] = number % 2;
		number = number / 2;
		bin[13] = number % 2;
		number = number / 2;

		return bin;
	}

	/**
	 * Logs a message that is to be displayed.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message)
	{
		WriteLogToFile.write_general_log(
				"CommonUtilities - Display Msg = " + message, context);
	}

	/**
	 * Expects "task|syncId"; split takes a regex, hence the escaped pipe, and input without a pipe
	 * throws ArrayIndexOutOfBoundsException. The sync id is stored in "last_task_sync_id" before
	 * any task runs.
	 */
	public static void executeTask(Context context, String task_sync_id)
	{
		WriteLogToFile.writeCommunicationLog("Task syncId and task - "
				+ task_sync_id, context);

		String taskANDsyncId[] = task_sync_id.split("\\|");
		String task = taskANDsyncId[0];
		String sync_id = taskANDsyncId[1];

		WriteLogToFile.writeCommunicationLog("Task =  " + task + "Sync ID = "
				+ sync_id, context);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("last_task_sync_id", sync_id);
		edit.commit();
		TaskSetter taskSetter = new TaskSetter(context);
		// A command string (codes 5001 and up, with {-separated tasks and :-parameters) goes to
		// TaskSetter whole; a number below that holds task bits.
		if (task.contains("{") || task.contains(":") || Integer.parseInt(task) >= 5001)
		{
			taskSetter.decodeTasks(task);
			return;
		}
		// Example: task "5" sets bits 0 and 2, so 5003 and then 5001 are decoded; dispatch always
		// runs in the order 5003, 5002, 5001.
		int mYcommand[] = parseSyncIDForTask(Integer.parseInt(task));

		if (mYcommand[0] == 1)
		{
			taskSetter.decodeTasks(String.valueOf(5003));
		}
		if (mYcommand[1] == 1)
		{
			taskSetter.decodeTasks(String.valueOf(5002));
		}

		if (mYcommand[2] == 1)
		{
			taskSetter.decodeTasks(String.valueOf(5001));
		}

	}

	/**
	 * Only the three lowest bits are kept, least significant first; higher bits are ignored.
	 */
	public static int[] parseSyncIDForTask(int number)
	{
		int bin[] = new int[3];
		bin[0] = number % 2;
		number = number / 2;
		bin[1] = number % 2;
		number = number / 2;
		bin[2] = number % 2;
		number = number / 2;

		return bin;
	}

	public static void downloadPolicies(Context context)
	{
		WriteLogToFile.writeCommunicationLog("Download Policies called",
				context);
		Intent i = new Intent(context, PolicyFormatDownloader.class);
		// Marks the download as not triggered by an alarm and of the policy type.
		i.putExtra("is_call_from_alarm", false);
		i.putExtra("is_type_policy", true);
		context.startService(i);
	}

	public static void callBackupSMS(Context context)
	{
		Intent i = new Intent(context, SMSbackupDBActivity.class);
		// Type "1" selects backup; Restore passes "2" to the same activity.
		i.putExtra("type", "1");
		i.putExtra("is_called_from_gcm_for_backup_restore", true);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static void callBackupContacts(Context context)
	{
		Intent i = new Intent(context, ContactBackupPopUpActivity.class);
		i.putExtra("is_called_from_gcm_for_backup_restore", true);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static void Restore(Context context, String file_name)
	{
		// ".db" anywhere in the name routes to SMS restore; every other name goes to the download
		// prompt.
		if (file_name.contains(".db"))
		{
			Intent i = new Intent(context, SMSbackupDBActivity.class);
			i.putExtra("type", "2");
			i.putExtra("is_call_for_sms_restore", true);
			i.putExtra("gcmfile", file_name);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		else
		{
			Intent i = new Intent(context, PopupBeforeGcmDownload.class);
			i.putExtra("File_Name", file_name);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	
	  public static void showServerMessage( Context context, String
	  message) {
	  
	  Events eobj =new Events(context); 
	  eobj.eventShowMessageSuccess(); 
	  Database database = new Database(context);
	  database.open(); 
	  // Only the "%20" escape is undone; other percent-escapes stay as they are. replaceAll takes
	  // a regex, but this pattern has no special characters.
	  String	message_to_show = message.replaceAll("%20", " ");

	  // The message is saved to history before the activity starts, so it is recorded even if it
	  // is never viewed.
	  database.insertMessageHistory(message_to_show); database.close();
	  Intent i = new Intent(context, ShowServerMessage.class);
	  // With MULTIPLE_TASK, each message opens in its own task rather than reusing one already
	  // showing.
	  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK); 
	  i.putExtra("server_message_to_be_shown",message_to_show);
	  context.startActivity(i);
	  
	  }

}
