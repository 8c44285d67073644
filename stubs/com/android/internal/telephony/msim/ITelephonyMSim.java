/*
 * Stand-in for com.android.internal.telephony.msim.ITelephonyMSim, the hidden telephony binder
 * interface that later dual-SIM device builds moved into the msim package (it is in neither the SDK
 * nor android-all). Only the member the app calls is declared: endCall(subscription) ends the call on
 * that SIM slot. No TelephonyManager on this platform hands out an object of this type.
 */
package com.android.internal.telephony.msim;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephonyMSim extends IInterface {

	boolean endCall(int subscription) throws RemoteException;
}
