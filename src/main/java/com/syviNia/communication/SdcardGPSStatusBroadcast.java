/*
 * Reacts to storage and USB, GPS, Bluetooth and Wi-Fi or connectivity broadcasts. Storage and USB
 * actions call block(). When the USB block preference is set, block() uses reflection on the
 * hidden mount service to unmount external storage and turn off USB mass storage. GPS and
 * Bluetooth changes raise enable or disable events. Bluetooth and Wi-Fi are switched off when
 * their restriction preference is false. A persisted flag lets each Wi-Fi-on period start one
 * worker; the worker waits 10 seconds, raises the Wi-Fi enabled event and starts any pending
 * contact or SMS backup upload. onReceive stores the context in ctx, which block() and the worker
 * read afterwards.
 */
package com.syviNia.communication;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.backup.ContactBackupPopUpActivity;
import com.syviNia.backup.SMSbackupDBActivity;
import com.syviNia.common.WriteLogToFile;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class SdcardGPSStatusBroadcast extends BroadcastReceiver {
	/**
	 * Read once when the class loads and passed as the volume path to unmountVolume.
	 */
	private static final File MOUNTPOINT = Environment
			.getExternalStorageDirectory();
	public static final String GPS_ENABLED_CHANGE_ACTION = "android.location.PROVIDERS_CHANGED";
	public static final String TAG = "SdcardGPSStatusBroadcast";
	public static final String GPSFORGEOFENCE = "gpsForGeoFence";
	WifiManager wifi;
	List<ScanResult> scanResultsList;
	List<WifiConfiguration> configureNetworks;
	/**
	 * The key string is stored as written. The flag is set when a Wi-Fi-on worker starts and
	 * cleared when Wi-Fi is seen off.
	 */
	public static final String IS_WI_FI_MULTIPLE_ENABLE = "is_ei_fi_multiple_eanble";

	/**
	 * Set at the top of every onReceive. block() and the runnable both dereference it, so it must
	 * be set before either runs.
	 */
	public Context ctx;

	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor edit = mSharedPreferences.edit();
		
		ctx =context;
		
		String action = intent.getAction();
		Log.v(TAG, "onReceive action->"+action);
		Events eObj = new Events(context);
		// The USB accessory action is matched case-sensitively, while the media actions below use
		// equalsIgnoreCase.
		if ("android.hardware.usb.action.USB_ACCESSORY_ATTACHED".equals(action)) {
			Log.v("usb", "USB_ACCESSORY_ATTACHED");
			block();
		} else if (action
				.equalsIgnoreCase(android.content.Intent.ACTION_MEDIA_MOUNTED)) {
			block();
			// After the block attempt, the memory path is re-initialised for the newly mounted
			// medium.
			HardwareInformation.initMemoryPath("MOUNTED");
		} else if (action
				.equalsIgnoreCase(android.content.Intent.ACTION_MEDIA_UNMOUNTED)) {
			block();
		} else if (action
				.equalsIgnoreCase(android.content.Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			block();
		} else if (action
				.equalsIgnoreCase(android.content.Intent.ACTION_MEDIA_REMOVED)) {
			block();
		} else if (action
				.equalsIgnoreCase("android.intent.action.UMS_CONNECTED")) {
			Log.v("usb", "UMS_CONNECTED");
			block();
		}
		// GPS Settings Starts
		else if (intent.getAction().equals(GPS_ENABLED_CHANGE_ACTION)) {

			// LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list, so GPS counts as on
			// whenever "gps" appears in it.
			if (Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains("gps")) {
				eObj.eventGPSEnabled();

			} else {
				eObj.eventGPSDisabled();

			}

			// GPS Settings Ends
		} else if (intent.getAction().equals(
				BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// ERROR is the default when the extra is missing. That value matches no case below, so
			// nothing happens.
			final int state = intent.getIntExtra(
					BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				switch (state) {
				case BluetoothAdapter.STATE_OFF:

					eObj.eventBluetoothDisabled();

					break;
				case BluetoothAdapter.STATE_ON:

					SharedPreferences prf = PreferenceManager
							.getDefaultSharedPreferences(context);
					// The default is true when the key is unset. A stored false turns the adapter
					// off with no enabled event, and the later STATE_OFF broadcast then raises the
					// disabled event.
					boolean isRestricted = prf.getBoolean(
							"is_bluetooth_restricted",
							true);
					if (!isRestricted) {
						mBluetoothAdapter.disable();
					} else {
						eObj.eventBluetoothEnabled();
					}
					break;

				}
			}
		} else if (intent.getAction().equals(
				WifiManager.WIFI_STATE_CHANGED_ACTION)
				|| intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {

			// Wi-Fi state and connectivity broadcasts both land here, so one toggle can run this
			// branch several times. A new thread starts only when Wi-Fi turns on and is allowed.
			WifiManager wifimanager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			
			boolean statusOfWIFI = wifimanager.isWifiEnabled();
			
			Log.v(TAG, "StatusOfWifi "+statusOfWIFI);

			if (statusOfWIFI) {

				SharedPreferences prf = PreferenceManager
						.getDefaultSharedPreferences(context);
				// The polarity is the same as for Bluetooth: only an explicit false turns Wi-Fi
				// off. True or unset lets it stay on.
				boolean isRestricted = prf.getBoolean(
						"is_wifi_restricted", true);
				
				if (isRestricted) {
					
					// enable
					if (!mSharedPreferences.getBoolean(IS_WI_FI_MULTIPLE_ENABLE, false)) {
						// The flag is committed before the thread starts, so repeated broadcasts
						// in the same on period see it set and start no second worker.
						SharedPreferences.Editor edit1 = mSharedPreferences.edit();
						edit1.putBoolean(IS_WI_FI_MULTIPLE_ENABLE, true);
						edit1.commit();
						Thread td = new Thread(runnable);
						td.start();
					}
					 
				} else {

					WifiManager wifi = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					// Turning Wi-Fi off causes a later state broadcast, which takes the off branch
					// below. Because the flag was never set here, no disabled event follows.
					wifi.setWifiEnabled(false);
					Log.d("SdcardGPSStatusBroadcast 266", "event wifi disable");
				}
				Log.d("SdcardGPSStatusBroadcast", "event wifi enable");

			} else {

				// A disabled event is raised only when a worker was started earlier. The flag is
				// cleared first, so repeated off broadcasts produce one event.
				boolean IswifiAbleDisable = mSharedPreferences.getBoolean(
						IS_WI_FI_MULTIPLE_ENABLE, false);
				if (IswifiAbleDisable) {
					// disable
					SharedPreferences.Editor edit1 = mSharedPreferences.edit();
					edit1.putBoolean(IS_WI_FI_MULTIPLE_ENABLE, false);
					edit1.commit();
					eObj.eventWiFiDisabled();
					Log.d("SdcardGPSStatusBroadcast 277", "event wifi disabled");
				}
				Log.d("SdcardGPSStatusBroadcast", "after if");

			}
		}
	}

	// Method to Unmount SDCard.
	public void block() {
		// The setting lives in its own preferences file, and nothing happens unless SET_USB is
		// true. The toast appears before the unmount attempt, whether or not it succeeds.
		SharedPreferences prefs = ctx.getSharedPreferences(
				"BLOCK_USB_MODE", 0);
		if (prefs.getBoolean("SET_USB", false)) {
			Toast.makeText(ctx, R.string.usb_blocked_by_escan,
					Toast.LENGTH_LONG).show();
			Class<?> storage_manager_service = null;
			try {
				@SuppressWarnings("rawtypes")
				Class smgr_class = Class.forName("android.os.ServiceManager");
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Method serviceName = smgr_class.getDeclaredMethod("getService",
						String.class);
				IBinder iBinderVold = (IBinder) serviceName.invoke(smgr_class,
						"mount");
				// Loads the IMountService interface class
				storage_manager_service = Class
						.forName("android.os.storage.IMountService");
				// The nested classes are scanned for one whose name contains "Stub", and its
				// asInterface turns the binder into a callable service object.
				Class<?>[] classes = storage_manager_service.getDeclaredClasses();
				boolean match = false;
				Object storageVolumeClazz = null;
				for (int i = 0; i < classes.length; i++) {
					Class<?> clazz = classes[i];
					String in = clazz.getName();
					if (in != null) {
						if (in.contains("Stub")) {
							Log.v("inside Stub mAtch", "inside Stub mAtch");
							match = true;
							storageVolumeClazz = clazz;
							@SuppressWarnings("unchecked")
							Method methodClass = clazz
									.getDeclaredMethod("asInterface",
											IBinder.class);
							Object result = methodClass.invoke(storageVolumeClazz,
									iBinderVold); // try to convert iBinderVold to
													// iMountService

							Object orig = result;
							// Checks whether USB mass storage is enabled
							result = storage_manager_service
									.getDeclaredMethod(
											"isUsbMassStorageEnabled")
									.invoke(orig);
							// Storage is unmounted only while USB mass storage is reported on.
							// Otherwise the method returns below without acting.
							if ((Boolean) result == true) {
								Log.v("first return", "first return");
								Method[] met = storage_manager_service
										.getMethods();
								try {
									@SuppressWarnings("rawtypes")
									Class[] Unmount = new Class[3];
									Unmount[0] = String.class;
									Unmount[1] = boolean.class;
									Unmount[2] = boolean.class;
									Log.v("Method Unmount",
											"Function called with 3 param");
									Method Unmount_sdCard = storage_manager_service
											.getDeclaredMethod(
													"unmountVolume", Unmount);
									Log.v("Method Unmount", "Succesfull");
									Unmount_sdCard.invoke(orig, new Object[] {
											MOUNTPOINT.toString(),
											Boolean.valueOf(false),
											Boolean.valueOf(false) });

									@SuppressWarnings("rawtypes")
									Class[] SDCEnableSDC = new Class[1];
									SDCEnableSDC[0] = boolean.class;
									Method EnableSDC = storage_manager_service
											.getDeclaredMethod(
													"setUsbMassStorageEnabled",
													SDCEnableSDC);
									// After the unmount, USB mass storage is switched off with a
									// false argument.
									EnableSDC.invoke(orig, new Object[] {
											Boolean.valueOf(false), });
									Log.v("Method Storage Disable",
											"Succesfull");
								} catch (Exception e) {
									try {
										@SuppressWarnings("rawtypes")
										Class[] Unmount = new Class[2];
										Unmount[0] = String.class;
										Unmount[1] = boolean.class;

										Log.v("Method Unmount",
												"Function called with 2 param");
										Method Unmount_sdCard = storage_manager_service
												.getDeclaredMethod(
														"unmountVolume",
														Unmount);
										Log.v("Method Unmount", "Succesfull");

										Unmount_sdCard.invoke(orig,
												new Object[] {
														MOUNTPOINT.toString(),
														Boolean.valueOf(false) });

										@SuppressWarnings("rawtypes")
										Class[] SDCEnableSDC = new Class[1];
										SDCEnableSDC[0] = boolean.class;
										Method EnableSDC = storage_manager_service
												.getDeclaredMethod(
														"setUsbMassStorageEnabled",
														SDCEnableSDC);
										EnableSDC.invoke(orig, new Object[] {
												Boolean.valueOf(false) });
										Log.v("Method Storage Disable",
												"Succesfull");
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

							}

							// The method returns after the first Stub class it finds, whether or
							// not anything was unmounted.
							return;
						}
					}
				}
				Log.v("break", "break");
				// When no Stub class exists this return changes nothing, because the method ends
				// here anyway.
				if (!match)
					return;
			} catch (Exception e) {
				// Any reflection failure is only logged, so a broadcast never fails because of
				// block().
				Log.v("Local Exception", e.toString());
			}
		}
	}
	
	/**
	 * Each Wi-Fi-on period that passes the flag check runs this on a new thread.
	 */
	Runnable runnable = new Runnable() {

		// upload flags read from preferences
		boolean localcontactflag;
		boolean localsmsflag;

		@SuppressWarnings("static-access")
		public void run() {
			
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(ctx);
			
			try {
				localcontactflag = preference.getBoolean(ContactBackupPopUpActivity.localcontactfileupload, false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				localsmsflag = preference.getBoolean(SMSbackupDBActivity.localsmsfileupload, false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Both branches do the same thing: wait on this runnable's own monitor, which nothing
			// notifies, so the thread pauses about 10 seconds before raising the Wi-Fi enabled
			// event.
			if (localcontactflag || localsmsflag ) {

				synchronized (this) {
					try {
						this.wait(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Events eObj = new Events(ctx);
				eObj.eventWiFiEnabled();
			}
			else {

				synchronized (this) {
					try {
						this.wait(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				Events eObj = new Events(ctx);
				eObj.eventWiFiEnabled();
				
			}
			
			// Attaches a message queue to this worker thread before the upload tasks are created.
			// loop() is never called, so nothing queued to it runs.
			Looper.prepare();
			
			if (localcontactflag) {
				
				WriteLogToFile.writeCommunicationLog("LongOperationUploadFile For Contact called by wifi Broadcast Receiver",ctx);
				try {
					// An activity instance is created only to build its inner upload task, which
					// is started with an empty argument. Any exception is printed and the SMS
					// check still runs.
					ContactBackupPopUpActivity contact = new ContactBackupPopUpActivity();
					ContactBackupPopUpActivity.LongOperationUploadFile uploadfile = contact.new LongOperationUploadFile(ctx);
					
					uploadfile.execute("");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			if (localsmsflag) {
				
				WriteLogToFile.writeCommunicationLog("LongOperationUploadFile For SMS called by wifi Broadcast Receiver",ctx);
				try {
					SMSbackupDBActivity sms = new SMSbackupDBActivity();
					// The same pattern is used for the SMS upload task, started only when its own
					// preference flag is true.
					SMSbackupDBActivity.LongOperationUploadSMSFile uploadfile = sms.new LongOperationUploadSMSFile(ctx);
					uploadfile.execute("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
