/*
 * Sends HTTP GET calls to a management server and turns each reply into one string for the caller.
 * doInBackground builds the URL from the server name and port in default shared preferences plus
 * the path in params[0]. For the license path it adds an encoded query. Every request carries a
 * User-Agent made of the stored phone number, IMEI, MAC address and, for cloud setups, the company
 * id. Static helpers supply those values and also restart or stop the firewall VPN service from a
 * policy ini file. A 200 reply yields the first body line, or the whole body for the version path;
 * other codes yield the reason phrase.
 */
package com.syviNia.communication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.firewall.SinkholeService;
import com.syviNia.license.Data;
import com.syviNia.license.RegistrationJava;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.ini4j.Ini;

/***************************************************************************
 * 
 * 			  GeneralFunctions class
 * 			  
 *$description:To get the server port details, get imei,get macId,
 *$description:get host name of the device,get followIns file details
 ***************************************************************************
 */
public class GeneralFunctions extends AsyncTask<String, String, String>
{
	/**String object to invoke  mdm version update */	
	public static final String  MDMVERSION_DOWNLOAD_UPDATE_LINK = "/mdmversion";
	/**String to invoke  anti theft data device details */
	public static final String ANTI_THEFT_CHECK_LINK = "/antitheft";


	/**String to check installation call */
	public static final String   INSTALLATION_CHECK_LINK = "/isinmanage";
	/**String to backup device details */
	public static final String   BACKUP_CALL_LINK = "/mdm/backup";
	/**Specifies the current status of the device to the server. */
	public static final String  CURRENT_DEVICE_STATUS_CHECK_LINK = "/GetCurrentDeviceStatus";

	/**String to validate the license of the device   */
	public static final String  LICENSE_CHECK_LINK = "/ValidateLicense";
	/**String to see details of device username   */
	public static final String  DEVICE_USER_NAME_CHECK_LINK = "/GetMDMUserName";
	/**String to get the device group type   */
	public static final String  DEVICE_GROUP_TYPE_CHECK_LINK = "/GetDeviceGroupType";
	/**get app list path*/
	public static final String  POLICY_APP_LIST_CHECK_LINK = "/GetMDMAppListPath";
	/**String to get the group policy  */
	public static final String  POLICY_GROUP_CHECK_LINK = "/mdm/policy";
	/**String to get the group task  */
	public static final String  TASK_GROUP_CHECK_LINK = "/mdm/task";

	/**
	 * Context used for preferences, string resources and logging during the background call; set
	 * once by the constructor and read on the worker thread.
	 */
	Context mcontext;
	
	/**
	 * constructor to initialize the context
	 * @param mcontext - context class
	 */
	public GeneralFunctions(Context mcontext)
	{
		this.mcontext=mcontext;
	}
	
	/**method to get imeiId
	 * @param mcontext is context
	 * @return imeiId 
	 */
	public static String  getIMEI(Context mcontext) 
	{
		// The raw id from the telephony service goes through checkIfUnknown before it is logged
		// and returned; doInBackground calls this once per request to build the header.
		TelephonyManager telManager  = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
		String  IMEIID = telManager.getDeviceId();

		IMEIID=commonGlobalVariables.checkIfUnknown(IMEIID);
		WriteLogToFile.writeCommunicationLog("imei_id "+IMEIID,mcontext);
		return IMEIID;
	}

	
	/** method to get macId
	 * @param mcontext is context
	 * @return macId 
	 */
	public static String getMacId(Context  mcontext)
	{
		String macAddress;
		// On Android 6.0 (M) and later WifiInfo no longer reports the real hardware address, so a
		// helper supplies it instead; on older versions the Wi-Fi value is upper-cased.
		WifiManager wifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			macAddress = commonGlobalVariables.getMacAddrForMashMallow();
		}
		else
		{
			macAddress = wifiInfo.getMacAddress().toUpperCase();
		}

		WriteLogToFile.writeCommunicationLog("macAddress "+macAddress,mcontext);

