package com.syviNia.communication;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.syviNia.common.WriteLogToFile;

import java.util.List;

/**
 * SIM serial numbers and provider names of the first and second SIM slot, read when getInstance is
 * called. A value that cannot be read (no SIM, no permission) is null.
 */
public class TelephonyInfo {

	private String simSerial1;
	private String simSerial2;
	private String providerName1;
	private String providerName2;

	private TelephonyInfo() {
	}

	public static TelephonyInfo getInstance(Context context) {
		TelephonyInfo telephonyInfo = new TelephonyInfo();
		telephonyInfo.readSims(context);
		return telephonyInfo;
	}

	private void readSims(Context context) {
		// Dual-SIM phones list one subscription per slot.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			try {
				SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
				List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
				if (subscriptions != null) {
					for (SubscriptionInfo info : subscriptions) {
						String provider = info.getCarrierName() != null ? info.getCarrierName().toString() : null;
						if (info.getSimSlotIndex() == 0) {
							simSerial1 = valueOrNull(info.getIccId());
							providerName1 = valueOrNull(provider);
						} else if (info.getSimSlotIndex() == 1) {
							simSerial2 = valueOrNull(info.getIccId());
							providerName2 = valueOrNull(provider);
						}
					}
				}
			} catch (Exception e) {
				WriteLogToFile.writeCommunicationLog("TelephonyInfo - subscriptions not readable " + e.getMessage(), context);
			}
		}

		// Single-SIM phones, or a first slot not listed above.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (simSerial1 == null) {
				try {
					simSerial1 = valueOrNull(telephonyManager.getSimSerialNumber());
				} catch (Exception e) {
					WriteLogToFile.writeCommunicationLog("TelephonyInfo - SIM serial not readable " + e.getMessage(), context);
				}
			}
			if (providerName1 == null && simSerial1 != null) {
				providerName1 = valueOrNull(telephonyManager.getSimOperatorName());
			}
		}
	}

	private static String valueOrNull(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		return value.trim();
	}

	public String getsimSerial1() {
		return simSerial1;
	}

	public String getsimSerial2() {
		return simSerial2;
	}

	public String getproviderName1() {
		return providerName1;
	}

	public String getproviderName2() {
		return providerName2;
	}
}
