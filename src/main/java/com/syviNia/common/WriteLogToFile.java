/*
 * Appends timestamped lines, tagged with the calling file, method and line, to per-category text
 * files under getDirectoryPath(context)/eScan/eScan_log/<yyyy-MM-dd>/, so each day gets its own
 * folder. Every writer takes the same path: check the storage flags captured at class load, build
 * the dated file path, call creat_folder_and_file if the file is missing, open the file in append
 * mode, pick a stack frame, write one line and close. That creation step also makes the day's
 * folder and deletes the folder dated seven days earlier. write_general_log and
 * write_update_log_details also require the key_debug_status preference to be true.
 */
package com.syviNia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteLogToFile {

	/**
	 * Marker passed by the message-less overloads; a pos-3 writer that receives exactly this
	 * string looks one stack frame higher, and the marker itself is written as the message text.
	 */
	public static final String EMPTY = "~";

	/**
	 * Evaluated once when the class is initialised, so mounting or unmounting of external storage
	 * after that is not seen by any writer; it is also a public non-final field that other code
	 * can reassign.
	 */
	public static Boolean check_sd_card_mounted = Environment
			.getExternalStorageState()
			.equals(Environment.MEDIA_MOUNTED);
	
	/**
	 * True when storage is mounted read-only, not when it is writable; every writer proceeds only
	 * when this is false and the mounted flag is true.
	 */
	public static Boolean check_sd_card_writable = 
			Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		
	/**
	 * Message-less form: logs the EMPTY marker to escan_general.txt under the same
	 * debug-preference gate, and the pos increment makes the caller of this overload the recorded
	 * source.
	 */
	public static void write_general_log(Context context) {
		write_general_log(EMPTY,context);
	}

	/**
	 * Writes to escan_general.txt only when context and str are non-null, the default shared
	 * preferences hold key_debug_status as true, and storage was mounted and not read-only at
	 * class load; otherwise it returns without writing.
	 */
	public static void write_general_log(String str, Context context) {
		if (context != null && str != null) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key and a stored false both skip logging, since getBoolean falls back to
		// false.
		if (settings.contains("key_debug_status")
				&& settings.getBoolean("key_debug_status", false)) {
			if (check_sd_card_mounted && !check_sd_card_writable) {
				if (context != null && str != null) {
					try {
						File path_to_check = new File(
								commonGlobalVariables
										.getDirectoryPath(context)
										+ "/eScan/eScan_log/"
										+ current_file_name());

						// path_to_check is used only as a string prefix; each category gets its
						// own file inside the day's folder.
						File fp = new File(path_to_check + "/escan_general.txt");

						// Creating a missing file is the only place the day's folder is made and
						// the week-old folder is removed, so cleanup runs only when some log file
						// is first created.
						if (!fp.exists()) {
							creat_folder_and_file(fp, context);
						}
						// Append mode keeps earlier lines; the file is opened and closed on every
						// call, so no handle stays open between calls.
						BufferedWriter buf = new BufferedWriter(new FileWriter(
								fp, true));
						try {
						
						// stack frame of the caller; one frame deeper when reached through the no-message overload
						int pos = 3;
						
						if(str.equals(EMPTY)){
							pos++;
						}

						// Math.min clamps the index to the last frame so a shallow stack cannot
						// cause ArrayIndexOutOfBoundsException. Example: write_infection_log(ctx)
						// calls write_general_log(EMPTY, ctx), pos becomes 4, and the frame above
						// write_infection_log is the one reported.
						StackTraceElement ste = Thread.currentThread()
								.getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];

						// Line layout: weekday, month, day and 12-hour time with AM/PM marker,
						// then " >> file > method:line --> " and the message; newLine then adds
						// the platform line separator.
						buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
								System.currentTimeMillis())
								+ " >> "
								+ ste.getFileName()
								+ " > "
								+ ste.getMethodName()
								+ ":"
								+ ste.getLineNumber()
								+ " --> "
								+ str);
						
						buf.newLine();
						} finally {
							// Closes the writer even when append or newLine throws; the
							// IOException then reaches the outer catch.
							buf.close();
						}
					} catch (IOException e) {
						// Failures are only printed, so callers get no signal that a line was
						// lost.
						e.printStackTrace();
					}
				}
			}
		}}
	}
	
	/**
	 * Writes to escan_vpn.txt with no debug gate and no null checks; if str is null, str.equals
	 * throws a NullPointerException that the IOException catch does not handle.
	 */
	public static void writeVpnLog(String str, Context context) {			
			if (check_sd_card_mounted && !check_sd_card_writable) {
				try {
					File path_to_check = new File(
							commonGlobalVariables
									.getDirectoryPath(context)
									+ "/eScan/eScan_log/"
									+ current_file_name());

					File fp = new File(path_to_check + "/escan_vpn.txt");

					if (!fp.exists()) {
						creat_folder_and_file(fp, context);
					}
					BufferedWriter buf = new BufferedWriter(new FileWriter(
							fp, true));
					try {
					
					int pos = 3;
					
					if(str.equals(EMPTY)){
						pos++;
					}

					StackTraceElement ste = Thread.currentThread()
							.getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];

					buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
							System.currentTimeMillis())
							+ " >> "
							+ ste.getFileName()
							+ " > "
							+ ste.getMethodName()
							+ ":"
							+ ste.getLineNumber()
							+ " --> "
							+ str);
					
					buf.newLine();
					} finally {
						buf.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	/**
	 * Appends to the same escan_general.txt as write_general_log but skips the debug-preference
	 * check, so these lines appear even when debugging is off; null context or str is ignored.
	 */
	public static void write_general_default_log(String str, Context context, int code){
		if (context != null && str != null) {
			if (check_sd_card_mounted && !check_sd_card_writable) {
				if (context != null && str != null) {
					try {
						File path_to_check = new File(
								commonGlobalVariables
										.getDirectoryPath(context)
										+ "/eScan/eScan_log/"
										+ current_file_name());

						File fp = new File(path_to_check + "/escan_general.txt");

						if (!fp.exists()) {
							creat_folder_and_file(fp, context);
						}
						BufferedWriter buf = new BufferedWriter(new FileWriter(
								fp, true));
						
						int pos = 3;
						
						if(str.equals(EMPTY)){
							pos++;
						}

						StackTraceElement ste = Thread.currentThread()
								.getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];

						buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
								System.currentTimeMillis())
								+ " >> "
								+ ste.getFileName()
								+ " > "
								+ ste.getMethodName()
								+ ":"
								+ ste.getLineNumber()
								+ " --> "
								+ str);
						
						buf.newLine();
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		
	}
	}

	/**
	 * Same flow as write_general_default_log, but the target is escan_test_tool.txt.
	 */
	public static void write_test_tool_log(String str, Context context, int code) {
		if (context != null && str != null) {
			if (check_sd_card_mounted && !check_sd_card_writable) {
				if (context != null && str != null) {
					try {
						File path_to_check = new File(
								commonGlobalVariables
										.getDirectoryPath(context)
										+ "/eScan/eScan_log/"
										+ current_file_name());

						File fp = new File(path_to_check + "/escan_test_tool.txt");

						if (!fp.exists()) {
							creat_folder_and_file(fp, context);
						}
						BufferedWriter buf = new BufferedWriter(new FileWriter(
								fp, true));
						
						int pos = 3;
						
						if(str.equals(EMPTY)){
							pos++;
						}

						StackTraceElement ste = Thread.currentThread()
								.getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];

						buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
								System.currentTimeMillis())
								+ " >> "
								+ ste.getFileName()
								+ " > "
								+ ste.getMethodName()
								+ ":"
								+ ste.getLineNumber()
								+ " --> "
								+ str);
						
						buf.newLine();
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		
	}
	}	
	
	/**
	 * Writes to escan_mdm.txt with no debug gate; the full path is built as one string, which
	 * yields the same file as the folder-then-file form used elsewhere.
	 */
	public static void writeCommunicationLog(String str,Context context){
		if (check_sd_card_mounted && !check_sd_card_writable) {
			try {
				
				File fp = new File(
						commonGlobalVariables.getDirectoryPath(context)
								+ "/eScan/eScan_log/"
								+ current_file_name()
								+ "/escan_mdm.txt");

				if (!fp.exists()) {
					creat_folder_and_file(fp, context);
				}
				BufferedWriter buf = new BufferedWriter(new FileWriter(fp, true));
				try {
				
				int pos = 3;
				
				if(str.equals(EMPTY)){
					pos++;
				}
				
				StackTraceElement ste = Thread.currentThread().getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];
				
					buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
							System.currentTimeMillis())
							+ " >> "
							+ ste.getFileName()
							+ " > "
							+ ste.getMethodName()
							+ ":"
							+ ste.getLineNumber()
							+ " --> "
							+ str);
				
				buf.newLine();
				} finally {
					buf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Writes to escan_event_cache.txt. The frame index is fixed at 4, one deeper than in the pos-3
	 * writers, so the line names the code one level above the direct caller.
	 */
	public static void writeEventLogCache(String str,Context context){

		if (check_sd_card_mounted && !check_sd_card_writable) {
			try {

				File fp = new File(
						commonGlobalVariables.getDirectoryPath(context)
								+ "/eScan/eScan_log/"+current_file_name()+"/escan_event_cache.txt");

				if (!fp.exists()) {
					creat_folder_and_file(fp, context);
				}
				BufferedWriter buf = new BufferedWriter(new FileWriter(fp, true));

				// The EMPTY branch below assigns the same value, so the marker gets no extra frame
				// here.
				int pos = 4;

				if(str.equals(EMPTY)){
					pos = 4;
				}

				StackTraceElement ste = Thread.currentThread().getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];

					buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
							System.currentTimeMillis())
							+ " >> "
							+ ste.getFileName()
							+ " > "
							+ ste.getMethodName()
							+ ":"
							+ ste.getLineNumber()
							+ " --> "
							+ str);

				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Writes to escan_server_connection.txt with the same fixed frame index 4 as
	 * writeEventLogCache.
	 */
	public static void writeServerConnection(String str,Context context){
		if (check_sd_card_mounted && !check_sd_card_writable) {
			try {
				
				File fp = new File(
						commonGlobalVariables.getDirectoryPath(context)
								+ "/eScan/eScan_log/"
								+current_file_name()+"/escan_server_connection.txt");
				
				if (!fp.exists()) {
					creat_folder_and_file(fp, context);
				}
				BufferedWriter buf = new BufferedWriter(new FileWriter(fp, true));
				
				int pos = 4;
				
				if(str.equals(EMPTY)){
					pos = 4;
				}
				
				StackTraceElement ste = Thread.currentThread().getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];
				
					buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
							System.currentTimeMillis())
							+ " >> "
							+ ste.getFileName()
							+ " > "
							+ ste.getMethodName()
							+ ":"
							+ ste.getLineNumber()
							+ " --> "
							+ str);
				
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes to escan_event.txt, also reporting the frame at fixed index 4.
	 */
	public static void writeEventLog(String str,Context context){
		if (check_sd_card_mounted && !check_sd_card_writable) {
			try {
				
				File fp = new File(
						commonGlobalVariables.getDirectoryPath(context)
								+ "/eScan/eScan_log/" +current_file_name()+"/escan_event.txt");
				
				if (!fp.exists()) {
					creat_folder_and_file(fp, context);
				}
				BufferedWriter buf = new BufferedWriter(new FileWriter(fp, true));
				
				int pos = 4;
				
				if(str.equals(EMPTY)){
					pos = 4;
				}
				
				StackTraceElement ste = Thread.currentThread().getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];
				
					buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
							System.currentTimeMillis())
							+ " >> "
							+ ste.getFileName()
							+ " > "
							+ ste.getMethodName()
							+ ":"
							+ ste.getLineNumber()
							+ " --> "
							+ str);
				
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Routes the EMPTY marker to write_general_log, not to escan_infection.txt, so the line lands
	 * in escan_general.txt and only when key_debug_status is true.
	 */
	public static void write_infection_log(Context context) {
		write_general_log(EMPTY, context);
	}

	/**
	 * Writes to escan_infection.txt without the debug gate; null context or str is ignored.
	 */
	public static void write_infection_log(String str, Context context) {
		if (context != null && str != null) {
			if (check_sd_card_mounted && !check_sd_card_writable) {
				if (context != null && str != null) {
					try {
						File path_to_check = new File(
								commonGlobalVariables
										.getDirectoryPath(context)
										+ "/eScan/eScan_log/"
										+ current_file_name());

						File fp = new File(path_to_check
								+ "/escan_infection.txt");

						if (!fp.exists()) {
							creat_folder_and_file(fp, context);
						}
						BufferedWriter buf = new BufferedWriter(new FileWriter(
								fp, true));
						
						int pos = 3;
						
						if(str.equals(EMPTY)){
							pos++;
						}
						
						StackTraceElement ste = Thread.currentThread()
								.getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];

						buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
								System.currentTimeMillis())
								+ " >> "
								+ ste.getFileName()
								+ " > "
								+ ste.getMethodName()
								+ ":" + ste.getLineNumber() + " --> " + str);
						buf.newLine();
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Like the other message-less overloads, this goes to escan_general.txt under the debug gate,
	 * not to escan_registration.txt.
	 */
	public static void write_registration_log(Context context) {
		write_general_log(EMPTY, context);
	}

	/**
	 * Writes to escan_registration.txt with no null guard, so a null str reaches str.equals and
	 * throws NullPointerException.
	 */
	public static void write_registration_log(String str, Context context) {
			if (check_sd_card_mounted && !check_sd_card_writable) {
					try {
						File path_to_check = new File(
								commonGlobalVariables
										.getDirectoryPath(context)
										+ "/eScan/eScan_log/"
										+ current_file_name());

						File fp = new File(path_to_check
								+ "/escan_registration.txt");

						if (!fp.exists()) {
							creat_folder_and_file(fp, context);
						}
						BufferedWriter buf = new BufferedWriter(new FileWriter(
								fp, true));
						
						int pos = 3;
						
						if(str.equals(EMPTY)){
							pos++;
						}
						
						StackTraceElement ste = Thread.currentThread()
								.getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];

						buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
								System.currentTimeMillis())
								+ " >> "
								+ ste.getFileName()
								+ " > "
								+ ste.getMethodName()
								+ ":" + ste.getLineNumber() + " --> " + str);
						buf.newLine();
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
	}

	/**
	 * Sends the EMPTY marker to escan_general.txt via write_general_log, gated by
	 * key_debug_status.
	 */
	public static void write_scanning_log(Context context) {
		write_general_log(EMPTY, context);
	}

	/**
	 * Writes to escan_scanning.txt with no debug gate and no null check on str.
	 */
	public static void write_scanning_log(String str, Context context) {
		if (check_sd_card_mounted && !check_sd_card_writable) {
			try {
				
				File fp = new File(
						commonGlobalVariables.getDirectoryPath(context)
								+ "/eScan/eScan_log/"
								+ current_file_name()
								+ "/escan_scanning.txt");

				if (!fp.exists()) {
					creat_folder_and_file(fp, context);
				}
				BufferedWriter buf = new BufferedWriter(new FileWriter(fp, true));
				
				int pos = 3;
				
				if(str.equals(EMPTY)){
					pos++;
				}
					
				StackTraceElement ste = Thread.currentThread().getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];
				
				
					
					buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
							System.currentTimeMillis())
							+ " >> "
							+ ste.getFileName()
							+ " > "
							+ ste.getMethodName()
							+ ":"
							+ ste.getLineNumber() + " --> " + str);
				
				
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the EMPTY marker to escan_general.txt via write_general_log, gated by
	 * key_debug_status.
	 */
	public static void write_update_log(Context context) {
		write_general_log(EMPTY, context);
	}

	/**
	 * Writes to escan_update.txt without the debug gate; null context or str is ignored.
	 */
	public static void write_update_log(String str, Context context) {
		if (context != null && str != null) {
			if (check_sd_card_mounted && !check_sd_card_writable) {
				if (context != null && str != null) {
					try {
						File path_to_check = new File(
								commonGlobalVariables
										.getDirectoryPath(context)
										+ "/eScan/eScan_log/"
										+ current_file_name());

						File fp = new File(path_to_check
								+ "/escan_update.txt");

						if (!fp.exists()) {
							creat_folder_and_file(fp, context);
						}
						BufferedWriter buf = new BufferedWriter(new FileWriter(
								fp, true));
						
						int pos = 3;
						
						if(str.equals(EMPTY)){
							pos++;
						}
						
						StackTraceElement ste = Thread.currentThread()
								.getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];

						buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
								System.currentTimeMillis())
								+ " >> "
								+ ste.getFileName()
								+ " > "
								+ ste.getMethodName()
								+ ":" + ste.getLineNumber() + " --> " + str);
						buf.newLine();
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Targets the same escan_update.txt as write_update_log but writes only when key_debug_status
	 * is true, so these lines interleave with the ungated update lines in one file.
	 */
	public static void write_update_log_details(String str,Context context,int code){
		if (context != null && str != null) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (settings.contains("key_debug_status")
					&& settings.getBoolean("key_debug_status", false)) {
				if (check_sd_card_mounted && !check_sd_card_writable) {
					if (context != null && str != null) {
						try {
							File path_to_check = new File(
									commonGlobalVariables
											.getDirectoryPath(context)
										+ "/eScan/eScan_log/"
										+ current_file_name());
	
							File fp = new File(path_to_check
									+ "/escan_update.txt");
	
							if (!fp.exists()) {
								creat_folder_and_file(fp, context);
							}
							BufferedWriter buf = new BufferedWriter(new FileWriter(
									fp, true));
							
							int pos = 3;
							
							if(str.equals(EMPTY)){
								pos++;
							}
							
							StackTraceElement ste = Thread.currentThread()
									.getStackTrace()[Math.min(pos, Thread.currentThread().getStackTrace().length - 1)];
	
							buf.append(DateFormat.format("E MMM dd h:mm:ssaa",
									System.currentTimeMillis())
									+ " >> "
									+ ste.getFileName()
									+ " > "
									+ ste.getMethodName()
									+ ":" + ste.getLineNumber() + " --> " + str);
							buf.newLine();
							buf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
		}
	}
	}
				}

	/*
	 * current date, used as the name of the day's log folder
	 */

	public static String current_file_name() {
		String time_stamp = null;
		// Uses the device's default time zone, so the daily folder switches at local midnight; a
		// new formatter is built on each call instead of sharing one SimpleDateFormat instance.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		String fileName = formatter.format(now);
		time_stamp = fileName;
		return time_stamp;
	}

	/**
	 * Returns the yyyy-MM-dd name of the day exactly seven days before now, which is the one
	 * folder creat_folder_and_file removes.
	 */
	public static String folder_to_del() {
		String past_date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms is computed in int arithmetic and stays below
		// Integer.MAX_VALUE (2,147,483,647), so it does not overflow before being subtracted from
		// the long time.
		long prev_time = now.getTime() - 7 * 24 * 60 * 60 * 1000;
		String dateString = formatter.format(new Date(prev_time));
		past_date = dateString;

		return past_date;
	}

	/**
	 * Deletes a file, or a directory tree children first, because File.delete removes only empty
	 * directories.
	 */
	public static void deletefile(File dir) {
		try {
			if (dir.isDirectory()) {
				// listFiles returns null when the directory cannot be listed; the resulting
				// NullPointerException is swallowed by the Throwable catch and this tree is left
				// as is.
				File[] files = dir.listFiles();

				for (File f : files) {
					deletefile(f);
				}
				// Delete results are ignored; a child that could not be deleted leaves this
				// directory non-empty, so its delete returns false and the directory stays.
				dir.delete();
			} else {
				dir.delete();
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Called when a log file is missing: makes sure today's folder exists, creates the empty file,
	 * then removes the folder dated seven days back; every caller here passes a file inside
	 * today's folder, the only folder this method creates.
	 */
	public static void creat_folder_and_file(File fp, Context context) {
		try {
			File new_folder = new File(
					commonGlobalVariables.getDirectoryPath(context)
							+ "/eScan/eScan_log/" + current_file_name());
			if (!new_folder.exists()) {
				new_folder.mkdirs();
			}

			// createNewFile returns false without error if the file already exists; if the folder
			// could not be made it throws IOException, which is printed, and the caller's
			// FileWriter then makes its own attempt to open the file.
			fp.createNewFile();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// old file deletion

		try {
			// Runs in its own try after creation, so a cleanup failure cannot block the new file;
			// a folder is removed only if some log file is first created exactly seven days after
			// its date, so older folders otherwise remain.
			File old_folder_to_del = new File(
					commonGlobalVariables.getDirectoryPath(context)
							+ "/eScan/eScan_log/" + folder_to_del());
			if (old_folder_to_del.exists()) {
				deletefile(old_folder_to_del);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
