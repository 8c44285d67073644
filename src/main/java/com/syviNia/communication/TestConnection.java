package com.syviNia.communication;

/**
 * Contract for diagnostics: server and internet reachability, Wi-Fi and network details, and
 * related device status queries.
 */
public interface TestConnection {

	public abstract boolean checkServerConnection();

	public abstract boolean checkInternetConnection();

	public abstract String wifiSSID();

	public abstract String wifiStrenth();

	public abstract String networkType();

	public abstract boolean sendLogByEmail();

	public abstract boolean printCachedEvents();

	public abstract String ipAdrress();

	public abstract boolean GCMID();

	public abstract String GroupName();

	public abstract boolean isInManage();

	public abstract String googleAccountDetails();

}
