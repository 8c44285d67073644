/*
 * Collects battery details, Wi-Fi strength and a cellular signal level into one pipe-separated
 * string and stores it in default shared preferences under WIFI_BATTERY_STATUS.
 * eventBatteryWifiInfo starts a new builder with getBatteryInfo's four fields and
 * getWifiStrength's level, then checks the SIM state. With a ready SIM it registers
 * SignalStrengthListener, whose callback appends the GSM or CDMA level and writes the string.
 * Otherwise, or on an exception, |UNKNOWN is appended and written at once. The builder field is
 * shared by the method and the callback.
 */
package com.syviNia.communication;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syviNia.common.WriteLogToFile;

public class  Battery_N_WIfi {
	StringBuilder builder;
	Context ctx;
	public static final String WIFI_BATTERY_STATUS = "wifi_battery_status";
	public Battery_N_WIfi(Context context) {
		ctx = context;
	}

	private static final int MIN_RSSI = -100;
	private static final int MAX_RSSI = -55;

	/**
	 * Maps an RSSI in dBm linearly onto 0..numLevels-1: at or below -100 gives 0, and at or above
	 * -55 gives the top level. Example: rssi -70 with 100 levels gives (30 * 99) / 45 = 66,
	 * truncated by the int cast.
	 */
	public static int calculateSignalLevel(int rssi, int numLevels) {
		if (rssi <= MIN_RSSI) {
			return 0;
		} else if (rssi >= MAX_RSSI) {
			return numLevels - 1;
		} else {
			// Float math keeps the fraction until the final cast.
			float inputRange = (MAX_RSSI - MIN_RSSI);
			float outputRange = (numLevels - 1);
			return (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
		}
	}

	//// added for battery status
	public void eventBatteryWifiInfo() {

		try {
			// Each call gets a fresh builder. The signal listener and dbmtoPercentage append to
			// this same field, so it is shared state.
			builder = new StringBuilder();
			 // get Battery details //
			IntentFilter ifilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			// A null receiver registers nothing and returns the last sticky battery intent, or
			// null, which getBatteryInfo turns into its fallback.
			Intent batteryStatus = ctx.registerReceiver(null, ifilter);
			String response = getBatteryInfo(batteryStatus);
			// append for battery
			builder.append(response);

			// append for Wifi
			builder.append(getWifiStrength());
		
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor edit   = sharedPref.edit();
			try {
				
				TelephonyManager mTeleManager = 
			       (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				
				// With a ready SIM, the final write is left to the signal callbacks. Other states
				// append |UNKNOWN and write here.
				switch(mTeleManager.getSimState()){
				case TelephonyManager.SIM_STATE_READY:
					WriteLogToFile.writeCommunicationLog(
							"Default state  sim found getting sim wifi & battery info", ctx);
					// the listener appends the signal level and stores the status
					SignalStrengthListener mSignalStrengthListener = new SignalStrengthListener();
					((TelephonyManager) ctx
							.getSystemService(Context.TELEPHONY_SERVICE))
							.listen(mSignalStrengthListener,
									PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					((TelephonyManager) ctx
							.getSystemService(Context.TELEPHONY_SERVICE))
								.listen(mSignalStrengthListener,
									PhoneStateListener.LISTEN_NONE);
					break;

				case TelephonyManager.SIM_STATE_UNKNOWN:
				case TelephonyManager.SIM_STATE_ABSENT:
					WriteLogToFile.writeCommunicationLog(
							"Default state no sim found getting only wifi & battery info", ctx);
							builder.append("|UNKNOWN");
								edit.putString(
									WIFI_BATTERY_STATUS, builder.toString());
							edit.commit();
										
						break;

				// Other SIM states, such as locked or PIN-required cards, are treated like an
				// absent SIM.
				default:
					WriteLogToFile.writeCommunicationLog(
							"Default state no sim found", ctx);
					builder.append("|UNKNOWN"); // append for unknown
					edit.putString(
							WIFI_BATTERY_STATUS, builder.toString());
					edit.commit();
				
			
				}

			} catch (Exception e) {
				// A failure reading the SIM state still stores the battery and Wi-Fi part, with
				// |UNKNOWN for the cell field.
				e.printStackTrace();

				WriteLogToFile
						.writeCommunicationLog("exception " + e.getMessage(), ctx);
				builder.append("|UNKNOWN"); // append for unknown
				edit.putString(
						WIFI_BATTERY_STATUS, builder.toString());
				edit.commit();
			}
			}
			catch(Exception ex){
				// Anything thrown before the inner try leaves the previously stored status
				// unchanged.
				ex.printStackTrace();
			}
			

	}

	/**
	 * To get Network signal strength
	 * 
	 */
	private class SignalStrengthListener extends PhoneStateListener {

		/**
		 * GSM values go to setSignalLevel as 0..31 or 99. Other networks report CDMA dBm, which
		 * dbmtoPercentage scales.
		 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			/*
			 * get the signal strength (a value between 0 and 31 or 99 if
			 * unknown)
			 */
			try {
				int strengthAmpl = 0;
				if (signalStrength.isGsm()) {
					strengthAmpl = signalStrength.getGsmSignalStrength();
					setSignalLevel(strengthAmpl);
				} else {
					// -120 to -25 (dBm)
					strengthAmpl = signalStrength.getCdmaDbm();
					
					dbmtoPercentage(strengthAmpl);
				}

			} catch (Exception e) {
				e.printStackTrace();
				builder.append("|UNKNOWN"); // append for unknown
			}
			super.onSignalStrengthsChanged(signalStrength);
		}

		/**
		 * Turns the GSM 0..31 value into a percentage, or into No Network for 99, then appends it
		 * and writes the full status. Example: 15 gives (15 / 31) * 100 = 48.38, stored as 48, and
		 * 31 gives 100.
		 */
		private void setSignalLevel(int strengthAmpl) {

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor edit =sharedPref.edit();
			try {
				if (strengthAmpl == 99) {
					builder.append("|No Network");
					edit.putString(
							WIFI_BATTERY_STATUS, builder.toString());
					edit.commit();
				} else {
					int level = (int) (((double) strengthAmpl / 31) * 100);
					builder.append("|" + level);
					edit.putString(
							WIFI_BATTERY_STATUS, builder.toString());
					edit.commit();

				}

			} catch (Exception e) {
				e.printStackTrace();
				builder.append("|UNKNOWN"); // append for unknown
				edit.putString(
						WIFI_BATTERY_STATUS, builder.toString());
				edit.commit();
			}

		}
	}

	/**
	 * converting signal strength from dbm to percentage
	 * 
	 */
	private void dbmtoPercentage(int dbm) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit =sharedPref.edit();

		try {
			// Clamps dBm to -105..-90, scales it linearly to 0..100, then appends and writes the
			// status. Example: -95 gives (10 * 100) / 15 = 66; anything at or below -105 gives 0,
			// and at or above -90 gives 100.
			int dBmMin = -105, dBmMax = -90;
			dbm = dbm < dBmMin ? dBmMin : dbm;
			dbm = dbm > dBmMax ? dBmMax : dbm;
			if (dbm >= dBmMin && dbm <= dBmMax) {
				// calculate percentage;
				int level = ((dbm - dBmMin) * 100) / (dBmMax - dBmMin);
				builder.append("|" + level);
				edit.putString(
						WIFI_BATTERY_STATUS,builder.toString());
				edit.commit();
			} else {
				builder.append("|" + 0);
				edit.putString(
						WIFI_BATTERY_STATUS, builder.toString());
				edit.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			builder.append("|" + 0);
			edit.putString(
					WIFI_BATTERY_STATUS, builder.toString());
			edit.commit();
		}
	}

	/**
	 * 
	 * return battery details
	 */
	public String getBatteryInfo(Intent batteryStatus) {
		// Builds level|technology|status|health from the sticky battery intent, e.g.
		// 85|Li-ion|Charging|Good. A null intent, any other action or an exception yields the
		// four-field UNKNOWN fallback instead.
		String batteryData = "";
		try {
			String action = batteryStatus.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Level is the raw EXTRA_LEVEL value, not divided by EXTRA_SCALE, and 0 when it is
				// absent.
				StringBuilder builder = new StringBuilder();
				// append Battery Level Value
				builder.append(String.valueOf(batteryStatus.getIntExtra(
						BatteryManager.EXTRA_LEVEL, 0)));
				// append Battery Technology Value
				builder.append("|"
						+ batteryStatus
								.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
				// append Battery status
				int batteryState = batteryStatus.getIntExtra(
						BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN);
				String batteryStatusValue;
				// Unlisted status codes map to Unknown, the same as BATTERY_STATUS_UNKNOWN.
				switch (batteryState) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					batteryStatusValue = "Charging";
					break;

				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					batteryStatusValue = "Dis-charging";
					break;

				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					batteryStatusValue = "Not charging";
					break;

				case BatteryManager.BATTERY_STATUS_FULL:
					batteryStatusValue = "Full";
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					batteryStatusValue = "Unknown";
					break;
				default:
					batteryStatusValue = "Unknown";
					break;
				}
				builder.append("|" + batteryStatusValue);
				// appended Battery Health Value
				int batteryHealth = batteryStatus.getIntExtra(
						BatteryManager.EXTRA_HEALTH,
						BatteryManager.BATTERY_PLUGGED_AC);
				String batteryHealthValue;
				// Health codes not listed here, such as cold, map to upper-case UNKNOWN.
				switch (batteryHealth) {
				case BatteryManager.BATTERY_HEALTH_GOOD:
					batteryHealthValue = "Good";
					break;

				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					batteryHealthValue = "Over Heat";
					break;

				case BatteryManager.BATTERY_HEALTH_DEAD:
					batteryHealthValue = "Dead";
					break;

				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					batteryHealthValue = "Over Voltage";
					break;
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					batteryHealthValue = "Unspecified Failure";
					break;
				default:
					batteryHealthValue = "UNKNOWN";
					break;
				}
				builder.append("|" + batteryHealthValue);
				if (builder.length() > 1) {
					batteryData = builder.toString();
					
				} else {
					batteryData = "|UNKNOWN|UNKNOWN|UNKNOWN|UNKNOWN";
				}

			} else {
				batteryData = "|UNKNOWN|UNKNOWN|UNKNOWN|UNKNOWN";
			}
		} catch (Exception e) {
			e.printStackTrace();
			batteryData = "|UNKNOWN|UNKNOWN|UNKNOWN|UNKNOWN";
		}

		return batteryData;
	}

	/**
	 * Reads the RSSI of the current Wi-Fi connection and scales it to 0..99 with
	 * calculateSignalLevel. Any exception, such as a missing service, gives 0. The value is
	 * returned with a leading pipe so it can be appended directly.
	 */
	public String getWifiStrength() {

		int level = 0;
		try {

			WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			 level = calculateSignalLevel(
					 wifiManager.getConnectionInfo().getRssi(), 100);

		} catch (Exception e) {
			Log.v("Exception on Calculating signal Strength", "" + e);
			level = 0;

		}
		return "|" + level;
	}

}
