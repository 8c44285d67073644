package com.syviNia.communication;

import android.content.Context;
import android.preference.PreferenceManager;

import com.syviNia.common.commonGlobalVariables;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the management server calls.
 */
public class CommonFunctionForCommunication {

	/**
	 * Splits a server answer such as "OK|Enrolled" at its first '|'. The result always has two
	 * elements: "OK" gives {"OK", ""}, "LICENSED|a|b" gives {"LICENSED", "a|b"}.
	 */
	public static String[] saperateIsinmanageResponse(String response) {
		String[] splitValue = { "", "" };
		if (response == null) {
			return splitValue;
		}
		int index = response.indexOf('|');
		if (index < 0) {
			splitValue[0] = response;
		} else {
			splitValue[0] = response.substring(0, index);
			splitValue[1] = response.substring(index + 1);
		}
		return splitValue;
	}

	/**
	 * Today's date as MM/dd/yyyy, the form of the server's dates, stored as
	 * installation_date_for_corporate. commonGlobalVariables.convertDateInMillis reads it back.
	 */
	public static String getDate() {
		return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
	}

	/**
	 * The User-Agent header that identifies the device to the management server, built as
	 * GeneralFunctions builds it: number|IMEI|MAC, and |companyId in cloud mode.
	 */
	static String getUserAgent(Context context) {
		String userAgent = GeneralFunctions.getHostName(context) + "|" + GeneralFunctions.getIMEI(context) + "|"
				+ GeneralFunctions.getMacId(context);
		if (commonGlobalVariables.isCloud(context)) {
			userAgent = userAgent + "|"
					+ PreferenceManager.getDefaultSharedPreferences(context).getString("user_company_id", "1111");
		}
		return userAgent;
	}
}
