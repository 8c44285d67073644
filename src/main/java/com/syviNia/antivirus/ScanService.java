/*
 * Runs antivirus scans in a background Android service. onStartCommand reads the command and scan
 * type from the intent extras, starts an AVScanThread (or an InstallationScanThread for a newly
 * installed package) and posts a progress notification. Scan threads report back to CustomHandler
 * or installationHandler with Bundles holding status, progress and threat keys; CustomHandler runs
 * the elapsed-time timer, the wake lock, the threat screens and the final report. Activities bind
 * and talk to the service through mMessenger, handing over a reply Messenger that then receives
 * every scan message, time tick and pause or resume state. Scans requested remotely while the
 * service is busy are stored as flags in shared preferences and chained after the current scan
 * ends.
 */
package com.syviNia.antivirus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.communication.SoftwareInformation;
import com.syviNia.license.License;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The context field is set only when onStartCommand runs, so the handlers and callAlarm depend on
 * a start command having arrived first.
 */
public class ScanService extends Service
{
		/**
		 * Action used to send a pending remote scan request back into this service;
		 * broadcastReceiver is registered for it just before the broadcast goes out.
		 */
		public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";
		private static final String TAG = "ScanService";
		/**
		 * Extra key for the scan type; onStartCommand, createMyNotification and the report use the
		 * literal "scan_type" rather than this constant, so a change here must be made there as
		 * well.
		 */
		public static final String SCAN_TYPE = "scan_type";
		public static final String SHOW_SCAN_ACTIVITY = "showScanActYyivity";
		public static final String SCAN_PATH = "scanPath";
		public static final String TIME_STRING = "timeString";

		public static final int VIRUS_ACTIVITY = 1;
		public static final int SCAN_ACTIVITY = 2;
		/**
		 * Extra key whose int value, SCAN or CLOSE, selects the branch in onStartCommand; an
		 * intent without it just returns START_STICKY.
		 */
		public static final String COMMAND = "command";
		public static final String IS_DELETED = "isDeleted";
		/**
		 * Preference flag set when the user cancels; the end-of-scan handling reads it to skip the
		 * scan-end event and then resets it.
		 */
		public static final String IS_SCAN_ABORTED = "is_scan_aborted";
		public static final int SCAN = 0;
		public static final int CLOSE = 1;
		
		/**
		 * Message what codes for the Messenger protocol. Several share a value
		 * (MSG_FROM_USER_SCAN_ACTIVITY and MSG_TIME_VALUE are both 1), so their meaning depends on
		 * the direction: mMessenger handles incoming codes, and MSG_TIME_VALUE is only sent out to
		 * the registered activity.
		 */
		public static final int MSG_SCAN_MESSAGE = 0;
		public static final int MSG_TIME_VALUE = 1;
		public static final int MSG_UNREGISTER_CLIENT = 6;
		public static final int MSG_FROM_USER_SCAN_ACTIVITY = 1;
		public static final int MSG_FROM_USER_ACTION_ACTIVITY = 2;
		public static final int MSG_PAUSE = 3;
		public static final int MSG_CANCEL = 4;
		public static final int MSG_RESUME = 5;
		public static final int MSG_FROM_INFORMATION_POPUP = 7;
		public static final int MSG_MAXIMIZE_POPUP = 8;
		public static final int MSG_UNREGISTER_INFO = 9;
		public static final int MSG_START_FROM_RECEIVER = 0;
		/**
		 * Notification id used for the scan-skipped notice.
		 */
		private static final int ESCAN_SCAN_NOTIFICATION = 2;
		/**
		 * Action used to pass a pending update request to UpdateService through
		 * broadcastReceiverForUpdate.
		 */
		public static final String BROADCAST_ACTION_FOR_UPDATE = "com.escan.broadcastaction";
		
		/**
		 * Static so other classes can query it; the timer task reads it to stop counting seconds
		 * while the scan is paused.
		 */
		private static boolean isPaused = false;
		private RemoteViews contentView;
		/**
		 * True from a successful scan thread start until the end status arrives or the service is
		 * destroyed; other components read it through isRunning().
		 */
		private static boolean isRunning = false;
		
