/*
 * Samples the mobile-network byte counters once per run() and records the first reading as a
 * baseline under "before_install". Static fields keep the latest readings, shared by every
 * instance. If the device reports the total counters as unsupported, nothing is read or stored.
 */
package com.syviNia.antiTheftCloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

import java.util.ArrayList;
import java.util.List;

public class DataUsage extends Thread
{
	public static long mStartRx = 0;
	public static long mStartTx = 0;
	public static long totalBytes = 0;
	public static long firstValue = 0;
	public static long currentBytes = 0;
	long sum = 0;
	private Database mDataBase;
	public static final String TAG = "DataUsage";
	SharedPreferences mPref;
	List<Long> arrayList = new ArrayList<Long>();
	Context mcontext;

	@Override
	public void run()
	{
		super.run();
		dataUsage();
	}

	public DataUsage(Context context)
	{
		mcontext = context;
	}

	public void dataUsage()
	{
		WriteLogToFile.write_general_log(
				"DataUsage - monitoring device", mcontext);
		mPref = PreferenceManager.getDefaultSharedPreferences(mcontext);
		// -1 marks that no baseline has been stored yet.
		final long temp = mPref.getLong("before_install", -1);
		Log.d(TAG, "Temp value before installation ->" + temp);
		mStartRx = TrafficStats.getTotalRxBytes();
		mStartTx = TrafficStats.getTotalTxBytes();

		// Either total counter at TrafficStats.UNSUPPORTED ends the run with nothing stored.
		if (mStartRx == TrafficStats.UNSUPPORTED
				|| mStartTx == TrafficStats.UNSUPPORTED)
		{

			Log.d(TAG, "UNSUPPORTED");

			return;
		}
		else
		{
			long mobileReceivedBytes = TrafficStats.getMobileRxBytes();
			long mobileTransmitedBytes = TrafficStats.getMobileTxBytes();

			// Mobile traffic only, received plus sent, e.g. 3000 + 1000 = 4000 bytes.
			currentBytes = mobileReceivedBytes + mobileTransmitedBytes;

			Log.d(TAG, "Total bytes usage current ->" + currentBytes);

			// Written only while the sentinel is present, so later runs keep the first baseline.
			if (temp == -1L)
			{
				final long TEMP = currentBytes;
				SharedPreferences.Editor edit = mPref.edit();
				edit.putLong("before_install", TEMP);
				edit.commit();
				Log.d(TAG, "TEMP Value initilized ->" + TEMP);
			}
		}

	}
}
