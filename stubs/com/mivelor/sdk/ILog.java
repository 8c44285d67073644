/*
 * Stand-in for com.mivelor.sdk.ILog of the Mivelor URL-category SDK (no served package): the log the
 * application hands to Cturlfsdk.init, shaped like android.util.Log.
 */
package com.mivelor.sdk;

public interface ILog
{
	int d(String tag, String msg);

	int e(String tag, String msg);

	int i(String tag, String msg);

	int v(String tag, String msg);

	int w(String tag, String msg);
}