		/**
		 * Seconds elapsed in the current scan, reset on the start status and raised once per timer
		 * tick.
		 */
		protected int timerCount = 0;
		private AVScanThread scanThread;
		protected Timer timer;
		private Notification notification;
		public static final int INSTALLED_APPLICATION_SAFE = 10;
		private Context context;
		boolean isTaskCalledFromGCM = false;
		TimerTask timerTask = null;
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
			}
		};
		
		/**
		 * One-shot receiver: it unregisters itself on the first broadcast, then restarts this
		 * service with the same extras. This is how a pending remote scan is chained after the
		 * current one ends.
		 */
		private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Bundle bundle = intent.getExtras();
				getApplicationContext().unregisterReceiver(this);
				Intent mintent = new Intent(context, ScanService.class);
				mintent.putExtras(bundle);
				mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mintent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				getApplicationContext().startService(mintent);
			}
		};
		
		/**
		 * Same one-shot pattern as broadcastReceiver, but it hands the extras to UpdateService to
		 * run a pending update.
		 */
		private BroadcastReceiver broadcastReceiverForUpdate = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Bundle bundle = intent.getExtras();
				getApplicationContext().unregisterReceiver(this);
				Intent mintent = new Intent(context, UpdateService.class);
				mintent.putExtras(bundle);
				mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mintent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				getApplicationContext().startService(mintent);
			}
		};

		
			/**
			 * Falls back to the path from getOldDatabasePath and schedules an RTC_WAKEUP broadcast
			 * to Schedule_Scan_BroadCast with action updateNotification one week ahead:
			 * 7*24*60*60*1000 = 604,800,000 ms, which fits in an int before it is added to the
			 * long time. Cancelling first replaces an earlier alarm with the same PendingIntent.
			 * commit() writes the preferences synchronously, so the next reader sees the new path.
			 */
			private static void changeDatabasePath(final Context context)
			{
				long updateTime = new Date().getTime();
				Intent intent = new Intent(context, Schedule_Scan_BroadCast.class);
				intent.setAction("updateNotification");
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				am.cancel(sender);
				am.set(AlarmManager.RTC_WAKEUP, updateTime + 7*24*60*60*1000, sender);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = pref.edit();
				editor.putLong("update_date", updateTime);		
				String databasePath = commonGlobalVariables.getOldDatabasePath(context);
				editor.putString("databasePath", databasePath);		
				editor.commit();	
			}
			
			public static boolean isPaused()
			{
				return isPaused;
			}

			/**
			 * Counters kept by this service instance that feed ReportActivity. deleteCount and
			 * skippedCount come from the user's choices on threats; virusCount counts infected
			 * reports.
			 */
			private int deleteCount = 0;
			private InstallationScanThread installationScanThread = null;
			/**
			 * Copy of the most recent CustomHandler message. It is replayed to a scan activity
			 * when that activity registers, so a reopened screen shows the current state at once.
			 */
			private Message lastMessage = null;
			/**
			 * Reply Messenger of InformationPopUpActivity; it is sent what 1 when the scan ends.
			 */
			private Messenger mInformationActivity = null;
			public static boolean isRunning()
			{
				return isRunning;
			}

			private String applicationName;
		
			/**
			 * Tests the stored database path by initializing and destroying a BDAVSDK instance
			 * against it, with the cache directory as the temp folder. A missing preference passes
			 * the default "not found". A missing native library, an SDK error or any other
			 * exception switches to the older path through changeDatabasePath. The method returns
			 * true after every one of these outcomes.
			 */
			public static boolean verifyAVDatabase(final Context context)
			{
				WriteLogToFile.write_general_log("Scan Service - verify db", context);
				try
				{
					String tempPath = context.getCacheDir().getPath();
					String databasePath = PreferenceManager.getDefaultSharedPreferences(context).getString("databasePath", "not found");
					BDAVSDK avSDK = new BDAVSDK();
					avSDK.init(databasePath, tempPath);
					avSDK.destroy();
				}
				catch (UnsatisfiedLinkError unsatisfiedLinkError)
				{
					changeDatabasePath(context);
				}
				catch (BDAVException e)
				{
					changeDatabasePath(context);
				}
				catch (Exception e)
				{
					changeDatabasePath(context);
				}
				
				return true;
			}

			/**
			 * Formats seconds as HH:MM:SS with two-digit padding. For 3725: sec is 5, min is 62,
			 * hours is 1, then min becomes 2, giving "01:02:05". Hours are not wrapped, so 360000
			 * seconds gives "100:00:00".
			 */
			public static String timeString(int time)
			{
				int sec = time % 60;
				int min = (time / 60);
				int hours = min / 60;
				min = min % 60;
				return (hours > 9 ? String.valueOf(hours) : ("0"+ String.valueOf(hours))) + ":" + (min > 9 ? String.valueOf(min) : ("0"+ String.valueOf(min))) + ":" + (sec > 9 ? String.valueOf(sec) : ("0"+ String.valueOf(sec)));
			}

			/*
			 * Starts a scan thread for the requested scan type. An installation
			 * scan runs in its own thread. If a scan or an update is already
			 * running, a scan requested remotely is marked as pending, a local
			 * request shows a "scan skipped" notification or the information
			 * popup instead.
			 */
			@Override
			public int onStartCommand(Intent intent, int flags, int startId)
			{
				// START_STICKY asks the system to recreate the service after it is killed; the
				// system then delivers a null intent, which the next check answers with
				// START_NOT_STICKY.
				int res = START_STICKY;
				context = this;
				if (intent == null)
				{
					return START_NOT_STICKY;
				}
				else
				{
					Bundle bundle = intent.getExtras();
					if(bundle != null && bundle.containsKey(COMMAND)){
						int command = bundle.getInt(COMMAND);
						switch(command){
							
							case SCAN:
							{
								if(scanThread == null && !verifyAVDatabase(context))
								{
									notification = commonGlobalVariables.notifyFirst(this);
									return START_NOT_STICKY;
								}
								// With no scan_type extra the request defaults to a full scan
								// (type 0); scanPath keeps its previous value when the extra is
								// absent.
								scanType = 0;
								if (bundle != null)
								{
									if (bundle.containsKey("scan_type"))
									{
										scanType = bundle.getInt("scan_type");
									}
									if (bundle.containsKey("scanPath"))
									{
										scanPath = bundle.getString("scanPath");
									}
								}
								// One object is created per service instance and passed to init of
								// every scan thread and installation scan thread.
								if (object == null)
								{
									object = new Object();
								}
								// Requests marked as coming from a remote task never show UI when
								// the service is busy. Instead they set a pending flag that the
								// end-of-scan handling picks up.
								isTaskCalledFromGCM = bundle.getBoolean("is_task_called_from_gcm", false);
								SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor editor = pref.edit(); 
								if (isTaskCalledFromGCM)
								{
									// A remote scan starts only when neither a scan nor an update
									// is running.
									if (!isRunning)
									{
										if(!UpdateService.isRunning)
										{
											// The notification is posted before init. On init
											// failure notifyFirst is called and nManager is
											// cleared, so onDestroy does not repeat that call.
											this.createMyNotification();
											if (scanThread != null)
											{
												scanThread.abortScan();
											}
											try
											{
												SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
												String databasePath = prefs.getString("databasePath", "not found");
												// init must succeed before start. On failure the
												// field goes back to null, so later messages find no
												// active scan.
												scanThread = new AVScanThread(new CustomHandler(), getPackageManager(), this, scanType, scanPath);
												scanThread.init(databasePath, getCacheDir().getPath(), object);
											}
											catch (BDAVException | UnsatisfiedLinkError e)
											{
												scanThread = null;
												commonGlobalVariables.notifyFirst(this);
												nManager = null;
												return START_NOT_STICKY;
											}
											scanThread.start();
											isRunning = true;
											editor.putInt("ScanType", scanType);
											// Starting a scan clears the pending flag of its own
											// kind: type 0 maps to the full-scan flag and every
											// other type to the memory-scan flag.
											if (scanType == 0)
											{
												editor.putBoolean("is_full_scan_pending", false);
											}
											else
											{
												editor.putBoolean("is_memory_scan_pending", false);
											}
											editor.commit();
										}
										else
										{
											// An update is running, so the request is stored as
											// pending and no thread starts.
											if (scanType == 0)
											{
												editor.putBoolean("is_full_scan_pending", true);
											}
											else
											{
												editor.putBoolean("is_memory_scan_pending", true);
											}
											editor.commit();
										}
									}
									else
									{
										// A scan is already running. The request is queued the
										// same way, and the end of the current scan restarts the
										// service for it.
										if (scanType == 0)
										{
											editor.putBoolean("is_full_scan_pending", true);
										}
										else
										{
											editor.putBoolean("is_memory_scan_pending", true);
										}
										editor.commit();
										return START_STICKY;
									}
								}
								else
								{
									// Type 4 scans one installed package: scanPath holds its
									// package name, which is resolved to the APK's
									// publicSourceDir. If the package is not found, path stays
									// null and applicationName keeps its previous value. The scan
									// runs in its own thread beside any full scan and leaves
									// isRunning untouched.
									if(scanType == 4)
									{
										try
										{
											try
											{
												String path = null;
												try
												{
													ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(scanPath, 0);
													path = applicationInfo.publicSourceDir;
													applicationName =  applicationInfo.loadLabel(getPackageManager()).toString();
												}
												catch (PackageManager.NameNotFoundException e)
												{
													e.printStackTrace();
												}
												SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
												String databasePath = prefs.getString("databasePath", "not found");
												installationScanThread = new InstallationScanThread(installationHandler, getPackageManager(), ScanService.this, path);
												installationScanThread.init(databasePath, getCacheDir().getPath(), object);
												installationScanThread.start();
											}
											catch (BDAVException e)
											{
											}
										}
										catch (UnsatisfiedLinkError unsatisfiedLinkError)
										{
										}
									}
									else
									{
										if(!isRunning)
										{
											// Same start sequence as the remote path, without the
											// pending-flag bookkeeping.
											if(!UpdateService.isRunning)
											{
												this.createMyNotification();
												if (scanThread != null)
												{
													scanThread.abortScan();
												}
												try
												{
													SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
													String databasePath = prefs.getString("databasePath", "not found");
													scanThread = new AVScanThread(new CustomHandler(), getPackageManager(), this, scanType, scanPath);
													scanThread.init(databasePath, getCacheDir().getPath(), object);
												}
												catch (BDAVException | UnsatisfiedLinkError e)
												{
													scanThread = null;
													commonGlobalVariables.notifyFirst(this);
													nManager = null;
													return START_NOT_STICKY;
												}
												scanThread.start();
												isRunning = true;
												editor.putInt("ScanType", scanType).commit();
											}
											else
											{
												// An update is running, so the local scan is
												// dropped. A tappable notification that opens the
												// License screen tells the user the scan was
												// skipped.
												String msg = getString(R.string.scan_skipped_due_to_update_in_progress);
												Notification notification = new Notification(R.drawable.logo_default, getString(R.string.scan_skipped), System.currentTimeMillis());
												notification.flags = Notification.FLAG_AUTO_CANCEL;
												RemoteViews contentView;
												if (commonGlobalVariables.changeNotificationBg())
												{
													contentView = new RemoteViews(context.getPackageName(), R.layout.ics_missed_notification);
												}
												else
												{
													contentView = new RemoteViews(context.getPackageName(), R.layout.missed_notification_layout);
												}
												contentView.setImageViewResource(R.id.ivContentLogo, R.drawable.logo_default);
												contentView.setTextViewText(R.id.tvMessage, Html.fromHtml(msg));
												notification.contentView = contentView;
												NotificationManager nManager = (NotificationManager)context.getSystemService(Service.NOTIFICATION_SERVICE);
												Intent mintent = new Intent(context, License.class);
												mintent.setAction(Intent.ACTION_MAIN);
												mintent.addCategory(Intent.CATEGORY_LAUNCHER);
												mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
												PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
												notification.contentIntent = contentIntent;
												nManager.notify(ESCAN_SCAN_NOTIFICATION, notification);
												return START_NOT_STICKY;
											}
										}
										else
										{
											// A scan is already running: any type other than 5
											// brings up InformationPopUpActivity, while type 5
											// returns without showing anything.
											if(isRunning && scanType != 5)
											{
												Intent newIntent = new Intent(this, InformationPopUpActivity.class);
												newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(newIntent);
											}
											return res;
										}
									}
								}
								
								res = START_STICKY;
							}
							break;
								
							// Other command values change nothing and keep the service sticky.
							case CLOSE:
								res = START_STICKY;
							break;
							
							case SCAN_ACTIVITY:
								res = START_STICKY;
							break;
							
							default:
								res = START_STICKY;
								break;
						}
					}
					else
						res = START_STICKY;
					
					return res;
				}
			}

			/**
			 * Set on each SCAN command and read later by createMyNotification, CustomHandler and
			 * the Messenger handler, so a later request overwrites it while a scan thread is still
			 * running.
			 */
			private int scanType;
			private String scanPath;
			/*
			 * Removes the scan notification from the notification bar when the
			 * service is destroyed.
			 */
			@Override
			public void onDestroy()
			{
				super.onDestroy();
				// Clears the static flag so isRunning() reports no scan once the service is gone.
				isRunning = false;
				// nManager is non-null only after createMyNotification has run and before the scan
				// end or a failed init clears it.
				if (nManager != null)
				{
					commonGlobalVariables.notifyFirst(this);
					nManager = null;
				}
			}
			
		
			/*
			 * Returns the messenger binder used by the scan activities to
			 * control the scan.
			 */
		    private NotificationManager nManager;
			@Override
			public IBinder onBind(Intent intent)
			{
				return mMessenger.getBinder();
			}
		    /**
		     * Picks the progress notification text from scanType; an unlisted type keeps the
		     * generic full-scan text. The notification opens ScanTimeActivity. Full, memory and
		     * folder scans also open that screen at once, while installation and schedule scans
		     * run without bringing it up.
		     */
		    public void createMyNotification()
		    {
		    	nManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		    	String NotificationString = getString(R.string.full_scan);
		    	// scan types: 0 full, 2 memory, 3 folder, 4 installation, 5 schedule
		    	switch (scanType) {         
				case 0:              
		    		NotificationString = getString(R.string.full_scan_in_progress_);
					break;

				case 2:
					NotificationString = getString(R.string.memory_scan_in_progress_);
					break;
					
				case 3:
					NotificationString = getString(R.string.folder_scan_in_progress_);
					break;
					
				case 4:             
		    		NotificationString = getString(R.string.scanning_new_installation_) + " : " + scanPath;
					break;
					
				case 5:
					NotificationString = getString(R.string.schedule_scan_in_progress_);
					break;
		    		
				}
		    	Intent notificationIntent = new Intent(this, ScanTimeActivity.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("scan_type", scanType);
				// The notification is kept so later handlers can repoint its contentIntent.
				notification = commonGlobalVariables.notifyFirst(context,NotificationString, getString(R.string.scanning_In_Progress), 0,notificationIntent);
		    	if(scanType==0 || scanType==3 || scanType==2)
					startActivity(notificationIntent);
		    }
			/**
			 * Object passed to init of every scan thread; onStartCommand creates it the first time
			 * it is needed.
			 */
			private Object object ;
			/**
			 * Receives the single result message of an InstallationScanThread.
			 */
			private Handler installationHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					// msg.obj must be a Bundle. An "infected" key means a threat was found;
					// otherwise the installed app is reported, and announced as safe unless an
					// "error" key says the scan failed.
					Bundle bundle = (Bundle)msg.obj;
					if(bundle.containsKey("infected"))
					{
	    				// A threat opens InstallationVirusActionActivity with the file path and
	    				// threat name; no new-software event is sent in that case.
	    				playSound();
						Intent newIntent = new Intent(context, InstallationVirusActionActivity.class);
						Bundle newbundle = new Bundle();
						newbundle.putString("filePath", bundle.getString("path"));
						newbundle.putString("threatName", bundle.getString("infected"));
						newIntent.putExtras(newbundle);
						newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(newIntent);
					}
					else
					{
	    				NotificationManager nManager = (NotificationManager)context.getSystemService(Service.NOTIFICATION_SERVICE);
						// String.format gets the app label as an argument, so the label appears
						// only if the resource text contains a format specifier. The label falls
						// back to the package name.
						Notification notification = new Notification(R.drawable.logo_default, String.format(getString(R.string.installed_application) + " : ", (applicationName != null ? applicationName : scanPath)), System.currentTimeMillis());
						
						// Reports the install to Events with an identifier built as label|package,
						// for example "Example|com.example.app", together with the version,
						// install time and last update time.
						Events obj = new Events(ScanService.this.context);
						String appPackageName = getApplicationname(scanPath)+"|"+scanPath;
						PackageInfo manager = null;
						try {
							manager = context.getPackageManager().getPackageInfo(scanPath, 0);
						} catch (PackageManager.NameNotFoundException e1) {
							e1.printStackTrace();
						}
						// For "com.syviNia.mdm" the version comes from the app's own resource string
						// instead of the package manager.
						String version = manager != null ? manager.versionName : null;
						if(scanPath.equalsIgnoreCase("com.syviNia.mdm"))
						{
							version=context.getResources().getString(R.string.version_number);
						}
						Date installationTime = SoftwareInformation.getInstallTime(context.getPackageManager(), scanPath);
						Date UpdateTime = SoftwareInformation.apkUpdateTime(context.getPackageManager(), scanPath);
						obj.eventNewSoftwareInstalled(appPackageName,version,installationTime,UpdateTime);
						
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						RemoteViews contentView;
						if (commonGlobalVariables.changeNotificationBg())
						{
							contentView = new RemoteViews(context.getPackageName(), R.layout.ics_missed_notification);
						}
						else
						{
							contentView = new RemoteViews(context.getPackageName(), R.layout.missed_notification_layout);
						}
						contentView.setImageViewResource(R.id.ivContentLogo, R.drawable.logo_default);
						contentView.setTextViewText(R.id.tvMessage, Html.fromHtml(String.format(getString(R.string.installed_application) + " : ", (applicationName != null ? applicationName : scanPath))));
						notification.contentView = contentView;
						Intent mintent = new Intent(context, License.class);
						mintent.setAction(Intent.ACTION_MAIN);
						mintent.addCategory(Intent.CATEGORY_LAUNCHER);
						mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mintent, Notification.FLAG_AUTO_CANCEL);
						notification.contentIntent = contentIntent;
						// A result carrying "error" still sends the event but posts no
						// notification.
						if (!bundle.containsKey("error"))
						{
							nManager.notify(INSTALLED_APPLICATION_SAFE, notification);
						}
					}
					// The service stops only when no full scan thread remains. Otherwise
					// CustomHandler stops it at that scan's end, and it checks this field before
					// doing so.
					installationScanThread = null;
					if(scanThread == null)
					{
						stopSelf();
					}
						
				}
			};
			
			
			private int skippedCount = 0;
			/**
			 * Incoming side of the binder protocol returned by onBind. Activities identify
			 * themselves by the message what code and hand over a reply Messenger in replyTo.
			 */
			final Messenger mMessenger = new Messenger(new Handler() {
				@Override
				public void handleMessage(Message msg) 
				{
					switch(msg.what)
					{

					case MSG_FROM_USER_SCAN_ACTIVITY:
						// Registering replaces any earlier scan activity. The pause state is then
						// sent again so the new screen's controls match the thread.
						mUserActivity = msg.replyTo;
						try {
							if (lastMessage != null) // resend the last scan status to the newly registered activity
							{
								mUserActivity.send(Message.obtain(lastMessage));
							}
						} catch (RemoteException e1) {
							e1.printStackTrace();
						}
						// If isThreadRunning is true the service sends resumed; if false it pauses
						// the thread again and sends paused.
						if (scanThread != null) {
							if (scanThread.isThreadRunning())
							{
								resumeThread();
							}
							else
							{
								pauseThread();
							}
						}
						break;
					case MSG_UNREGISTER_CLIENT:
						mUserActivity = null;
						break;

					// Value 2, the same as MSG_FROM_USER_ACTION_ACTIVITY: the answer from the
					// threat screen. The scan was paused when the threat was reported, so an
					// IS_DELETED extra resumes it and counts the choice as deleted or skipped.
					// Without the extra, only the notification target changes back to
					// ScanTimeActivity.
					case SCAN_ACTIVITY:
						Intent notificationIntent = new Intent(ScanService.this,ScanTimeActivity.class);
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						notificationIntent.putExtra("scan_type", scanType);
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
								notificationIntent, 2);
						if (notification != null)
						notification.contentIntent = contentIntent;
						
						Bundle bundle = msg.getData();
						if(bundle != null && bundle.containsKey(IS_DELETED))
						{
							resumeThread();
							if(bundle.getBoolean(IS_DELETED))
								deleteCount++;
							else
								skippedCount++;
							
						}
						break;
						
					case MSG_PAUSE:
						WriteLogToFile.write_general_log("Scan Service - pause", context);
						pauseThread();
						break;
						
					// Cancel aborts the thread and sets IS_SCAN_ABORTED so the end handling
					// suppresses the scan-end event; with no scan thread nothing is recorded.
					case MSG_CANCEL:
						WriteLogToFile.write_general_log("Scan Service - cancel", context);
						if (scanThread == null)
							break;
						scanThread.abortScan();
						SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = pref.edit(); 
						editor.putBoolean(IS_SCAN_ABORTED, true);
						editor.commit();
						break;
						
					case MSG_RESUME:
						WriteLogToFile.write_general_log("Scan Service - resume", context);
						resumeThread();
						break;
						
					// The popup's Messenger receives only the end signal.
					case MSG_FROM_INFORMATION_POPUP:
						mInformationActivity = msg.replyTo;
						Log.v("reply to ", "added");
						break;
						
					// Reopens the scan progress screen for the current scanType.
					case MSG_MAXIMIZE_POPUP:	
						Intent newIntent = new Intent(context, ScanTimeActivity.class);
						newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						newIntent.putExtra("scan_type", scanType);
						startActivity(newIntent);
						break;
					case MSG_UNREGISTER_INFO:
						mInformationActivity = null;
						break;

					}
				}
			});
			
		    /**
		     * Handles every status message of AVScanThread. Each message is copied into
		     * lastMessage and forwarded to the registered scan activity before it is read. msg.obj
		     * must be a Bundle carrying status, infected or percentage keys.
		     */
		    private class CustomHandler extends Handler
			{
				/**
				 * Partial wake lock held from the start status to the end status, so the CPU keeps
				 * scanning with the screen off.
				 */
				private PowerManager.WakeLock newWakeLock;

				@Override
				public void handleMessage(Message msg)
				{
					// Message.obtain(msg) makes a copy because the original message is recycled
					// once handleMessage returns.
					lastMessage = Message.obtain(msg);
					
					if(mUserActivity != null){
						try
						{
							mUserActivity.send(Message.obtain(msg));
						} catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
					
					Bundle res = (Bundle) msg.obj;
					if (res.containsKey("status"))
					{
						if (res.getString("status").equals("start"))
						{
							// start Timer
							timerCount = 0;
							// A new Timer ticks every 1000 ms, starting with no delay. Ticks while
							// paused are skipped, so timerCount counts only active seconds: 70
							// ticks with 10 of them paused give 60, shown as "00:01:00".
							timer = new Timer();
							timerTask = new TimerTask()
							{
								@Override
								public void run()
								{
									if (!isPaused())
									{
										timerCount++;
										Message msg = new Message();
										msg.arg1 = timerCount;
										timeHandler.sendMessage(msg);
									}
								}

							};
							timer.schedule(timerTask, 0, 1000);
							PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
							newWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ScanService");
							newWakeLock.acquire();
							Events obj = new Events(ScanService.this.context);
							// Type 5, the schedule scan, reports a schedule-scan start event; all
							// other types report a plain scan start.
							if(scanType == 5)
							{
							obj.eventScheduleScanStarted();
							}
							else
							{
							obj.eventScanStarted();
							}
							return;
						}
						else if (res.getString("status").equals("end"))
						{
							// The end status tears down in this order: stop the timer, clear the
							// thread and the running flag, tell listeners through the
							// com.scan.receiver broadcast with Close, then call notifyFirst and
							// clear nManager so onDestroy does not repeat it.
							timer.purge();
							timer.cancel();
							timerTask.cancel();
							timerTask = null;
							timer = null;
							scanThread = null;
							isRunning = false;
							Intent i = new Intent("com.scan.receiver").putExtra("some_msg", "Close");
				            sendBroadcast(i);
							Intent notificationIntent = new Intent(context, License.class);
							notificationIntent.setAction(Intent.ACTION_MAIN);
							notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							commonGlobalVariables.notifyFirst(ScanService.this);
							nManager = null;
							if(mInformationActivity != null)	
							{
								try
								{
									mInformationActivity.send(Message.obtain(null,1));
								}
								catch(RemoteException e){
									e.printStackTrace();
								}
							}
							
								// The report combines the thread's count, finished flag and scan
								// type with the service's own deleted, skipped and infected
								// counters and the last formatted elapsed time.
								Intent newIntent = new Intent(context, ReportActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("totalScanned", res.getInt("count"));
								bundle.putInt("totalDeleted", deleteCount);
								bundle.putInt("totalSkipped", skippedCount);
								bundle.putInt("totalInfected", virusCount);
								bundle.putString("timerCount", timeString);
								bundle.putBoolean("isFinished", res.getBoolean("finished"));
								bundle.putInt("scan_type",res.getInt("scanType"));
								newIntent.putExtras(bundle);
								newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(newIntent);
								
							newWakeLock.release();
							// A running installation scan keeps the service alive;
							// installationHandler stops it later.
							if(installationScanThread == null)
							{
								stopSelf();
							}
							
							Events obj = new Events(ScanService.this.context);
							SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(context);
							// A cancelled scan sends no end event, and the abort flag is reset
							// here for the next scan.
							if(!pref.getBoolean("is_scan_aborted", false))
							{
								if(scanType == 5)
								{
									obj.eventScheduleScanEnd();
								}
								else
								{
									obj.eventScanEnd();
								}
							}
							else
							{
								SharedPreferences.Editor editor = pref.edit(); 
								editor.putBoolean(IS_SCAN_ABORTED, false);
								editor.commit();
							}
							
							// Only scans started by a remote task chain pending work, in this
							// order: a pending full scan, then a pending memory scan, then a
							// pending update. Each is sent as a broadcast to a receiver registered
							// just before, which restarts this service or UpdateService with the
							// extras. A pending scan flag is cleared only when the chained scan
							// actually starts.
							if(isTaskCalledFromGCM)
							{
								if(pref.getBoolean("is_full_scan_pending", false))
								{
									Bundle mbundle = new Bundle();
									mbundle.putInt("scan_type", 0);
									mbundle.putInt(COMMAND, SCAN);
									mbundle.putBoolean("is_task_called_from_gcm", true);
									
									getApplicationContext().registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION));
									Intent i2 = new Intent(BROADCAST_ACTION);
									i2.putExtras(mbundle);
									sendBroadcast(i2);	
								}
								else if(pref.getBoolean("is_memory_scan_pending", false))
								{
									Bundle mbundle = new Bundle();
									mbundle.putInt("scan_type", 2);
									mbundle.putInt(COMMAND, SCAN);
									mbundle.putBoolean("is_task_called_from_gcm", true);
									
									getApplicationContext().registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION));
									Intent i2 = new Intent(BROADCAST_ACTION);
									i2.putExtras(mbundle);
									sendBroadcast(i2);	
								}
								else if(pref.getBoolean("is_update_pending", false))
								{
									Intent it = new Intent(context, UpdateService.class);
									Bundle mbundle = new Bundle();
									mbundle.putInt("type", 0);
									mbundle.putBoolean("is_task_called_from_gcm", true);
									getApplicationContext().registerReceiver(broadcastReceiverForUpdate, new IntentFilter(BROADCAST_ACTION_FOR_UPDATE));
									Intent i3 = new Intent(BROADCAST_ACTION_FOR_UPDATE);
									i3.putExtras(mbundle);
									sendBroadcast(i3);	
									return;
								}
							}
							return;
							}
						}
				
					// On a threat the scan is paused until the user answers in
					// VirusActionActivity, which reports back through the what 2 message.
					if (res.containsKey("infected"))
					{
						playSound();
						virusCount++;

						pauseThread();
						TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						int state = tMgr.getCallState();
						
						// During a ringing call the threat screen is deferred: a one-shot
						// PHONE_STATE receiver opens it once the state becomes idle or off-hook,
						// then unregisters itself. In both paths the notification is repointed to
						// the same screen.
						if (state != TelephonyManager.CALL_STATE_RINGING)
						{
							Intent newIntent = new Intent(context, VirusActionActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("filePath", res.getString("message"));
							bundle.putString("threatName", res.getString("infected"));
							newIntent.putExtras(bundle);
							newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(newIntent);
							
							Intent notificationIntent = new Intent(context, VirusActionActivity.class);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							notificationIntent.putExtras(bundle);
							PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
									notificationIntent, 2);
							if (notification != null)
							{
								notification.contentIntent = contentIntent;
							}
						}
						else
						{
							registerReceiver(new BroadcastReceiver() {
								
								@Override
								public void onReceive(Context context, Intent intent) {
									if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)
											|| intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
									{
										Intent newIntent = new Intent(context, VirusActionActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("filePath", res.getString("message"));
										bundle.putString("threatName", res.getString("infected"));
										newIntent.putExtras(bundle);
										newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(newIntent);
										
										Intent notificationIntent = new Intent(context, VirusActionActivity.class);
										notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										notificationIntent.putExtras(bundle);
										PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
												notificationIntent, 2);
										if (notification != null)
										{
											notification.contentIntent = contentIntent;
										}
										context.unregisterReceiver(this);
										}
								}
							}, new IntentFilter("android.intent.action.PHONE_STATE"));
						}
					}
					
					// Progress goes as a string in the com.scan.receiver broadcast and also to the
					// application's progress bar.
					if (res.containsKey("percentage"))
					{
						int percent = res.getInt("percentage");
						//Send broadcast receiver
						Intent i = new Intent("com.scan.receiver").putExtra("some_msg", String.valueOf(percent));
			            sendBroadcast(i);
						((commonGlobalVariables)getApplication()).updateProgressBar(percent,getString(R.string.scan_percentage) + " : " + percent);
					}
				}
			}
		    
			/**
			 * Reply Messenger of the bound scan activity, or null; every outgoing send checks it
			 * first.
			 */
			private Messenger mUserActivity=null;
			
			/**
			 * Last formatted elapsed time, "00:00:00" before the first tick; this is the value
			 * placed in the report.
			 */
			private  String timeString  = timeString(0);
			
			/**
			 * Sets the shared pause flag and pauses the thread, then tells the scan activity with
			 * a "paused" key. With no scan thread, only the activity message is sent.
			 */
			private void pauseThread()
			{
				if(scanThread != null)
				{
					isPaused = true;
					scanThread.Pause();
				}
				if(mUserActivity != null)
				{
					Message copyMsg = Message.obtain();
					Bundle mbundle  = new Bundle();
					mbundle.putString("paused", "paused");
					copyMsg.obj = mbundle;
					try
					{
					mUserActivity.send(copyMsg);
					}
					catch(RemoteException e)
					{
						e.printStackTrace();
					}
				}
			
			}

			/**
			 * Counterpart of pauseThread: resumes the thread before clearing the flag, then sends
			 * a "resumed" key.
			 */
			private void resumeThread()
			{
				if(scanThread != null)
				{
					scanThread.Resume();
					isPaused = false;
				}
				if(mUserActivity != null)
				{
					Message copyMsg = Message.obtain();
					Bundle mbundle  = new Bundle();
					mbundle.putString("resumed", "resumed");
					copyMsg.obj = mbundle;
					try
					{
					mUserActivity.send(copyMsg);
					}
					catch(RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			/**
			 * Runs on the main thread. It turns each timer tick's arg1 seconds into timeString and
			 * sends it to the scan activity as MSG_TIME_VALUE under TIME_STRING.
			 */
			private Handler timeHandler = new Handler() {
				@Override
				public void handleMessage(Message msg)
				{
					timeString  = timeString(msg.arg1);
					if(mUserActivity != null)
					{
						try{
							Message copyMsg = Message.obtain();
							copyMsg.what = MSG_TIME_VALUE;
							Bundle bundle = new Bundle();
							bundle.putString(TIME_STRING, timeString);
							copyMsg.setData(bundle);
							mUserActivity.send(copyMsg);
						}
						catch(RemoteException e){
							e.printStackTrace();
						}
					}
				}
			};
			
			private int virusCount = 0;
			
			/**
			 * Plays the infected sound only when no call is active. It sets the music stream
			 * volume from twice the ring volume, then checks the sound preference, which defaults
			 * to on. The player releases itself when playback completes.
			 */
			public void playSound() {
				
				TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				int state = tMgr.getCallState();
				if (state == TelephonyManager.CALL_STATE_IDLE) {
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							(int) (audioManager
									.getStreamVolume(AudioManager.STREAM_RING) * 2),
							AudioManager.STREAM_RING);
					SharedPreferences Pref = PreferenceManager
							.getDefaultSharedPreferences(context);
					if (Pref.getBoolean("sound", true)) {
						MediaPlayer mPlayer = MediaPlayer.create(context,
								R.raw.infected);
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mPlayer.start();
					}
				}
			}
			/**
			 * Schedules the given intent to start a service one minute from now and every 60,000
			 * ms after that. FLAG_CANCEL_CURRENT with request code 12345 replaces an earlier alarm
			 * of this kind. It needs context, which onStartCommand sets.
			 */
			public void callAlarm(Intent intent)
			{
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MINUTE, 1);
				
				PendingIntent pendingIntent = PendingIntent.getService(context, 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pendingIntent);
				am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 60*1000, pendingIntent);
			}

			
			/**
			 * Returns the app label for a package, or "UNKNOWN" when the package is not installed.
			 */
			public String getApplicationname(String packagename)
			{
				 PackageManager pm = this.getPackageManager();  
				 ApplicationInfo ai;  
				 String applicationName = "UNKNOWN"; 
				 try {  
				 ai = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);  
				 applicationName = ai.loadLabel(pm).toString();  
				 } catch (final PackageManager.NameNotFoundException e) {  
				 e.printStackTrace();
				 }  
			return applicationName;
			}

}