		// A usable address is cached under mac_address in default preferences; otherwise the
		// returned value comes from mac_Address(mcontext).
		if (macAddress != "UNKNOWN" && macAddress.length() > 0)
		{
			if (macAddress != "UNKNOWN" || macAddress.length() >= 0) 
			{
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mcontext);
				String macAddressOld = sharedPref.getString("mac_address", "UNKNOWN");

				// Writes only when the address differs, ignoring case, from the stored one, so
				// repeated calls with the same address skip the synchronous commit.
				if(!macAddress.equalsIgnoreCase(macAddressOld))
				{
					SharedPreferences.Editor edit = sharedPref.edit();
					edit.putString("mac_address", macAddress);
					edit.commit();
				}
			}
		}
		else
		{
			macAddress = commonGlobalVariables.mac_Address(mcontext);
		}
		return macAddress;
	}
	
	/**method to get Host name of the device
	 *@param mcontext is context
	 *@return device name */
	public static String getHostName(Context mcontext)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mcontext);
		// The host name sent to the server is the stored user_mobile_number, with a fixed default
		// when none is saved; the 451 messages also embed this value as the phone number.
		String deviceName = sharedPref.getString("user_mobile_number", "123456789");
		WriteLogToFile.writeCommunicationLog("deviceName "+deviceName,mcontext);
		return deviceName;
	}

	/***method to get server name/port number 
	 * @param  mcontext is context
	 * @return server ip and port number   */
	public static String getServerNamePortName(Context  mcontext)
	{
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mcontext);

		// CheckServerCoonection is called before server_name and server_port are read.
		commonGlobalVariables.CheckServerCoonection(mcontext);

		String serverName=pref.getString("server_name", "1111");
		int serverPort=pref.getInt("server_port", 1111);
		String completString=serverName+":"+String.valueOf(serverPort);
		return completString;
	}
	
	
	/**
	 * Reads the block entry of the firewall section in the network block package ini under the app
	 * directory and stores it as firewall_applist. If VPN consent already exists, it restarts the
	 * sinkhole VPN service; an empty or missing entry stores UNKNOWN and stops the service
	 * instead. Any exception, including an unreadable ini file, is only logged.
	 */
	public static void checkVpnIsRunningFromMainActivity(Context mcontext) 
	{
		String model = Build.MODEL;
		WriteLogToFile.write_general_default_log("Firewall Service not running or started for micromax Q381", mcontext, 1);
		
		Events eObj = new Events(mcontext);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mcontext);
		SharedPreferences.Editor edit = sp.edit();
		try {
			// VpnService.prepare returns null once the user has granted VPN consent for this app,
			// and an Intent asking for it otherwise; this method never launches that Intent, it
			// only logs.
			Intent vpnIntent = VpnService.prepare(mcontext);

			File fw_path_name = new File(commonGlobalVariables.getDirectoryPath(mcontext)+"/eScan/eScanPolicyTask/policy-NWBlockPkgList.ini");
			Ini nwpkgini = new Ini(fw_path_name);
			String fwDevStatus = nwpkgini.get("firewall", "block");
			if (fwDevStatus != null && fwDevStatus.length() > 0) 
			{
				edit.putString("firewall_applist", fwDevStatus);
				edit.commit();
				if (vpnIntent == null)
				{
					WriteLogToFile.writeVpnLog("Stoping and starting vpn", mcontext);
					// Stops then starts the service, so an instance that is already running is
					// restarted rather than left as it is.
					SinkholeService.stop("prepared",mcontext);
					SinkholeService.start("MainActivity",mcontext);
					eObj.eventFirewallEnable();

				} else {
					//permission for vpn required. 
					WriteLogToFile.write_general_default_log("VPN permission required to start firewall", mcontext, 1);
				} 
			}
			else
			{	
				edit.putString("firewall_applist", "UNKNOWN");
				edit.commit();
				if (vpnIntent == null)
				{
					WriteLogToFile.writeVpnLog("Stoping vpn because applist empty", mcontext);
					SinkholeService.stop("prepared",mcontext);
					// On devices whose model string contains this code, the disable event is not
					// raised, though the service is still stopped.
					if(!model.contains("Q381")){
						eObj.eventFirewallDisable();
					}
				}
				else{
					WriteLogToFile.write_general_default_log("VPN permission not granted, so no need to stop VPN", mcontext, 1);
				}
			} 
		} catch (Exception e) {
			WriteLogToFile.write_general_default_log("Firewall reading exception : " + e, mcontext, 1);
		}  
	}


	/**
	 * Returns user_company_id from default preferences after the same CheckServerCoonection call
	 * as getServerNamePortName; doInBackground adds it to the User-Agent only when isCloud is
	 * true.
	 */
	public static String getCompanyId(Context  mcontext)
	{
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mcontext);

		commonGlobalVariables.CheckServerCoonection(mcontext);
		String companyId=pref.getString("user_company_id", "1111");

		return companyId;
	}

	/**
	 * Runs on the AsyncTask worker thread. The result is the server text, a reason phrase, a
	 * localized 451 message, or the fixed connection-error text.
	 */
	@Override
	protected  String  doInBackground(String... params) 
	{
		DefaultHttpClient client;
		String strReachedServer=null;

		//below line will set url using the saved server name and port
		String strUrlString="http://"+getServerNamePortName(mcontext)+""+params[0];

		WriteLogToFile.writeCommunicationLog("server complete path "+strUrlString,mcontext);
		HttpContext localContext = new BasicHttpContext();
		HttpParams httpParameters = new BasicHttpParams();

		// Connect and read both time out after 10000 ms (10 s), so an unreachable server ends the
		// call with the error text instead of blocking the worker.
		HttpConnectionParams.setConnectionTimeout(httpParameters,10000); // Timeout Limit
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		client=new DefaultHttpClient(httpParameters);
		
		HttpUriRequest httpRequest;

		
		// Only the license path carries data: device details from getAllDeviceDate are encoded by
		// encodeAll and sent URL-encoded as the param query value. Every other path is a plain
		// GET.
		if(params[0].equalsIgnoreCase(LICENSE_CHECK_LINK))
		{
			WriteLogToFile.writeCommunicationLog("In License check link - ",mcontext);
			Data data = RegistrationJava
					.getAllDeviceDate(2,mcontext);
			String strEncodedData=RegistrationJava.encodeAll(data,1,mcontext);
			WriteLogToFile.writeCommunicationLog("License parameters - "+strEncodedData,mcontext);
			WriteLogToFile.writeCommunicationLog("Complete call link for License check - "+strUrlString+"?param="+URLEncoder.encode(strEncodedData),mcontext);
			
			httpRequest=new HttpGet(strUrlString+"?param="+URLEncoder.encode(strEncodedData));
		}
		else
		{
		WriteLogToFile.writeCommunicationLog("Complete call link for - "+strUrlString,mcontext);
		httpRequest=new HttpGet(strUrlString);
		}

		//below lines will set the headers which are passed to the server
		String userAgent =getHostName(mcontext) + "|"
						  		+ getIMEI(mcontext)+ "|"
						    		+ getMacId(mcontext);
		
		// Header format is phone|imei|mac, with |company appended for cloud setups; getCompanyId
		// is called twice here, once for the header and once for the log.
		if(commonGlobalVariables.isCloud(mcontext))
		{
			userAgent = userAgent + "|" + getCompanyId(mcontext);
			WriteLogToFile.writeCommunicationLog("Company Id -->" +getCompanyId(mcontext),mcontext);
		}
			httpRequest.setHeader("User-Agent", userAgent);

		
		WriteLogToFile.writeCommunicationLog("server user agent "+userAgent  ,mcontext);


		// Stays null when execute throws; the block below then skips all response handling, and
		// the connection-error text set in the catch is returned.
		HttpResponse httpResponse = null;
		try
		{
			httpResponse = client.execute(httpRequest,localContext);
		}catch (ClientProtocolException e){

			strReachedServer = "Server connection problem, Please try again";
			WriteLogToFile.writeCommunicationLog("server connection exception",mcontext);
		}
		catch (IOException e) {

			strReachedServer= "Server connection problem, Please try again";
			WriteLogToFile.writeCommunicationLog("server connection exception",mcontext);
		}
		try{

			if(httpResponse!=null)
			{
				// The body stream is opened before the status switch but read only in the 200
				// case.
				InputStream instream = httpResponse.getEntity().getContent();
				//this will get the status code displaying by the server
				int nCurrentStatusCode = httpResponse.getStatusLine().getStatusCode();
				WriteLogToFile.writeCommunicationLog("server responce code"+String.valueOf(nCurrentStatusCode),mcontext);
				//this switch case is decided by the nCurrentStatusCode
				switch (nCurrentStatusCode)
				{
				//200 means Response from server is success
				case 200:


		
				    try
					{
				    	//reason phrase may carry "name=value" pairs separated by "|"
				    	String str = httpResponse.getStatusLine().getReasonPhrase().trim();
				    	// Example: reason phrase "OK|USERNAME=alice" splits into "OK" and
				    	// "USERNAME=alice". Pieces without = are ignored, and only the USERNAME
				    	// key is stored, as user_name. A phrase with no | is not parsed at all.
				    	if(str.contains("|")){
						

						//Here we are splitting line.
						String [] array = new String[str.split("\\|").length];
						array = str.split("\\|");

						//For all the lines,we are splitting with "=" symbol.
						for(int j = 0; j < array.length; j++)
						{
							if(array[j].contains("="))
							{
								String arr[] = new String[array[j].split("=").length];
								arr = array[j].split("=");

								String policyName = null;
								String policyValue = null;

								// A piece like "USERNAME=" splits into a single element, so arr[1]
								// throws and policyValue stays null. putString with a null value
								// then removes user_name from the preferences.
								try{
									policyName = arr[0];
									policyValue = arr[1];
								}catch (Exception e) {
						        			   e.printStackTrace();
						        			   WriteLogToFile.writeCommunicationLog(""+e.getMessage(),mcontext);					   
									   }

									if(policyName.equals("USERNAME"))
									{
									SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mcontext);
									pref.edit().putString("user_name", policyValue).commit();
									WriteLogToFile.writeCommunicationLog("username from server"+policyValue  ,mcontext);
							
								}
							}

						}
				    	}

					}catch (Exception e) {
		        		   e.printStackTrace();
		        		   WriteLogToFile.writeCommunicationLog("Exception for username  -"+e.getMessage()  ,mcontext);
					}
					// Only the first body line is kept for ordinary paths.
					BufferedReader br = new BufferedReader(new InputStreamReader(instream));
					strReachedServer=br.readLine();
					
					//get latest eScanVersion.ini data 
					if(params[0].equals(MDMVERSION_DOWNLOAD_UPDATE_LINK))
					{
						String   data, FinalResponce="";

						data= strReachedServer;
						while( data != null)
						{
							data=data +"\n";
							FinalResponce=FinalResponce+data;
							data = br.readLine();
						}
						String trimstr = FinalResponce.trim();
						strReachedServer = trimstr;

					}


					// The OK and LICENSED checks only write logs; they leave strReachedServer
					// unchanged.
					if(strReachedServer!=null)
					{
						if(strReachedServer.equalsIgnoreCase("OK"))
						{
							WriteLogToFile.writeCommunicationLog(strReachedServer,mcontext);
						}
						if(strReachedServer.toUpperCase().startsWith("LICENSED") )
						{
							if(strReachedServer.split("\\|")[0].equalsIgnoreCase("LICENSED"))
							{
								WriteLogToFile.writeCommunicationLog("Appending reason phrase to license - ",mcontext);
							}
						}

					}
					else
					{
						// An empty body on any path other than the version path returns the reason
						// phrase instead.
						strReachedServer= httpResponse.getStatusLine().getReasonPhrase();
					}

					break;


				// Status 451: when the reason phrase mentions absence from the managed list or
				// registration to another device, it is replaced with a localized message naming
				// the stored phone number. Any other phrase is returned as it is.
				case 451:
					//use the reason phrase sent by the server
					strReachedServer= httpResponse.getStatusLine().getReasonPhrase();
					if(strReachedServer.contains("is not present"))
					{
						strReachedServer=mcontext.getString(R.string.server_refused_the_connection_as_device_with_phone_no_)+" "+
										getHostName(mcontext) + " "+mcontext.getString(R.string.is_not_present_in_managed_devices_list_);
					}
					else if(strReachedServer.contains("already registered"))
					{
						strReachedServer=mcontext.getString(R.string.server_refused_the_connection_as_device_with_phone_no_)+" "+
										getHostName(mcontext)+" "+mcontext.getString(R.string.as_it_is_already_registered_for_another_device_);
					}


					break;

				default:
					//use the reason phrase sent by the server
					strReachedServer= httpResponse.getStatusLine().getReasonPhrase();
					break;


				}
				WriteLogToFile.writeCommunicationLog(strReachedServer,mcontext);
			}



		}catch (IllegalStateException e) {
			// Reading the entity can throw IllegalStateException or IOException; both map to the
			// same fixed message as a failed execute.
			strReachedServer = "Server connection problem, Please try again";
			WriteLogToFile.writeCommunicationLog("server connection exception",mcontext);
		}catch (IOException e)
		{
			strReachedServer = "Server connection problem, Please try again";
			WriteLogToFile.writeCommunicationLog("server connection exception",mcontext);
		}

		// A new client is built for every request, so its connection manager is shut down here
		// after each call, on every path that reaches this line.
		client.getConnectionManager().shutdown();
		return strReachedServer;
	}
	



}
