/*
 * Gathers device and user details into a Data record, joins them into a brace-delimited string,
 * and runs license registration for the device. checkRegistration is the entry point. It calls
 * getAllDeviceDate, then encodeAll, then branches on the transport. On the internet path it either
 * applies a license built locally (ALPHAMART builds) or asks the management server about group
 * type, device status, enrollment and license. Results are stored in default SharedPreferences,
 * alarms are scheduled through RemainingTime, and outcomes go back to the caller as empty messages
 * on the supplied Handler; rejections open ApplicationRestraction with a "reason_phras" extra.
 */
package com.syviNia.license;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.ApplicationRestraction;
import com.syviNia.communication.CommonFunctionForCommunication;
import com.syviNia.communication.CommunicateWithLocalServerCloud;
import com.syviNia.communication.Events;
import com.syviNia.communication.GeneralFunctions;
import com.syviNia.communication.HardwareInformation;
import com.syviNia.communication.SoftwareInformation;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Instance methods use the Context passed to the constructor; the static helpers take their
 * Context as a parameter instead.
 */
public class RegistrationJava {

	/**
	 * Used by checkRegistration and getResponse for preferences, log writing, network services and
	 * starting the restriction activity.
	 */
	private Context context;
	/**
	 * Transport codes accepted by encodeAll, checkRegistration and getResponse; checkRegistration
	 * throws EscanException(-11) for any other value, while encodeAll treats every non-INTERNET
	 * value as the short layout.
	 */
	public static final int INTERNET = 1;
	public static final int SMS = 2;
	public static final String TAG = "RegistrationJava";
	/**
	 * Registration types; getAllDeviceDate writes the chosen value into typeOfLic as its decimal
	 * text ("2" or "1"), and checkRegistration compares the decoded key's type against them.
	 */
	public static final int FULL_REGISTRATION = 2;
	public static final int TRIAL_REGISTRATION = 1;
	/**
	 * Preference flag set true by registerOnLocalServer and by the suspend-status-0 server path,
	 * and set false by the final catch of checkRegistration, which spells the same literal key
	 * inline, so both spellings must stay identical.
	 */
	public static final String IS_REGISTER_ON_LOCAL_SERVER="is_regester_on_local_server";
	
	public static final String IS_SCHEDULE_FOR_LICENSE_CHECK="IS_SCHEDULE_FOR_LICENSE_CHECK";
	/**
	 * Set true in the ALPHAMART full-license path only after hardware and software information has
	 * been gathered.
	 */
	public static final String EVENT_PREF_MULTI="event_pref_multi";
	 

	public RegistrationJava(Context mcontext) {
		this.context = mcontext;
	}

	/**
	 * Trims the whole string and splits on "{", escaped because String.split takes a regex;
	 * "30{0{K{E{I{C" yields six elements, trailing empty fields are dropped by split, and a null
	 * argument throws NullPointerException.
	 */
	public static String[] convertToArray(String strData) {

		String[] server_response = strData.trim().split("\\{");

		return server_response;

	}

	/**
	 * Only null and the empty string become "UNKNOWN"; whitespace such as " " is returned
	 * unchanged.
	 */
	private static String checkIfUnknown(String string) {

		if (string == null) {
			return "UNKNOWN";
		}

		if (string.length() == 0) {
			return "UNKNOWN";
		}
		return string;
	}

	/**
	 * Field order is positional: every field is joined with "{" and nothing is escaped, so a "{"
	 * inside any value shifts all later positions; null fields are written as the text "null" by
	 * string concatenation.
	 */
	public static String encodeAll(Data data, int method, Context mcontext) {

		String strData = "";

		if (method == INTERNET) {

			// Seventeen fields from name to productFor; VNM builds then append the short code and
			// an UPDATE or REGN marker chosen by the vnm_update preference, giving nineteen.
			strData = strData + data.name + "{" + data.country + "{"
					+ data.email + "{" + data.imei + "{" + data.macId + "{"
					+ data.productId + "{" + data.modelName + "{"
					+ data.tempLicKey + "{" + data.operatorCountry + "{"
					+ data.androidVersion + "{" + data.eScanVersion + "{"
					+ data.typeOfLic + "{" + data.totalEvaluationPeriod + "{"
					+ data.elapsedTime + "{" + data.recoveryPassword + "{"
					+ data.currentDate + "{"+data.productFor;
			
			//if this is vnm then add short code
			if(CustomizableClass.PRODUCT == CustomizableClass.Products.VNM)
			{
				SharedPreferences v_Pref = PreferenceManager.getDefaultSharedPreferences(mcontext);		
				strData = strData + "{"+data.shortCode;
				if(v_Pref.getBoolean("vnm_update",false))
					strData = strData + "{"+"UPDATE";
				else
					strData = strData + "{"+"REGN";
			}
			
		} else {

			// The non-internet layout keeps the same seventeen positions but leaves name, country,
			// model name, operator country and elapsed time empty, so the string starts with two
			// separators.
			strData = strData + "{" + "{" + data.email + "{" + data.imei + "{"
					+ data.macId + "{" + data.productId + "{" + "{"
					+ data.tempLicKey + "{" + "{" + data.androidVersion + "{"
					+ data.eScanVersion + "{" + data.typeOfLic + "{"
					+ data.totalEvaluationPeriod + "{" + "{"
					+ data.recoveryPassword + "{" + data.currentDate + "{"+data.productFor;
		}
		
		// the recovery password is masked before the string goes to the log
		String logData = strData;
		// replace masks every occurrence in the logged copy only; if the password is "UNKNOWN",
		// which getAllDeviceDate sets when none is stored, every "UNKNOWN" field is masked in the
		// log as well.
		if (data.recoveryPassword != null && data.recoveryPassword.length() > 0) {
			logData = strData.replace(data.recoveryPassword, "****");
		}
		WriteLogToFile.write_registration_log("String for registration: "	+ logData,mcontext);

		return strData;
	}

	/**
	 * Reads telephony, Wi-Fi, Build and preference values and upper-cases most of them. Two
	 * preferences must hold encoded values: itfs, whose decoded text must be a decimal millisecond
	 * count or Long.valueOf throws NumberFormatException, and the recovery password. Fields not
	 * covered by the registration-type branches are left as the Data defaults.
	 */
	public static Data getAllDeviceDate(int registrationType, Context mcontext) {

		Data data = new Data();

		TelephonyManager telManager = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);

		// getDeviceId can return null, for example on devices without telephony, so checkIfUnknown
		// runs before toUpperCase.
		String IMEIID = telManager.getDeviceId();

		IMEIID = RegistrationJava.checkIfUnknown(IMEIID).toUpperCase();

		data.setImei(IMEIID);
		
		WifiManager wifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		String macID;
		
