/*
 * Builds a pipe-separated hardware report in the shared static hardwareInfo string and passes it
 * to Events, then sends separate on/off events for Wi-Fi, GPS and Bluetooth. getHardwareInfo
 * drives the sequence. getmodeldetails starts the string fresh, and each later step appends one or
 * more fields ending in "|", so the call order fixes each field's position. Storage figures come
 * from two runs of df that pick the mount paths, followed by StatFs sizing in getMemory. The
 * results sit in static fields that initMemoryPath reads afterwards.
 */
package com.syviNia.communication;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/** Has all the hardware related information */
public class HardwareInformation
										{

	public static String internalmemory = "0";

	public static String nointernalmemory = "";

	/**
	 * StatFs handles for the three storage areas, replaced on each getMemory call whose path is
	 * non-empty.
	 */
	static StatFs internal_statFs = null;

	static StatFs external_statFs = null;

	/**
	 * Sizes in megabytes, filled by getMemory. Because they are static, a later call that skips a
	 * path leaves the previous value in place.
	 */
	static long total_internal_memory = 0;

	static long total_external_memory = 0;

	static String externalsdcardPath = "";

	static String internalsdcardPath = "";

	static StatFs phone_statFs = null;

	static long total_phone_memory = 0;

	/**
	 * Free counts blocks available to apps. Busy is derived as total minus free, also in
	 * megabytes.
	 */
	static long FreePhnMem = 0;

	static long FreeIntMem = 0;

	static long FreeExtMem = 0;

	static long BusyPhnMem = 0;

	static long BusyIntMem = 0;

	static long BusyExtMem = 0;

	// variable to hold context
	static Context context;

	/**
	 * Report under construction, shared by every instance. Only getmodeldetails overwrites it, and
	 * all other steps append to it.
	 */
	static String hardwareInfo;

	// Declare the variable for battery receiver
	BroadcastReceiver batteryReceiver;

	// variables declared
	public String wifiStatus = null;

	public Boolean isBluetoothEnable = false;

	int totalMessages = -1, availableMegs = -1, Total = -1, Free = -1,
			Busy = -1, Total1 = -1, Free1 = -1, Busy1 = -1;

	String PhoneModel = null, AndroidVersion = null;

	int level = -1, scale = -1, level1 = -1, scale1 = -1, temp = -1,
			voltage = -1, temp1 = -1, voltage1 = -1;

	/**
	 * Holds the first token of each df line. It is sized from a first df pass that counts lines,
	 * plus ten spare slots.
	 */
	static String	 mountpointarray[];

	int count;

	/** Constructor */
	public HardwareInformation(Context context)
			{
		// Assigns the static field, so the most recently constructed instance supplies the Context
		// that static helpers such as initMemoryPath use for logging.
		this.context = context;
			}

	/**
	 * Will return the IP address of the device.
	 * 
	 * @param useIPv4
	 *            : this is will be true to return the IPv4 address
	 * 
	 * @return : ip address of the device
	 * */
	public static String getIPAddress(boolean useIPv4)
			{
		String address = "";
		try
			{
			// Walks interfaces and addresses in the order NetworkInterface returns them. The first
			// non-loopback address of the requested family wins.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces)
				{
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs)
					{
					if (!addr.isLoopbackAddress())
						{
						// Upper-casing leaves IPv4 unchanged but capitalises IPv6 hex. For example
						// "fe80::1%wlan0" becomes "FE80::1%WLAN0", which is then cut at '%' to
						// "FE80::1".
						address = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(address);

						if (useIPv4)
							{
							if (isIPv4)
								{
								return address;
								}
							}
						else
							{
							if (!isIPv4)
								{
								int delim = address.indexOf('%'); // drop IPv6 zone index
								return delim < 0 ? address : address.substring(0, delim);
								}
							}
						}
					}
				}
			}
		catch (Exception ex)
			{
			}
		// Returned when no address matches or when enumeration throws, since the exception is
		// swallowed.
		return "UNKNOWN";
		}

	/** Initialized the Memory Path */
	public static long initMemoryPath(String mountpoint1)
			{
		try
			{
			// mountpointstring holds the current df entry, 1 the internal path and 2 the external
			// path. An empty path makes getMemory skip that area.
			String mountpointstring = "";
			String mountpointstring1 = "";	// Internal Storage Path
			String mountpointstring2 = "";	// External Storage Path
			// Fixed path whose StatFs gives the phone (system) storage figures.
			String phone_Storage_Path = "/data";
			// From Gingerbread on, the primary external storage directory is the starting internal
			// path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				{
				// SDCARD Directory Path
				mountpointstring1 = Environment.getExternalStorageDirectory().getAbsolutePath();
				WriteLogToFile.write_general_log("internal_Storage_Path" + mountpointstring1, context);
				}
			/* Used to get Various disk and its info */
			Runtime runtime = Runtime.getRuntime();
			Process proc = null;
			try
				{
				// This first df run only counts output lines so the array can be sized before the
				// second run parses them.
				proc = runtime.exec("df");
				}
			catch (IOException e1)
				{
				e1.printStackTrace();
				}

			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line;
			int len = 0;
			try
				{
				while ((line = br.readLine()) != null)
					len++;
				}
			catch (IOException e1)
				{
				e1.printStackTrace();
				}

			proc.destroy();

			// Ten extra slots of slack on top of the counted lines.
			mountpointarray = new String[len + 10];
			String[] tokens;
			int j = 0;

			Runtime runtime1 = Runtime.getRuntime();
			Process proc1 = null;
			try
				{
				proc1 = runtime1.exec("df");
				}
			catch (IOException e1)
				{
				e1.printStackTrace();
				}

			InputStream is1 = proc1.getInputStream();

			InputStreamReader isr1 = new InputStreamReader(is1);

			BufferedReader br2 = new BufferedReader(isr1);

			String line1;

			try
				{

				while ((line1 = br2.readLine()) != null)
					{
					// Splits on single spaces and uses only the first column. Runs of spaces yield
					// empty tokens later in the array, which are ignored.
					tokens = line1.split(" ");

					mountpointarray[j] = tokens[0];

					// A candidate must mention sd in one of three casings and also mnt or storage.
					// For example "/storage/sdcard1" qualifies and is taken when the primary path
					// is "/storage/emulated/0".
					boolean sdpresentstring = (tokens[0].contains("sd") || tokens[0].contains("SD") || tokens[0].contains("Sd")) ? true : false;
					boolean storagepresentstring = (tokens[0].contains("mnt") || tokens[0].contains("storage")) ? true : false;

					mountpointstring = mountpointarray[j];
					// Drops a ':' suffix so that "/mnt/sdcard:" compares equal to "/mnt/sdcard".
					String mountpointstringarr[] = mountpointstring.split(":");
					if (mountpointstringarr.length > 0)
						mountpointstring = mountpointstringarr[0];
					
					// fetching if internal Storage available
					int android_version = Build.VERSION.SDK_INT;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
						{
						// Above API 18, the candidate becomes the external path and the primary
						// path stays internal.
						if (android_version > Build.VERSION_CODES.JELLY_BEAN_MR2)
							{
							if ((sdpresentstring == true) && (storagepresentstring == true) && !(mountpointstring1.equalsIgnoreCase(mountpointstring)))
								{
								mountpointstring2 = mountpointstring;
								break;
								}

							}
						else
							{
							// From API 9 to 18 the roles swap: the candidate becomes internal and
							// the previous primary directory becomes external.
							if ((sdpresentstring == true) && (storagepresentstring == true) && !(mountpointstring1.equalsIgnoreCase(mountpointstring)))
								{
								mountpointstring2 = mountpointstring1;	// External Storage Path
								mountpointstring1 = mountpointstring;	// Internal Storage Path
								break;
								}
							}

						}

					// Not reached for the matching line, because break exits first.
					j++;
					}

				// Fills the static size fields that both branches below read.
				getMemory(phone_Storage_Path, mountpointstring1, mountpointstring2);
				// In "MOUNTED" mode nothing is appended. The method returns the external total, or
				// the internal total when no external size was found.
				if (mountpoint1.equalsIgnoreCase("MOUNTED"))
					{
					if (total_external_memory == 0)
						{
						return total_internal_memory;
						}
					else
						{
						return total_external_memory;
						}
					}
				else
					{
					// Any other mode appends six fields: phone total/free/busy, then external
					// total/free/busy.
					hardwareInfo = hardwareInfo + String.valueOf(total_phone_memory) + "|" + String.valueOf(FreePhnMem) + "|" + String.valueOf(BusyPhnMem) + "|" + String.valueOf(total_external_memory) + "|"
							+ String.valueOf(FreeExtMem) + "|" + String.valueOf(BusyExtMem) + "|";
					}

				}
			catch (IOException e)
				{
				e.printStackTrace();
				// The same six fields are appended with whatever values are stored, so the report
				// keeps its field count after a read failure.
				hardwareInfo = hardwareInfo + String.valueOf(total_phone_memory) + "|" + String.valueOf(FreePhnMem) + "|" + String.valueOf(BusyPhnMem) + "|" + String.valueOf(total_external_memory) + "|"
						+ String.valueOf(FreeExtMem) + "|" + String.valueOf(BusyExtMem) + "|";
				}
			finally
				{
				proc1.destroy();
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			// Any other exception ends up here, including a df launch that failed and left a
			// process reference null. The six fields are still appended.
			hardwareInfo = hardwareInfo + String.valueOf(total_phone_memory) + "|" + String.valueOf(FreePhnMem) + "|" + String.valueOf(BusyPhnMem) + "|" + String.valueOf(total_external_memory) + "|"
					+ String.valueOf(FreeExtMem) + "|" + String.valueOf(BusyExtMem) + "|";
			}

		// Outside "MOUNTED" mode this returns the external total, which is zero when no external
		// path was found.
		return total_external_memory;
		}

	/**
	 * Will fetch Memory Information. This information includes phone's ( Android
	 * / system ) internal momory, availbale internal memory and external memory
	 */
	public static void getMemory(String phone_Storage_phone, String internal_Storage_Path, String external_Storage_Path)
			{
		// Each of the three areas has its own try block, so a failing path leaves only its own
		// fields unchanged.
		try
			{
			if (phone_Storage_phone != "")
				{
				phone_statFs = new StatFs(phone_Storage_phone);
				if (phone_statFs != null)
					{
					long Internal_blockCount = phone_statFs.getBlockCount();
					long Internal_blockSize = phone_statFs.getBlockSize();
					// Converts bytes to megabytes with integer division. For example 1,000,000
					// blocks × 4096 bytes = 4,096,000,000 bytes, which gives 3906 MB.
					total_phone_memory = ((Internal_blockCount * Internal_blockSize)) / (1024 * 1024);

					// Free Phone Memory

					long AvailableBlocks = phone_statFs.getAvailableBlocks();
					long BlockSize = phone_statFs.getBlockSize();
					FreePhnMem = ((AvailableBlocks * BlockSize)) / (1024 * 1024);

					BusyPhnMem = total_phone_memory - FreePhnMem;
					}
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}

		try
			{
			if (internal_Storage_Path != "")
				{
				internal_statFs = new StatFs(internal_Storage_Path);
				if (internal_statFs != null)
					{
					long Internal_blockCount = internal_statFs.getBlockCount();
					long Internal_blockSize = internal_statFs.getBlockSize();
					total_internal_memory = ((Internal_blockCount * Internal_blockSize)) / (1024 * 1024);

					// Free Internal Memory

					long AvailableBlocks = internal_statFs.getAvailableBlocks();
					long BlockSize = internal_statFs.getBlockSize();
					FreeIntMem = ((AvailableBlocks * BlockSize)) / (1024 * 1024);

					BusyIntMem = (total_internal_memory - FreeIntMem);
					}
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}

		try
			{
			if (external_Storage_Path != "")
				{
				external_statFs = new StatFs(external_Storage_Path);
				if (external_statFs != null)
					{
					// External Memory Information

					long External_blockCount = external_statFs.getBlockCount();
					long External_blockSize = external_statFs.getBlockSize();
					// Uses the same block-count × block-size / 1,048,576 formula as the other two
					// areas.
					total_external_memory = ((External_blockCount * External_blockSize)) / (1024 * 1024);
					long AvailableBlocks = external_statFs.getAvailableBlocks();
					long BlockSize = external_statFs.getBlockSize();
					FreeExtMem = ((AvailableBlocks * BlockSize)) / (1024 * 1024);

					BusyExtMem = total_external_memory - FreeExtMem;
					}
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	/**
	 * Appends the stored status of the Bluetooth adapter
	 */
	public void bluetoothStatus()
			{
			// Reports the value stored under "bluetoothstatus", defaulting to "0", rather than
			// querying the adapter live.
			String bluetoothStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("bluetoothstatus", "0");
		hardwareInfo = hardwareInfo + bluetoothStatus + "|";
		}

	/** Appends 1 if the WIFI service is available */
	public void wifiStatus()
			{

		try
			{
			WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// "1" only means the Wi-Fi service exists. Whether Wi-Fi is switched on is sent
			// separately by wifiStatusOnOff.
			if (wifimanager != null)
				hardwareInfo = hardwareInfo + "1|";
			else
				hardwareInfo = hardwareInfo + "0|";
			}
		catch (Exception e)
			{
			hardwareInfo = hardwareInfo + "0|";
			}
		}

	/** Appends 1 if the location service is available */
	public void gpsStatus()
			{

		try
			{
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Reports whether the location service exists, not whether any provider is enabled.
			if (manager != null)
				hardwareInfo = hardwareInfo + "1|";
			else
				hardwareInfo = hardwareInfo + "0|";
			}
		catch (Exception e)
			{
			hardwareInfo = hardwareInfo + "0|";
			}
		}

	/** Will return the status of roaming | 1 will signify roaming is switched on */
	public void isNetworkRoaming()
			{
		try
			{
			boolean statusOfRoming;
			TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing telephony service, falls through to "0".
			statusOfRoming = tele.isNetworkRoaming();

			if (statusOfRoming)
				{
				hardwareInfo = hardwareInfo + "1|";
				}
			else
				{

				hardwareInfo = hardwareInfo + "0|";
				}
			}
		catch (Exception e)
			{
			hardwareInfo = hardwareInfo + "0|";
			}
		}

	/** Will perform checks for all the Hardware related checks */
	public void getHardwareInfo()
			{

		// Field order: model, Android version, network type, RAM MB, six storage fields, root
		// flag, Bluetooth, Wi-Fi, GPS, roaming, IMEI, MAC, internal total, IP, serial.
		// getmodeldetails must run first because it resets the string.
		getmodeldetails();
		getnetworkstatus();
		getmemorydetails();

		// rootcheck

		boolean rooted;
		rooted = isDeviceRooted();

		if (rooted)
			{
			hardwareInfo = hardwareInfo + "1|";
			}
		else
			{
			hardwareInfo = hardwareInfo + "0|";
			}

		// bluetoothStatus
		bluetoothStatus();

		// wifistatus
		wifiStatus();

		// gps status
		gpsStatus();

		// isNetworkRoaming status
		isNetworkRoaming();

		// IMEI Number
		IMEINumber();

		// MAC ID
		Mac_Id();
		// Internal total as set by initMemoryPath during getmemorydetails.
		hardwareInfo = hardwareInfo + String.valueOf(total_internal_memory) + "|";
		// Looks up IPv4 only, and gets "UNKNOWN" when nothing matches.
		String ipAddress = getIPAddress(true);
		if (ipAddress != null)
			hardwareInfo = hardwareInfo + ipAddress + "|";
		else
			hardwareInfo = hardwareInfo + "UNKNOWN|";
			
		String serialNo = getSerialNumber();
		// Serial is the last field and gets no trailing separator.
		hardwareInfo = hardwareInfo + serialNo;
		
		Events obj = new Events(context);
		// The report is sent only once it is fully assembled.
		obj.eventHardWareInformation(hardwareInfo);

		// The AV monitor event is skipped for the END_POINT_SECURITY product.
		if(CustomizableClass.PRODUCT != CustomizableClass.Products.END_POINT_SECURITY)
		{
		obj.eventAvMonitorEnabled();
		}
		
		obj.eventApplicationEnabled();
		obj.eventWebEnabled();
		// Events for WIFI GPS And BLUETOOTH
		wifiStatusOnOff();
		GPSStatusOnOff();
		BluetoothStatusOnOff();
		}


	/** WIFI On/Off Event */
	public void wifiStatusOnOff()
	{
		Boolean statusOfWIFI=false;
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	 // A missing WifiManager counts as disabled.
	 statusOfWIFI = wifimanager != null && wifimanager.isWifiEnabled();
	Events obj = new Events(context);

	if(statusOfWIFI){
	obj.eventWiFiEnabled();
	}

	else {
	obj.eventWiFiDisabled();


	}

	}

	/** GPS On/Off Event */
	public void GPSStatusOnOff()
			{
		Boolean statusOfGPS = false;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Checks only the GPS provider, not network location.
		statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Events obj = new Events(context);

		if (statusOfGPS)
			{
			obj.eventGPSEnabled();
			}

		else
			{
			obj.eventGPSDisabled();
			}
		}

	/** Bluetooth On/Off Event */
	public void BluetoothStatusOnOff()
			{
		Events obj = new Events(context);

		try
			{

			// getDefaultAdapter returns null on devices without Bluetooth. The resulting exception
			// is caught and reported as disabled.
			isBluetoothEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();

			if (isBluetoothEnable)
				{
				obj.eventBluetoothEnabled();
				}

			else
				{
				obj.eventBluetoothDisabled();

				}
			}
		catch (Exception e)
			{
			obj.eventBluetoothDisabled();
			}

		}

	/** Will fetch the IMEINumber */
	public void IMEINumber()
			{
		try
			{

			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// Null or failure still appends an empty field, so later positions do not shift.
			String IMEI_Number = telephonyManager.getDeviceId();

			if (IMEI_Number != null)
				hardwareInfo = hardwareInfo + IMEI_Number + "|";
			else
				hardwareInfo = hardwareInfo + "|";
			}
		catch (Exception e)
			{
			hardwareInfo = hardwareInfo + "|";
			}

		}

	/** Will fetch the Mac ID */
	public void Mac_Id()
			{
		try
			{

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			WifiInfo wInfo = wifiManager.getConnectionInfo();

			String macAddress = "";
			SharedPreferences prefs;
			SharedPreferences.Editor editor;
			// From Android M on, the address comes from
			// commonGlobalVariables.getMacAddrForMashMallow instead of WifiInfo.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				macAddress = commonGlobalVariables.getMacAddrForMashMallow();
			} 
			else
			{
					macAddress = wInfo.getMacAddress().toUpperCase();

			}

			// A non-empty result is cached under "mac_address" and rewritten only when it differs
			// case-insensitively from the stored value. Otherwise
			// commonGlobalVariables.mac_Address supplies the address.
			if (macAddress != "UNKNOWN" && macAddress.length() > 0)
				{
				if (macAddress != "UNKNOWN" || macAddress.length() >= 0)
					{
					prefs = PreferenceManager.getDefaultSharedPreferences(context);
					if (!macAddress.equalsIgnoreCase(prefs.getString("mac_address", "UNKNOWN")))
						{
						editor = prefs.edit();
						editor.putString("mac_address", macAddress);
						editor.commit();
						}
					}
				}
			else
				{
				macAddress = commonGlobalVariables.mac_Address(context);
				}

			// A null address becomes an empty field.
			if (macAddress != null)

				hardwareInfo = hardwareInfo + macAddress + "|";
			else
				hardwareInfo = hardwareInfo + "|";
			}
		catch (Exception e)
			{
			hardwareInfo = hardwareInfo + "|";
			}

		}

	/**
	 * Will return total memory information
	 * */
	public long getTotalMemory()
			{

		// Reads the first line of /proc/meminfo. For example "MemTotal: 2048000 kB" splits into
		// "2048000", and × 1024 gives 2,097,152,000 bytes. Returns 0 on an IOException.
		final String MEM_INFO_FILE_PATH = "/proc/meminfo";

		long initial_memory = 0;

		try
			{
			FileReader fileReader = new FileReader(MEM_INFO_FILE_PATH);

			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);

			// first line is MemTotal in kB
			initial_memory = Integer.valueOf(bufferedReader.readLine().split("\\s+")[1]) * 1024L;
			bufferedReader.close();
			}
		catch (IOException e)
			{
			e.printStackTrace();
			}
		return initial_memory;

		}

	/** Will return General memory information */
	@SuppressWarnings("static-access")
	private void getmemorydetails()
			{

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		long totalmem = getTotalMemory();
		// Using the example above, 2,097,152,000 / 1,048,576 gives 2000 MB.
		long availableMegs = (totalmem) / 1048576L;

		if (availableMegs < 0)
			{
			availableMegs = availableMegs * -1;
			}

		hardwareInfo = hardwareInfo + String.valueOf(availableMegs) + "|";
		// An empty mode is not "MOUNTED", so this appends the six storage fields and sets
		// total_internal_memory.
		initMemoryPath("");
		}

	/** will return Network status */
	private void getnetworkstatus()
			{

		TelephonyManager tele1 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		String networkType = "";
		int type = -1;
		try
			{
			// When there is no active network, the exception leaves type at -1.
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			type = networkInfo.getType();
			String typeName = networkInfo.getTypeName();
			boolean isconnected = networkInfo.isConnected();
			}
		catch (Exception e)
			{
			e.printStackTrace();

			}

		// 0 is the mobile connection type. Telephony types 1 and 3 are GPRS and UMTS. Any type
		// other than 0, including -1, is reported as "WI-FI".
		if (type == 0)
			{
			if (tele1.getNetworkType() == 1)
				{
				networkType = "GPRS";
				}
			else
				{
				if (tele1.getNetworkType() == 3)
					{

					networkType = "UMTS";
					}
				else
					{
					networkType = "Mobile";
					}
				}
			}
		else
			{
			networkType = "WI-FI";
			}
		hardwareInfo = hardwareInfo + networkType + "|";

		}

	/** will return the device model information */

	private void getmodeldetails()
			{
		PhoneModel = Build.MODEL;
		AndroidVersion = android.os.Build.VERSION.RELEASE;
		// Starts a new report, discarding whatever a previous run built.
		hardwareInfo = PhoneModel + "|" + AndroidVersion + "|";
		}

	/** Will return true if the device is rooted */
	public boolean isDeviceRooted()
			{
		// Decides using only the su probe.
		return checkRootMethod();
		}



	/** checks if the Build.Tags = "test-keys" */

	public boolean checkRootMethod1()
			{

		String buildTags = Build.TAGS;

		// Returns true when the build tags contain "test-keys".
		return buildTags != null && buildTags.contains("test-keys");
		}

	/** checks if superuser.apk is installed */

	public boolean checkRootMethod2()
			{

		try
			{
			// Only this one fixed path is checked.
			File file = new File("/system/app/Superuser.apk");
			if (file.exists())
				{

				return true;
				}
			}
		catch (Exception e)
			{
			}
		return false;
		}

	/** Will check if the device is rooted */
	public boolean checkRootMethod()
			{
		boolean isdeviceRooted = false;
		try
			{
			// Pipes an echo command into su. Root is concluded only if su exits with something
			// other than 255 and /data/root.txt then exists.
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("echo root > data/root.txt");

			os.flush();
			// Closing stdin gives the shell end of input, which lets the waitFor below return.
			os.close();

			try
				{
				p.waitFor();

				if (p.exitValue() != 255)
					{
					File rootcheck = new File("/data/root.txt");
					if (rootcheck.exists())
						{
						// A second su shell removes the marker file before the result is set.
						Process deletefile = Runtime.getRuntime().exec("su");
						DataOutputStream pos = new DataOutputStream(deletefile.getOutputStream());
						pos.writeBytes("rm /data/root.txt");
						pos.flush();
						pos.close();
						deletefile.waitFor();
						deletefile.destroy();

						isdeviceRooted = true;
						}

					}

				}
			catch (InterruptedException e)
				{
				}
			finally
				{
				p.destroy();
				}
			}
		catch (IOException e)
			{
			}
		// Stays false when su cannot be started (IOException) or the wait is interrupted.
		return isdeviceRooted;

		}
	
	/* return serial number */
	
	public String getSerialNumber()
			{
			String serial_no = "";
			try
				{
				// Falls back to "UNKNOWN" if reading Build.SERIAL throws.
				serial_no = Build.SERIAL;
				}
			catch (Exception e)
				{
				e.printStackTrace();
				serial_no = "UNKNOWN";
				}

			return serial_no;
			}
	}
