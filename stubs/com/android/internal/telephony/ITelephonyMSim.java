/*
 * Stand-in for com.android.internal.telephony.ITelephonyMSim, the hidden telephony binder interface
 * of older dual-SIM device builds (it is in neither the SDK nor android-all). Only the member the app
 * calls is declared: endCall(subscription) ends the call on that SIM slot. No TelephonyManager on this
 * platform hands out an object of this type, so CallBlockerService's cast to it fails and it logs.
 */
package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephonyMSim extends IInterface {

	boolean endCall(int subscription) throws RemoteException;
}
