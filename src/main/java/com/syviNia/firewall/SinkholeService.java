package com.syviNia.firewall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.syviNia.adp.work.R;
import com.syviNia.common.VpnPermisionActivity;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.Events;

import java.io.IOException;

/**
 * The firewall: a local VPN that only the blocked apps are routed into. Nothing reads the tunnel, so
 * their traffic is dropped while every other app keeps its normal network. The blocked apps are the
 * package names in pref firewall_applist (separated by ',', ';', '|' or blanks; "UNKNOWN" = none).
 * With no blocked app installed no VPN is set up. When the system revokes the VPN (the user or
 * another VPN app takes it) and pref allow_other_vpn is "false", the permission popup is shown again.
 */
public class SinkholeService extends VpnService {

	private static final String EXTRA_COMMAND = "command";
	private static final String EXTRA_REASON = "reason";
	private static final String COMMAND_START = "start";
	private static final String COMMAND_STOP = "stop";

	private ParcelFileDescriptor vpn = null;

	public static void start(String reason, Context context) {
		Intent intent = new Intent(context, SinkholeService.class);
		intent.putExtra(EXTRA_COMMAND, COMMAND_START);
		intent.putExtra(EXTRA_REASON, reason);
		context.startService(intent);
	}

	public static void stop(String reason, Context context) {
		Intent intent = new Intent(context, SinkholeService.class);
		intent.putExtra(EXTRA_COMMAND, COMMAND_STOP);
		intent.putExtra(EXTRA_REASON, reason);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is a restart by the system after the process was killed: start again.
		String command = intent == null ? COMMAND_START : intent.getStringExtra(EXTRA_COMMAND);
		String reason = intent == null ? "restart" : intent.getStringExtra(EXTRA_REASON);
		WriteLogToFile.writeVpnLog("SinkholeService command " + command + " reason " + reason, this);

		if (COMMAND_STOP.equals(command)) {
			stopVpn();
			stopSelf();
			return START_NOT_STICKY;
		}

		stopVpn();
		vpn = startVpn();
		if (vpn == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}

	private ParcelFileDescriptor startVpn() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String appList = pref.getString("firewall_applist", "UNKNOWN").trim();
		if (appList.length() == 0 || appList.equalsIgnoreCase("UNKNOWN")) {
			WriteLogToFile.writeVpnLog("No app to block, firewall not started", this);
			return null;
		}

		Builder builder = new Builder();
		builder.setSession(getString(R.string.app_name));
		builder.addAddress("10.1.10.1", 32);
		builder.addAddress("fd00:1:fd00:1:fd00:1:fd00:1", 128);
		builder.addRoute("0.0.0.0", 0);
		builder.addRoute("0:0:0:0:0:0:0:0", 0);

		// Only the listed apps go through the VPN. Without any listed app the VPN would take
		// the traffic of all apps, so then it is not set up.
		int blocked = 0;
		for (String packageName : appList.split("[,;|\\s]+")) {
			if (packageName.length() == 0 || packageName.equals(getPackageName())) {
				continue;
			}
			try {
				builder.addAllowedApplication(packageName);
				blocked++;
				WriteLogToFile.writeVpnLog("Blocking " + packageName, this);
			} catch (PackageManager.NameNotFoundException e) {
				WriteLogToFile.writeVpnLog("Not installed, not blocked: " + packageName, this);
			}
		}
		if (blocked == 0) {
			WriteLogToFile.writeVpnLog("No listed app installed, firewall not started", this);
			return null;
		}

		try {
			ParcelFileDescriptor pfd = builder.establish();
			WriteLogToFile.writeVpnLog(pfd != null ? "Firewall started" : "Firewall not started: no VPN permission", this);
			return pfd;
		} catch (Exception e) {
			WriteLogToFile.writeVpnLog("Firewall not started: " + e, this);
			return null;
		}
	}

	private void stopVpn() {
		if (vpn != null) {
			try {
				vpn.close();
				WriteLogToFile.writeVpnLog("Firewall stopped", this);
			} catch (IOException e) {
				WriteLogToFile.writeVpnLog("Firewall stop failed: " + e, this);
			}
			vpn = null;
		}
	}

	@Override
	public void onRevoke() {
		WriteLogToFile.writeVpnLog("Firewall VPN revoked", this);
		stopVpn();
		new Events(this).eventFirewallDisable();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getString("allow_other_vpn", "true").equalsIgnoreCase("false")) {
			// The policy does not allow another VPN: ask for the permission again.
			WriteLogToFile.writeVpnLog("Other VPN not allowed, asking for VPN permission again", this);
			Intent intent = new Intent(this, VpnPermisionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		super.onRevoke();
	}

	@Override
	public void onDestroy() {
		stopVpn();
		super.onDestroy();
	}
}