		// From API 23 the MAC comes from a commonGlobalVariables helper; the WifiInfo address is
		// read and upper-cased only on earlier versions, so the API 23 value is upper-cased later,
		// at the final toUpperCase.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			macID = commonGlobalVariables.getMacAddrForMashMallow();
		}else{
			macID = wifiInfo.getMacAddress().toUpperCase();
		}

		// A non-empty MAC is written to the mac_address preference whenever it differs, ignoring
		// case, from the stored value; an empty one takes the commonGlobalVariables.mac_Address
		// fallback instead.
		if(macID!="UNKNOWN" && macID.length()>0){
			if(macID!="UNKNOWN" || macID.length()>=0){
				SharedPreferences mac_SP=PreferenceManager.getDefaultSharedPreferences(mcontext);
				if(!macID.equalsIgnoreCase(mac_SP.getString("mac_address", "UNKNOWN"))){
					SharedPreferences.Editor editor = mac_SP.edit();
					editor.putString("mac_address", macID);
					editor.commit();
				}
			}
		}else{
			macID = RegistrationJava.checkIfUnknown(commonGlobalVariables.mac_Address(mcontext));
		}
		
		macID = RegistrationJava.checkIfUnknown(macID);

		macID = macID.toUpperCase();

		data.setMacId(macID);

		String manufacturer = Build.MANUFACTURER;

		manufacturer = manufacturer.toUpperCase();
		manufacturer = RegistrationJava.checkIfUnknown(manufacturer);

		String product = Build.PRODUCT;

		product = product.toUpperCase();
		product = RegistrationJava.checkIfUnknown(product);

		// Model name is manufacturer and product joined by a hyphen after upper-casing, so Build
		// values "abc" and "xy" give "ABC-XY".
		String modelName = manufacturer + "-" + product;
		data.setModelName(modelName);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mcontext);

	
		// The default is a single space, which checkIfUnknown does not replace, so a missing user
		// name is sent as " " rather than "UNKNOWN".
		String name = preferences.getString("user_name", " ");
		name = RegistrationJava.checkIfUnknown(name);

		String email = preferences.getString("user_email", "UNKNOWN");
		email = RegistrationJava.checkIfUnknown(email);

		String country = preferences.getString("user_country", "UNKNOWN");
		country = RegistrationJava.checkIfUnknown(country);

		// Every registration carries the same fixed product id.
		data.setProductId("5CI");

		// getNetworkCountryIso returns an empty string when the phone is not registered on a
		// network, which becomes "UNKNOWN".
		String operatorCountry = telManager.getNetworkCountryIso();
		operatorCountry = RegistrationJava
				.checkIfUnknown(operatorCountry);

		String eScanVersion = mcontext.getString(R.string.version_number);
		eScanVersion = RegistrationJava
				.checkIfUnknown(eScanVersion);

		String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
		androidVersion = RegistrationJava
				.checkIfUnknown(androidVersion);

		data.setName(name.toUpperCase());
		data.setCountry(country.toUpperCase());
		data.setEmail(email.toUpperCase());
		data.setOperatorCountry(operatorCountry.toUpperCase());
		data.seteScanVersion(eScanVersion);
		data.setAndroidVersion(androidVersion);

		String typeOfLic = String.valueOf(registrationType);
		typeOfLic = RegistrationJava.checkIfUnknown(typeOfLic);

		data.setTypeOfLic(typeOfLic);

		// Full registration sends evaluation period "-1" and trial sends "14"; any other type
		// leaves tempLicKey and totalEvaluationPeriod unset.
		if (registrationType == FULL_REGISTRATION) {

			if(CustomizableClass.PRODUCT == CustomizableClass.Products.VNM)
			{
				if(preferences.getString("ktlk", "UNKNOWN").equals("UNKNOWN"))
					data.setTempLicKey("UNKNOWN");// tempLicKey
				else
					data.setTempLicKey(preferences.getString("ktlk", "UNKNOWN"));
				
			}else
				data.setTempLicKey(preferences.getString("ktlk", "UNKNOWN"));
			

			data.setTotalEvaluationPeriod("-1");

		} else if (registrationType == TRIAL_REGISTRATION) {

			data.setTempLicKey(preferences.getString("ktlk", "UNKNOWN"));

			data.setTotalEvaluationPeriod(String.valueOf(14));

		}
	
		// Elapsed time is whole minutes since the decoded itfs timestamp, using integer division
		// by 60,000: an itfs value 90,000 ms in the past gives "1".
		Long initializationTime = Long.valueOf(EscanEncoder.androidDecode(
				preferences.getString("itfs", null)).trim());

		data.elapsedTime = String
				.valueOf((System.currentTimeMillis() - initializationTime) / (1000 * 60));

		// Trimming runs before checkIfUnknown, so a decoded password made only of spaces becomes
		// "UNKNOWN".
		String recoveryPassword = EscanEncoder.androidDecode(
				preferences.getString(commonGlobalVariables.RECOVERY_PASSWORD, null)).trim();
		recoveryPassword = RegistrationJava
				.checkIfUnknown(recoveryPassword);

		data.setRecoveryPassword(recoveryPassword);

		// The dd/MM/yyyy form produced here is the form that getExpireDate and
		// changeDateFormateToMMddYYYY parse on the ALPHAMART path.
		data.setCurrentDate((String) DateFormat.format("dd/MM/yyyy", System.currentTimeMillis()));

		data.setProductFor(CustomizableClass.PRODUCT_FOR);	
		
		if(CustomizableClass.PRODUCT == CustomizableClass.Products.VNM)
		{	
			// Only VNM builds fill shortCode, matching the VNM-only fields that encodeAll appends.
			data.setShortCode(preferences.getString("1234", "UNKNOWN"));
		}			
		
		return data;

	}

	/**
	 * The flag is committed before the installation event is sent, so it stays set even if the
	 * event call throws.
	 */
	public static void registerOnLocalServer(Context context) {	

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// commit writes synchronously, so a later read of the flag in the same process already
		// sees true.
		editor.putBoolean(IS_REGISTER_ON_LOCAL_SERVER, true);
		editor.commit();
		
		Events obj=new Events(context);
		obj.eventInstallation();
	}

	/**
	 * Asks GCM for a registration id only when none is stored and a network is connected; the id
	 * is not returned here, and checkRegistration later reads it from the registration_id
	 * preference after waiting.
	 */
	public static void registerToGCM(Context context) {								

		checkNotNull("http://203.0.113.10:8080/gcm-demo", "SERVER_URL", context);
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID", context);
		
		WriteLogToFile.writeCommunicationLog("registerToGCM for GCM -",context);
		try {                                                                                                                                  
			// If checkDevice throws, the error is logged and the method returns without
			// registering, so callers find registration_id unchanged.
			GCMRegistrar.checkDevice(context);
		} catch (Exception e2) {
			Log.v("RegistrationJava", "GCM error: " +e2 );
			
			return ;
		}
		GCMRegistrar.checkManifest(context);
		// GCMRegistrar returns an empty string when the device has no registration id yet, which
		// is the only case that triggers register below.
		final String regId = GCMRegistrar.getRegistrationId(context);

		
		WriteLogToFile.writeCommunicationLog("registerToGCM for GCM Resitration ID-"+regId,context);
		Log.v("RegistrationJava", "registerToGCM for GCM Resitration ID-"+regId);

		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		boolean accesserviceStatus=false;
		// A null active network means no connection, so accesserviceStatus stays false and no
		// registration is attempted.
		if(netInfo != null){
			accesserviceStatus=netInfo.isConnected();
		}

		// The receiver is registered just before register is called and removes itself on the
		// first matching broadcast.
		if (regId.equals("") && accesserviceStatus) {						
			try {
				context.registerReceiver(mHandleMessageReceiver,
						new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
			} catch (Exception e) {
				Log.v("RegistrationJava", "GCM error when registration: " +e );
				e.printStackTrace();
			}
		}
	}

	/**
	 * A single static instance shared across calls; onReceive only unregisters it, so it handles
	 * at most one message per registration.
	 */
	private static final BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			context.unregisterReceiver(this);
		}
	};

	/**
	 * Throws NullPointerException with the localized error_config text formatted with the given
	 * name.
	 */
	private static void checkNotNull(Object reference, String name,	 Context context) {
		if (reference == null) {
			throw new NullPointerException( context.getString(R.string.error_config, name));
		}
	}

	/**
	 * Builds and encodes the device data, then runs the branch for the transport: ALPHAMART local
	 * licensing, the server enrollment and license flow, or SMS. Outcomes are reported as Handler
	 * message codes, such as 2001–2003 for trial and 3001–3004 for full license results. It blocks
	 * the calling thread in wait() calls and in get() on request results. Throws
	 * EscanException(-11) for an unknown method and -8 when the local key type is neither trial
	 * nor full.
	 */
	public void checkRegistration(int method, int registrationType, final Handler handler )throws EscanException, InterruptedException, ExecutionException {


		Data data = RegistrationJava.getAllDeviceDate(registrationType, context);

		String strData = RegistrationJava.encodeAll(data, method, context);	

		// On the internet path encodeAll only builds the string for its log; the string is sent
		// only on the SMS path.
		if (method == INTERNET) {

			// ALPHAMART builds apply a license without contacting the license server: a fixed key
			// is decoded by EnDecode, remaining time is fixed at 1 and suspension at 0.
			if(CustomizableClass.PRODUCT == CustomizableClass.Products.ALPHAMART)
			{
				EnDecode objDecode = new EnDecode();
				objDecode.tDecode("XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XX".trim().toCharArray());
				KeyData keydata = objDecode.getResult();
				
				int remainingTime;
				int suspenStatus;
				
				remainingTime = 1;
				suspenStatus = 0;

				String ld = "XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XX";
				String currentDate = data.currentDate;
				keydata.getNoOfMonth();
				// Expiry is the current dd/MM/yyyy date plus 12 months; both dates are then
				// rewritten as MM/dd/yyyy, swapping day and month, before convertDateInMillis
				// turns the expiry into milliseconds.
				String expDate = getExpireDate(currentDate);
				String ctk = "XXXXXXXXXXXXXXXXXXXX";
				String eDate = changeDateFormateToMMddYYYY(expDate);
				String iDate = changeDateFormateToMMddYYYY(currentDate);

				long lExpiryDAte = commonGlobalVariables.convertDateInMillis(eDate);

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = preferences.edit();

				// The same preference keys (krt, kisl, csfs, itfs, ktlk, comtouch_license,
				// key_version_number, installation_date_for_corporate) are written by the server
				// path further down, so both paths leave the same layout; overwriting itfs also
				// changes the elapsed time getAllDeviceDate computes next time.
				editor.putString("krt", EscanEncoder.androidEncode(String.valueOf( remainingTime)));	
				if (suspenStatus == 1) {
					editor.putBoolean("kisl", true);
				} else {
					// false means unsuspend
					editor.putBoolean("kisl", false);

				}


				String enED = EscanEncoder.androidEncode(String.valueOf(lExpiryDAte));
				WriteLogToFile.write_registration_log("enED = "+enED, context);
				editor.putString("csfs", enED);

				String enInD = EscanEncoder.androidEncode(String.valueOf(commonGlobalVariables.convertDateInMillis(iDate)));
				WriteLogToFile.write_registration_log("enInD = "+enInD, context);

				editor.putString("key_version_number",context.getResources().getString(R.string.version_number));
				editor.putString("installation_date_for_corporate", CommonFunctionForCommunication.getDate());
				editor.putString("itfs",enInD);
				editor.putString("ktlk",ld);
				editor.putString("comtouch_license",ctk);

				
				// commit returns false when the write fails; the result is only logged and the
				// flow continues.
				boolean chk = editor.commit();
				WriteLogToFile.write_registration_log("is committed = "+String.valueOf(chk), context);

				// Trial: an already past expiry sends 2001 and blocks the app; otherwise a
				// suspended license blocks and sends 2002, and an active one sends 2003 and
				// allows; the expiry alarm is set in every case.
				if (keydata.getTypeOfLic() == TRIAL_REGISTRATION) {

					Long triggerAtTimeForPopup = lExpiryDAte;

					if (System.currentTimeMillis() > lExpiryDAte) {
						handler.sendEmptyMessage(2001);
						commonGlobalVariables.BlockApplication(context);
						// 86,400,000 ms is 24 hours, so after expiry the popup alarm moves to one
						// day from now instead of the past expiry time.
						triggerAtTimeForPopup = System.currentTimeMillis() + (86400000);
					} else {

						if (suspenStatus == 1) {

							// application is blocked here
							commonGlobalVariables.BlockApplication(context);
							handler.sendEmptyMessage(2002);

						} else {
							handler.sendEmptyMessage(2003);
							commonGlobalVariables.AllowApplication(context);
						}

					}
					RemainingTime rtAlarm = new RemainingTime(context);
					rtAlarm.setAlarm(lExpiryDAte, triggerAtTimeForPopup);

				}

				else if (keydata.getTypeOfLic() == FULL_REGISTRATION) {

					// Full license: the same expiry and suspension checks with codes 3001 and
					// 3002, but an active license sends no message here; download and policy
					// alarms are also scheduled.
					Long triggerAtTimeForPopup = lExpiryDAte;

					if (System.currentTimeMillis() > lExpiryDAte) {
						handler.sendEmptyMessage(3001);
						commonGlobalVariables.BlockApplication(context);
						triggerAtTimeForPopup = System.currentTimeMillis() + (86400000);
					} else {

						if (suspenStatus == 1) {
							// application is blocked here
							commonGlobalVariables.BlockApplication(context);
							handler.sendEmptyMessage(3002);
						}
						else {
							commonGlobalVariables.AllowApplication(context);
						}
					}
					RemainingTime rtAlarm = new RemainingTime(context);
					rtAlarm.setAlarm(lExpiryDAte, triggerAtTimeForPopup);
					rtAlarm.setAlarmForDownload(60);
					rtAlarm.setAlarmForPolicy(60);

					// wait() must be called while holding this object's monitor or it throws
					// IllegalMonitorStateException; it returns after 10 s unless another thread
					// calls notify on this same object.
					synchronized(this){
						registerToGCM(context);
						try {
							// wait for the GCM registration to store the registration id in the preferences
							wait(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					String regID = preferences.getString("registration_id", "UNKNOWN");

					if(CustomizableClass.PRODUCT != CustomizableClass.Products.ALPHAMART && regID.equals("UNKNOWN")) {
						Intent intentError = new Intent(context, ApplicationRestraction.class);
						context.startActivity(intentError);
						return;
					}

					// Enrollment on the local server runs only while the flag is false. Here group
					// type "2" or "3" and status "1" to "4" are accepted, wider than the server
					// path, which accepts only group "3" and status "1", "3" or "4". Failures send
					// 3004 and show a toast but do not return, so notifyFirst still runs.
					if(!preferences.getBoolean(IS_REGISTER_ON_LOCAL_SERVER, false))
					{
						String check_grpType = new GeneralFunctions(context).execute("/GetDeviceGroupType").get();

						if(!check_grpType.equalsIgnoreCase("2") && !check_grpType.equalsIgnoreCase("3")) {
							if(check_grpType.equalsIgnoreCase("1")) {
								handler.sendEmptyMessage(3004);
								Toast.makeText(context, "This device is in MDM group,to enroll eScan Container please add device is in COD or BYOD", Toast.LENGTH_LONG).show();
							} else {
								handler.sendEmptyMessage(3004);
								Toast.makeText(context, "Error : " + check_grpType, Toast.LENGTH_LONG).show();
							}
						} else {
							// Status codes -1, -2, 0 and -4 map to fixed toast texts; any other
							// rejected value is shown raw after "Error : ".
							String check_status = new GeneralFunctions(context).execute("/GetCurrentDeviceStatus").get();

							if(!check_status.equalsIgnoreCase("1") && !check_status.equalsIgnoreCase("3")
									&& !check_status.equalsIgnoreCase("4") && !check_status.equalsIgnoreCase("2")) {
								if(check_status.equalsIgnoreCase("-1")) {
									handler.sendEmptyMessage(3004);
									Toast.makeText(context, "Unknown Error", Toast.LENGTH_LONG).show();
								} else if(check_status.equalsIgnoreCase("-2")) {
									handler.sendEmptyMessage(3004);
									Toast.makeText(context, "Phone No or IMEI is empty", Toast.LENGTH_LONG).show();
								} else if(check_status.equalsIgnoreCase("0")) {
									handler.sendEmptyMessage(3004);
									Toast.makeText(context, "Status Unknown", Toast.LENGTH_LONG).show();
								} else if(check_status.equalsIgnoreCase("-4")) {
									handler.sendEmptyMessage(3004);
									Toast.makeText(context, "record not found in database", Toast.LENGTH_LONG).show();
								} else {
									handler.sendEmptyMessage(3004);
									Toast.makeText(context, "Error : " + check_status, Toast.LENGTH_LONG).show();
								}
							} else {
								// A null reply becomes "" so the checks below cannot throw; a
								// piped reply is reduced to the first element from
								// saperateIsinmanageResponse before comparing with "OK".
								String msg = new GeneralFunctions(context).execute("/isinmanage").get();
								if(msg == null)
									msg = "";

								// Without a pipe the whole reply is compared, so "OK" alone also
								// passes.
								if(msg.contains("|")){
									msg = CommonFunctionForCommunication.saperateIsinmanageResponse(msg)[0];
								}

								if(!msg.equalsIgnoreCase("OK")) {
									WriteLogToFile.writeCommunicationLog("Any Error Occored - Not Registered on Local Server",context);
									WriteLogToFile.writeCommunicationLog("Reason Phrase - "+ msg,context);
									handler.sendEmptyMessage(3004);
									Intent intentError = new Intent(context, ApplicationRestraction.class);
									intentError.putExtra("reason_phras", msg);
									context.startActivity(intentError);
									return;
								}

								WriteLogToFile.writeCommunicationLog("In OK",context);

								// registerOnLocalServer sets the flag and sends the installation
								// event before 3003 is sent.
								registerOnLocalServer(context);
								handler.sendEmptyMessage(3003);
								synchronized(this){
									// give the application time to initialize its parts after registration
									wait(1000);
								}

								if(CustomizableClass.PRODUCT == CustomizableClass.Products.ALPHAMART) {
									Long currentTime = new Date().getTime();

									try
									{
										// Reads the first line of Plugins/update.txt, strips
										// "Update time: " and parses it with the pattern "EEE MMM
										// d HH:mm:ss yyyy" into update_date milliseconds; when the
										// file is missing, the stored update_date or the current
										// time is used instead.
										File updateStatusFile = new File(commonGlobalVariables.getNewDatabasePath(context)+"/Plugins/update.txt");
										if(updateStatusFile.exists())
										{
											FileInputStream fstream = new FileInputStream(commonGlobalVariables.getNewDatabasePath(context)+"/Plugins/update.txt");
											BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

											String strLine = br.readLine().replaceAll("Update time: ", "");

											SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
											Long tempTime = sdf.parse(strLine).getTime();

											SharedPreferences.Editor editor11 = PreferenceManager.getDefaultSharedPreferences(context).edit();
											editor11.putLong("update_date",tempTime);
											editor11.commit();
										}

										// A ParseException skips everything after the parse,
										// including eventUpdate, because it is caught only at the
										// end of this try.
										Long updateTime = 0L;
										SharedPreferences updatePref = PreferenceManager
												.getDefaultSharedPreferences(context);
										if (updatePref.contains("update_date")) {
											updateTime = updatePref.getLong("update_date", 0);
										}

										SimpleDateFormat dateFormate = new SimpleDateFormat(
												"MM/dd/yyyy HH:mm:ss");

										String update_str;
										// An update_date of 0 or no stored value falls back to the
										// current time, formatted as MM/dd/yyyy HH:mm:ss for
										// eventUpdate.
										if (updateTime != 0) {
											update_str = dateFormate.format(updateTime);
										} else {
											Date date = new Date();
											update_str = dateFormate.format(date);

										}

										Events obj = new Events(context);
										obj.eventUpdate(update_str);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

								// EVENT_PREF_MULTI is set only after both information calls return
								// without throwing.
								HardwareInformation hInfo = new HardwareInformation(context);
								hInfo.getHardwareInfo();
								SoftwareInformation sInfo = new SoftwareInformation(context);
								sInfo.getSoftwareInfo();

								SharedPreferences.Editor editor11=PreferenceManager.getDefaultSharedPreferences(context).edit();
								editor11.putBoolean(EVENT_PREF_MULTI, true);
								editor11.commit();
							}
						}
					}

					// VNM builds also get commonGlobalVariables.setAlarm with argument 1 after a
					// full license.
					if(CustomizableClass.PRODUCT == CustomizableClass.Products.VNM)
					{
						commonGlobalVariables.setAlarm(context, 1);
					}

				}


				else
				{
					// A key type other than trial or full throws here and skips notifyFirst.
					throw new EscanException(-8);
				}

				// Reached after every trial or full outcome except the two early returns that open
				// ApplicationRestraction.
				commonGlobalVariables.notifyFirst(context);
				
			}
			
		else{	

			try {
			    // Any exception inside this try, including the EscanExceptions thrown below, ends
			    // in the final catch, which resets the local-server flag.
			    ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	   		    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
	   		    boolean accesserviceStatus=false;
	   		    if(netInfo != null){
	   		    	accesserviceStatus=netInfo.isConnected();
	   		    }
	   		    
	   		    WriteLogToFile.writeCommunicationLog("Checking the network connection",context);
	   		    
	   		    /* if no network found at all, restrict user from going ahead */
	   		    if(!accesserviceStatus){
	   		    	// With no connection the handler gets 4 and nothing else runs: no timer, no
	   		    	// GCM and no requests.
	   		    	WriteLogToFile.writeCommunicationLog("No Connection - ",context);
	    			handler.sendEmptyMessage(4);
	   		    }else{
	   		    	WriteLogToFile.writeCommunicationLog("After checking Checking the network connection",context);
	   		        
	   		    String responseLicenseCheck=null;
	   		    
	   			new KeyData();
	   			WriteLogToFile.writeCommunicationLog("After Keydata initialization",context);

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

				WriteLogToFile.writeCommunicationLog("Calling register to GCM ",context);
				
				// Fallback timeout: 1000 * 5 * 60 = 300,000 ms, after which 3004 is sent from the
				// Timer thread unless a branch below has cancelled the timer. A path that leaves
				// without cancelling, such as a thrown exception or an unhandled suspension value,
				// still produces 3004 five minutes later.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								WriteLogToFile.writeCommunicationLog("Sending handler message 3004",context);
								handler.sendEmptyMessage(3004);
							}
						}, 1000 * 5 * 60);
				WriteLogToFile.writeCommunicationLog("After Setting timer",context);

				// The monitor is held only so wait() is legal, and registerToGCM runs inside it.
				synchronized(this){
							registerToGCM(context);
				try {
					//Now wait for 10 seconds to finish gcm registration and then fetching the registration id from the preference
					wait(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				}
				
				String regID = preferences.getString("registration_id", "UNKNOWN");
				
				WriteLogToFile.writeCommunicationLog("Registration ID from GCM - "+regID, context);
				
				WriteLogToFile.writeCommunicationLog("Now entering in registration process",context);
				
				// When the flag is already true the method throws -8, and the final catch then
				// sets the flag back to false, so a repeated call after a successful enrollment
				// clears it.
				if(preferences.getBoolean(IS_REGISTER_ON_LOCAL_SERVER, false))
				{
					WriteLogToFile.writeCommunicationLog("Device not Registerd on local server (Event 700)  - ",context);
					throw new EscanException(-8);
				}

				// The group-type reply is trimmed before comparison; only "3" continues, "1", "2"
				// and "4" get fixed rejection texts, and anything else is shown raw.
				String check_grpType = new GeneralFunctions(context).execute("/GetDeviceGroupType").get().trim();
				Log.v("groupType", ""+check_grpType);
				WriteLogToFile.write_general_default_log("Device group type response:"+check_grpType+"x", context, 1);

				/******* Now we have to check group type ********/
				if(check_grpType.equalsIgnoreCase("3")){

					String check_status = new GeneralFunctions(context).execute("/GetCurrentDeviceStatus").get().trim();
					Log.v("currentStatus", ""+check_status);
					WriteLogToFile.write_general_default_log("current device status response:"+check_status+"x", context, 1);

					// Only statuses "1", "3" and "4" continue; each rejection opens
					// ApplicationRestraction, sends 3004 and cancels the timer.
					if(!check_status.equalsIgnoreCase("1") && !check_status.equalsIgnoreCase("3")
							&& !check_status.equalsIgnoreCase("4")){

						if(check_status.equalsIgnoreCase("-1")){
							WriteLogToFile.writeCommunicationLog("Message doesnt contains ok",context);
							WriteLogToFile.writeCommunicationLog("Any Error Occored - Not Registered on Local Server",context);
							WriteLogToFile.writeCommunicationLog("Reason Phrase - Unknown Error",context);
							Intent intentError = new Intent(context, ApplicationRestraction.class);
							intentError.putExtra("reason_phras", "Unknown Error");
							context.startActivity(intentError);
							WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
							handler.sendEmptyMessage(3004);
							timer.cancel();
						}
						else if(check_status.equalsIgnoreCase("-2")){
							WriteLogToFile.writeCommunicationLog("Phone No or IMEI is empty",context);
							WriteLogToFile.writeCommunicationLog("Reason Phrase - Phone No or IMEI is empty",context);
							Intent intentError = new Intent(context, ApplicationRestraction.class);
							intentError.putExtra("reason_phras", "Phone No or IMEI is empty");
							context.startActivity(intentError);
							WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
							handler.sendEmptyMessage(3004);
							timer.cancel();
						}
						else if(check_status.equalsIgnoreCase("0")){
							WriteLogToFile.writeCommunicationLog("Status Unknown",context);
							WriteLogToFile.writeCommunicationLog("Reason Phrase - Status Unknown",context);
							Intent intentError = new Intent(context, ApplicationRestraction.class);
							intentError.putExtra("reason_phras", "Status Unknown");
							context.startActivity(intentError);
							WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
							handler.sendEmptyMessage(3004);
							timer.cancel();
						}
						else if(check_status.equalsIgnoreCase("-4")){
							WriteLogToFile.writeCommunicationLog("record not found in database",context);
							WriteLogToFile.writeCommunicationLog("Reason Phrase - record not found in database",context);
							Intent intentError = new Intent(context, ApplicationRestraction.class);
							// The user-facing reason for "-4" differs from the logged text; the
							// log records the server wording, the extra carries the
							// enrollment-mismatch text.
							intentError.putExtra("reason_phras", "Detail mismatch with MDM enrollment");
							context.startActivity(intentError);
							WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
							handler.sendEmptyMessage(3004);
							timer.cancel();
						}
						else{
							WriteLogToFile.writeCommunicationLog(""+check_status,context);
							WriteLogToFile.writeCommunicationLog("Reason Phrase - "+check_status,context);
							Intent intentError = new Intent(context, ApplicationRestraction.class);
							intentError.putExtra("reason_phras", ""+check_status);
							context.startActivity(intentError);
							WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
							handler.sendEmptyMessage(3004);
							timer.cancel();
						}
					}
					else{
						// Same null and pipe handling as the ALPHAMART path; anything but "OK",
						// ignoring case, opens the restriction screen with the reply as reason.
						String msg = new GeneralFunctions(context).execute("/isinmanage").get();
						WriteLogToFile.writeCommunicationLog("Message From Server On INSTALLATION_CHECK_LINK- "+msg,context);

						if(msg==null)
							msg ="";

						if(msg.contains("|")){
							msg = CommonFunctionForCommunication.saperateIsinmanageResponse(msg)[0];
							WriteLogToFile.writeCommunicationLog("Message From Server Before Pipe On INSTALLATION_CHECK_LINK- "+msg,context);
						}

						WriteLogToFile.writeCommunicationLog("Message from isin manage - "+msg,context);

						if(msg.equalsIgnoreCase("OK")){
							WriteLogToFile.writeCommunicationLog("In OK",context);

							// The license reply is status and payload split at the pipe: element 0
							// is compared below and element 1 becomes responseLicenseCheck. A
							// LICENSED reply without a pipe leaves responseLicenseCheck null, so
							// convertToArray throws into the final catch.
							String msgLicenseRegistration = new GeneralFunctions(context).execute("/ValidateLicense").get();
							if(msgLicenseRegistration == null)
								msgLicenseRegistration = "";

							WriteLogToFile.writeCommunicationLog("Message from License Check - "+msgLicenseRegistration,context);

							if(msgLicenseRegistration.contains("|")){
								String []splitValue = CommonFunctionForCommunication.saperateIsinmanageResponse(msgLicenseRegistration);
								msgLicenseRegistration = splitValue[0];
								responseLicenseCheck = splitValue[1];
							}

							// LICENSED: records the installation date, sends the installation
							// event and, for cloud setups, starts CommunicateWithLocalServerCloud
							// and an event alarm of 15 before parsing the payload.
							if(msgLicenseRegistration.equalsIgnoreCase("LICENSED")){
								WriteLogToFile.writeCommunicationLog("Server Message Contains LICENSED -Yes ",context);

								SharedPreferences.Editor editor2107 = PreferenceManager.getDefaultSharedPreferences(context).edit();
								editor2107.putString("installation_date_for_corporate", CommonFunctionForCommunication.getDate());
								editor2107.commit();

								new Events(context).eventInstallation();

								// Failure of the cloud communicator is logged and does not stop
								// registration.
								if(commonGlobalVariables.isCloud(context)){
									try {
										new CommunicateWithLocalServerCloud(context).execute();
									} catch (Exception e) {
										e.printStackTrace();
										WriteLogToFile.writeCommunicationLog(e.getMessage(),context);
									}
									RemainingTime rt = new RemainingTime(context);
									rt.setAlarmForEvent(15);
								}

								WriteLogToFile.writeCommunicationLog("registeronlocalserver method called",context);

								try {
									WriteLogToFile.writeCommunicationLog("Calling hardware and software events",context);
									try {
										new HardwareInformation(context).getHardwareInfo();
									} catch (Exception e) {
										WriteLogToFile.writeCommunicationLog("Exception in sending hardware events"+e.getMessage(),context);
									}
								} catch (Exception e) {
									WriteLogToFile.writeCommunicationLog("Exception in sending hardware and software events",context);
								}

								WriteLogToFile.writeCommunicationLog("Checking For License parameter "+responseLicenseCheck,context);

								// Payload fields by index: 0 remaining time, 1 suspension status,
								// 2 license key, 3 expiry date, 4 install date, 5 the value stored
								// as comtouch_license; fields after index 5 are ignored.
								String[] responseArr = convertToArray(responseLicenseCheck);

								// Fewer than six fields cancels the timer before throwing -6, so
								// the final catch runs but no 3004 follows.
								if(responseArr.length < 6){
									WriteLogToFile.writeCommunicationLog("error array length < 6"+responseLicenseCheck,context);
									WriteLogToFile.writeCommunicationLog("error array length < 6",context);
									Intent intentError = new Intent(context, ApplicationRestraction.class);
									intentError.putExtra("reason_phras", "Response contains error, Please try again");
									context.startActivity(intentError);
									WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
									timer.cancel();
									throw new EscanException(-6);
								}

								int remainingTime;
								try {
									WriteLogToFile.writeCommunicationLog("Accessing remaining time",context);
									// Integer.valueOf does not trim, so " 30" throws
									// NumberFormatException and becomes -9; the suspension field
									// likewise becomes -10.
									remainingTime = Integer.valueOf(responseArr[0]);
								} catch (NumberFormatException e) {
									WriteLogToFile.writeCommunicationLog("Remaining Time exception"+responseArr[0],context);
									throw new EscanException(-9);
								}
								WriteLogToFile.writeCommunicationLog("remaining time  - "+remainingTime,context);
								WriteLogToFile.writeCommunicationLog("remaining time  - "+remainingTime,context);

								int suspenStatus;
								try {
									WriteLogToFile.writeCommunicationLog("Accessing suspension status",context);
									suspenStatus = Integer.valueOf(responseArr[1]);
								} catch (NumberFormatException e) {
									WriteLogToFile.writeCommunicationLog("suspenStatus exception"+responseArr[1],context);
									throw new EscanException(-10);
								}
								WriteLogToFile.writeCommunicationLog("suspend status"+suspenStatus,context);
								WriteLogToFile.writeCommunicationLog("suspend status"+suspenStatus,context);

								WriteLogToFile.writeCommunicationLog("Getting license key value",context);
								String licenseKey = responseArr[2];
								WriteLogToFile.writeCommunicationLog("Getting Exp date value",context);
								String expiryDate = responseArr[3];
								WriteLogToFile.writeCommunicationLog("Getting install date value",context);
								String installDate = responseArr[4];
								WriteLogToFile.writeCommunicationLog("Getting mivelor key value",context);
								String miveLorKey = responseArr[5];

								WriteLogToFile.writeCommunicationLog("lK + "+licenseKey+" \n eD = "+expiryDate
										+" \n iD = "+installDate+" \n ctk = "+miveLorKey,context);

								// The expiry text is converted as received, without the dd/MM to
								// MM/dd rewrite the ALPHAMART path applies.
								long lExpiryDAte = commonGlobalVariables.convertDateInMillis(expiryDate);

								// Writes the same preference keys as the ALPHAMART path, with
								// values from the server payload instead of local constants.
								SharedPreferences.Editor editor1 = preferences.edit();
								editor1.putString("krt", EscanEncoder.androidEncode(String.valueOf(remainingTime)));
								if (suspenStatus == 1) {
									editor1.putBoolean("kisl", true);
								} else {
									// false means unsuspend
									editor1.putBoolean("kisl", false);
								}

								WriteLogToFile.writeCommunicationLog("Before encoding exp date",context);
								String enED = EscanEncoder.androidEncode(String.valueOf(lExpiryDAte));
								WriteLogToFile.writeCommunicationLog("enED = "+enED,context);
								editor1.putString("csfs", enED);
								editor1.putString("key_version_number",context.getResources().getString(R.string.version_number));

								String enInD = EscanEncoder.androidEncode(String.valueOf(commonGlobalVariables.convertDateInMillis(installDate)));
								WriteLogToFile.writeCommunicationLog("enInD = "+enInD,context);

								editor1.putString("installation_date_for_corporate", CommonFunctionForCommunication.getDate());
								editor1.putString("itfs",enInD);
								editor1.putString("ktlk",licenseKey);
								editor1.putString("comtouch_license",miveLorKey);

								boolean chk = editor1.commit();
								WriteLogToFile.writeCommunicationLog("is committed = "+String.valueOf(chk),context);

								// Expiry wins over suspension: a past expiry sends 3001, cancels
								// the timer, blocks the app, and moves the popup to one day later,
								// whatever the suspension value is.
								Long triggerAtTimeForPopup = lExpiryDAte;

								if (System.currentTimeMillis() > lExpiryDAte) {
									handler.sendEmptyMessage(3001);
									WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
									timer.cancel();
									commonGlobalVariables.BlockApplication(context);
									triggerAtTimeForPopup = System.currentTimeMillis() + (86400000);
								}
								else if (suspenStatus == 1) {
									// application is blocked here
									commonGlobalVariables.BlockApplication(context);
									// Suspended licenses block the app and send 3002 without the
									// enrollment poll.
									handler.sendEmptyMessage(3002);
									WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
									timer.cancel();
								}
								else if (suspenStatus == 0) {
									// Status 0 polls isinmanage: the first call plus up to three
									// retries, each retry after a 2 s wait, so at most four
									// requests and about 6 s of waiting. The raw reply must
									// contain "OK|Enrolled", with no splitting at the pipe.
									String check_isinmanage = new GeneralFunctions(context).execute("/isinmanage").get();
									WriteLogToFile.writeCommunicationLog("Message From Server On INSTALLATION_CHECK_LINK - "+check_isinmanage,context);

									// retry the enrollment check up to three more times
									int isInmanageFailed = 0;
									// The logged retry count is isInmanageFailed + 2 because the
									// first request before the loop counts as attempt 1.
									while(!check_isinmanage.contains("OK|Enrolled") && isInmanageFailed < 3){
										WriteLogToFile.write_registration_log("after checking for isInmanage. retry count: "
												+String.valueOf(isInmanageFailed + 2), context);
										synchronized(this){
											try {
												wait(2000);
											} catch (Exception e) {
												e.printStackTrace();
												WriteLogToFile.write_registration_log("exception -"+e.getMessage(), context);
											}
										}
										check_isinmanage = new GeneralFunctions(context).execute("/isinmanage").get();
										isInmanageFailed++;
									}

									// Failure after the retries sends the enrollment-failed event
									// and returns before any alarms are set or notifyFirst is
									// called.
									if(!check_isinmanage.contains("OK|Enrolled")){
										WriteLogToFile.write_registration_log("suspendstatus is 0 isinmanage - "+check_isinmanage, context);
										WriteLogToFile.writeCommunicationLog("Message doesnt contains OK|Enrolled",context);
										new Events(context).eventEnrollmentFailed();
										Intent intentError = new Intent(context, ApplicationRestraction.class);
										intentError.putExtra("reason_phras", check_isinmanage);
										context.startActivity(intentError);
										WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
										handler.sendEmptyMessage(3004);
										timer.cancel();
										return;
									}

									// Success sets the local-server flag directly, sends 3003,
									// cancels the timer and allows the app.
									WriteLogToFile.write_registration_log("suspendstatus is 0 isinmanage - "+check_isinmanage, context);
									SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
									ed.putBoolean(IS_REGISTER_ON_LOCAL_SERVER, true);
									ed.commit();
									handler.sendEmptyMessage(3003);
									WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
									timer.cancel();
									commonGlobalVariables.AllowApplication(context);
								}

								// The time of day when registration ran is stored under
								// KEY_SCHEDULE_HOUR_LICENSE and KEY_SCHEDULE_MINUTE_LICENSE and
								// passed to setAlarmForLicenseCheck; a failure here is printed and
								// the remaining alarms are still set.
								RemainingTime rtAlarm = new RemainingTime(context);
								try {
									Calendar now = Calendar.getInstance();
									int hour = now.get(Calendar.HOUR_OF_DAY);
									int minute = now.get(Calendar.MINUTE);
									WriteLogToFile.writeCommunicationLog("Schedule license check time ->"+hour+":"+minute,context);
									editor1.putInt("KEY_SCHEDULE_HOUR_LICENSE", hour);
									editor1.commit();
									editor1.putInt("KEY_SCHEDULE_MINUTE_LICENSE", minute);
									editor1.commit();
									rtAlarm.setAlarmForLicenseCheck(hour, minute);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// These alarms are set for expired and suspended licenses too; the
								// policy alarm uses 5 here, against 60 on the ALPHAMART path.
								rtAlarm.setAlarm(lExpiryDAte, triggerAtTimeForPopup);
								rtAlarm.setAlarmForDownload(60);
								rtAlarm.setAlarmForEvent(60);
								rtAlarm.setAlarmForPolicy(5);

								if(CustomizableClass.PRODUCT == CustomizableClass.Products.VNM)
								{
									commonGlobalVariables.setAlarm(context, 1);
								}

								Long currentTime = new Date().getTime();

								try
								{
									// Same update.txt handling as the ALPHAMART path: a missing
									// file falls back to the stored update_date or the current
									// time, and a parse error skips eventUpdate.
									File updateStatusFile = new File(commonGlobalVariables.getNewDatabasePath(context)+"/Plugins/update.txt");
									if(updateStatusFile.exists())
									{
										FileInputStream fstream = new FileInputStream(commonGlobalVariables.getNewDatabasePath(context)+"/Plugins/update.txt");
										BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

										String strLine = br.readLine().replaceAll("Update time: ", "");

										SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
										Long tempTime = sdf.parse(strLine).getTime();

										editor1 = PreferenceManager.getDefaultSharedPreferences(context).edit();
										editor1.putLong("update_date",tempTime);
										editor1.commit();
									}

									Long updateTime = 0L;
									SharedPreferences updatePref = PreferenceManager
											.getDefaultSharedPreferences(context);
									if (updatePref.contains("update_date")) {
										updateTime = updatePref.getLong("update_date", 0);
									}

									SimpleDateFormat dateFormate = new SimpleDateFormat(
											"MM/dd/yyyy HH:mm:ss");

									String update_str;
									if (updateTime != 0) {
										update_str = dateFormate.format(updateTime);
									} else {
										Date date = new Date();
										update_str = dateFormate.format(date);

									}

									Events obj = new Events(context);
									obj.eventUpdate(update_str);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ParseException e) {
									e.printStackTrace();
								}

								// Reached only on the LICENSED path for expired, suspended and
								// enrolled outcomes; the enrollment-failure return skips it.
								commonGlobalVariables.notifyFirst(context);
							}
							else if(msgLicenseRegistration.equalsIgnoreCase("NOTLICENSED")){
								// NOTLICENSED and any other license status show the prefixed
								// server message and cancel the timer, but unlike the other
								// rejections send no 3004.
								WriteLogToFile.writeCommunicationLog("Message doesnt contains license",context);
								msgLicenseRegistration = "Message from server - "+msgLicenseRegistration;
								Intent intentError = new Intent(context, ApplicationRestraction.class);
								intentError.putExtra("reason_phras", msgLicenseRegistration);
								context.startActivity(intentError);
								WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
								timer.cancel();
							}
							else{
								WriteLogToFile.writeCommunicationLog("Message doesnt contains license",context);
								msgLicenseRegistration = "Message from server - "+msgLicenseRegistration;
								Intent intentError = new Intent(context, ApplicationRestraction.class);
								intentError.putExtra("reason_phras", msgLicenseRegistration);
								context.startActivity(intentError);
								WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
								timer.cancel();
							}
						}
						else{
							// An isinmanage reply other than OK stops before the license is
							// validated.
							WriteLogToFile.writeCommunicationLog("Message doesnt contains ok",context);
							WriteLogToFile.writeCommunicationLog("Any Error Occored - Not Registered on Local Server",context);
							WriteLogToFile.writeCommunicationLog("Reason Phrase - "+ msg,context);
							Intent intentError = new Intent(context, ApplicationRestraction.class);
							intentError.putExtra("reason_phras", msg);
							context.startActivity(intentError);
							WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
							handler.sendEmptyMessage(3004);
							timer.cancel();
						}
					}
				}
				else if(check_grpType.equalsIgnoreCase("1")){
					// Group types "1", "2" and "4" are rejected with fixed texts telling the user
					// to move the device to a Restricted BYOD group.
					WriteLogToFile.writeCommunicationLog("This device is in MDM group.To enroll eScan Container change group type on console or " +
							"move this device to group with type Restricted BYOD.",context);
					WriteLogToFile.writeCommunicationLog("This device is in MDM group.To enroll eScan Container change group type on console or " +
							"move this device to group with type Restricted BYOD.",context);
					Intent intentError = new Intent(context, ApplicationRestraction.class);
					intentError.putExtra("reason_phras", "This device is in MDM group.To enroll eScan Container change group type on console or " +
							"move this device to group with type Restricted BYOD.");
					context.startActivity(intentError);
					WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
					handler.sendEmptyMessage(3004);
					timer.cancel();
				}
				else if(check_grpType.equalsIgnoreCase("2")){
					WriteLogToFile.writeCommunicationLog("This device is in COD group.To enroll eScan Container change group type on console or " +
							"move this device to group with type Restricted BYOD.",context);
					WriteLogToFile.writeCommunicationLog("This device is in COD group.To enroll eScan Container change group type on console or " +
							"move this device to group with type Restricted BYOD.",context);
					Intent intentError = new Intent(context, ApplicationRestraction.class);
					intentError.putExtra("reason_phras", "This device is in COD group.To enroll eScan Container change group type on console or " +
							"move this device to group with type Restricted BYOD.");
					context.startActivity(intentError);
					WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
					handler.sendEmptyMessage(3004);
					timer.cancel();
				}
				else if(check_grpType.equalsIgnoreCase("4")){
					WriteLogToFile.writeCommunicationLog("This device is in Unrestricted BYOD group.To enroll eScan Container change group type on console or " +
							"move this device to group with type Restricted BYOD.",context);
					WriteLogToFile.writeCommunicationLog("This device is in Unrestricted BYOD group.To enroll eScan Container change group type on console or " +
							"move this device to group with type Restricted BYOD.",context);
					Intent intentError = new Intent(context, ApplicationRestraction.class);
					intentError.putExtra("reason_phras", "This device is in Unrestricted BYOD group.To enroll eScan Container change group type on console or " +
							"move this device to group with type Restricted BYOD.");
					context.startActivity(intentError);
					WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
					handler.sendEmptyMessage(3004);
					timer.cancel();
				}
				else {
					// An unrecognized group-type reply is passed to the restriction screen as its
					// reason, verbatim.
					WriteLogToFile.writeCommunicationLog("Invalid Request",context);
					WriteLogToFile.writeCommunicationLog("Reason Phrase - Invalid Request",context);
					Intent intentError = new Intent(context, ApplicationRestraction.class);
					intentError.putExtra("reason_phras", ""+check_grpType);
					context.startActivity(intentError);
					WriteLogToFile.writeCommunicationLog("Canceling The timer - ",context);
					handler.sendEmptyMessage(3004);
					timer.cancel();
				}
	   		}

		} catch (Exception e){
			// Sends no Handler message itself; the caller hears 3004 from the timer only if no
			// branch has already cancelled it.
			WriteLogToFile.writeCommunicationLog("In final exception of registration",context);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean("is_regester_on_local_server", false);
			editor.commit();
		}			

			}	

		}

		else if (method == SMS) {
			// The SMS path sends the short-layout string to a fixed number, and
			// EscanSMSCommunication reports back through the same handler.
			String localServerNumber = "+15555550100";
			EscanSMSCommunication esc = new EscanSMSCommunication(context);
			esc.sendSMSToServer(localServerNumber, strData, handler);
		}

		else {
			// Reached only when method is neither INTERNET nor SMS.
			throw new EscanException(-11);
		}


	}

	/**
	 * Posts the encoded data as form field para1 to the update endpoints, trying them in random
	 * order and moving to the next only when the error code is -4.
	 */
	public String getResponse(Data data, int method)
			throws EscanException {

		String response = "";

		String strData = RegistrationJava.encodeAll(data, method, context);

		List<NameValuePair> nvPair = new ArrayList<NameValuePair>();

		nvPair.add(new BasicNameValuePair("para1", strData));

		ArrayList<String> urlLists = new ArrayList<String>();

		urlLists.add("http://db.registration.example/mwscnew/updates.asp");
		urlLists.add("http://db.registration.example/mwscnew/updates.asp");
		urlLists.add("http://db.registration.example/mwscnew/updates.asp");
		urlLists.add("http://db.registration.example/mwscnew/updates.asp");

		ArrayList<String> randomURLs = new ArrayList<String>();

		Random random = new Random();

		// Draws a random index from the shrinking list (bounds 4, 3, 2, 1) and removes it, so each
		// entry is used once; draws 2, 0, 1, 0 on [A, B, C, D] give C, A, D, B.
		for (int i = 0; i < 4; i++) {

			int index = random.nextInt(4 - i);
			randomURLs.add(urlLists.get(index));
			urlLists.remove(index);

		}

		EscanServerCommunication esc = new EscanServerCommunication(context);

		// Any error code other than -4 is rethrown at once; after the fourth endpoint fails, its
		// exception is rethrown unchanged.
		try {
			response = esc.communicate(randomURLs.get(0), nvPair,
					EscanServerCommunication.POST);
			WriteLogToFile.write_registration_log("Server response :"+ response, context);
		} catch (EscanException e) {

			if (e.getErrorCode() == -4) {

				try {
					response = esc.communicate(randomURLs.get(1), nvPair,
							EscanServerCommunication.POST);
					WriteLogToFile.write_registration_log("Server response :"+ response, context);
				} catch (EscanException e1) {
					if (e1.getErrorCode() == -4) {

						try {
							response = esc.communicate(randomURLs.get(2),
									nvPair, EscanServerCommunication.POST);
							WriteLogToFile.write_registration_log("Server response :"+ response, context);
						} catch (EscanException e2) {
							if (e2.getErrorCode() == -4) {

								try {
									response = esc.communicate(
											randomURLs.get(3), nvPair,
											EscanServerCommunication.POST);
									WriteLogToFile.write_registration_log("Server response :"+ response, context);

								} catch (EscanException e3) {

									throw e3;

								}

							} else {
								throw e2;
							}

						}

					} else {
						throw e1;
					}
				}

			} else {
				throw e;
			}

		}

		return response;
	}

	/**
	 * Parses dd/MM/yyyy and rewrites the same SimpleDateFormat as MM/dd/yyyy. Parsing is lenient
	 * by default, so day 32 rolls into the next month instead of failing. A ParseException is
	 * printed and not rethrown, leaving d null for the format call.
	 */
	public String changeDateFormateToMMddYYYY(String currentDate) {

		String oldDateString = currentDate;

		String newDateString = "";

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		Date d = null;

		try {

			d = sdf.parse(oldDateString);

		} catch (ParseException e) {

			e.printStackTrace();

		}
		// applyPattern reuses the formatter, so only the output pattern changes after parsing.
		sdf.applyPattern("MM/dd/yyyy");
		newDateString = sdf.format(d);
		return newDateString;
	}

	public String changeDateFormate(String currentDate) {

		String oldDateString = currentDate;

		String newDateString = "";

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		Date d = null;

		try {

			d = sdf.parse(oldDateString);

		} catch (ParseException e) {

			e.printStackTrace();

		}
		sdf.applyPattern("yyyy/MM/dd");
		newDateString = sdf.format(d);
		return newDateString;
	}


	/**
	 * Adds 12 months to a dd/MM/yyyy date and returns it in the same form; Calendar clamps the
	 * day, so a leap-day start ends on the last day of February. A ParseException is printed and
	 * date stays null for setTime.
	 */
	public String getExpireDate(String currentDate) {

		String maxdate = currentDate;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		java.util.Date date = null;
		try {
			date = sdf.parse(maxdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Adding 12 to MONTH rather than 1 to YEAR gives the same day and month one year later in
		// every case except the clamped leap day.
		cal.add(Calendar.MONTH, 12);
		String modified = sdf.format(cal.getTime());
		System.out.println(modified);
		return modified;

	}


}
