/*
 * Measures the mobile-data bytes used in each mobile connection session. On the first connectivity
 * broadcast that finds a mobile network connected, it reads the mobile byte counters and keeps a
 * baseline under "before_install" in preferences. On the next disconnect it subtracts that
 * baseline from the current counters, stores any positive difference in the Database table, and
 * moves the baseline to the current total. The static firstConnect flag pairs each connect with
 * one disconnect; being static, it resets to true whenever the process restarts.
 */
package com.syviNia.license;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.common.Database;

public class MobileDataReceiver extends BroadcastReceiver {

    public static final String TAG = "MobileDataReceiver";
    
    public static final String TEMP_KEY="before_install";
    
    /**
     * Static, so shared by every receiver instance in the process. Of these, only mStartRx,
     * mStartTx, currentBytes and totalBytes are written in this class.
     */
    public static long mStartRx = 0L;
    
    public static long mStartTx = 0L;

    public static long totalBytes=0l;
    
    public static long firstValue=0l;
    
    public static long currentBytes=0l;
    
    public static long totalBytesConsumed=0l;
    
    public static boolean firstConnect=true;
    
    
    SharedPreferences mPref;

    ConnectivityManager mConnectivity =null;

    @Override
    public void onReceive(Context mContext, Intent mIntent) 
    {
    try
    {    
    	mConnectivity=(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mInfo = mConnectivity.getActiveNetworkInfo();
    	mPref=PreferenceManager.getDefaultSharedPreferences(mContext);
    	// -1 means there is no baseline yet; the first reading then only sets it and records no
    	// usage.
    	long temp=mPref.getLong(TEMP_KEY,-1);
    	if (mIntent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
    	{
    	    
            Log.d(TAG, "NetworkCheckReceiver invoked...");

            boolean noConnectivity = mIntent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);

            if (!noConnectivity) 
            {
            	
            	// Only the first mobile connect after a disconnect or a process start is counted.
            	// Later broadcasts while connected, or a connect that is not mobile, pass through.
            	if(firstConnect && mInfo.getType()==ConnectivityManager.TYPE_MOBILE)
            	{
            	Log.d(TAG, "In Mobile data connected");
    	            Log.d(TAG,"Temp value before installation ->"+temp);
    	            mStartRx = TrafficStats.getTotalRxBytes();
			            mStartTx = TrafficStats.getTotalTxBytes(); 
			            // The device-wide totals are read only to see whether the platform
			            // supports traffic counters; the sums below use the mobile counters.
			            if (mStartRx == TrafficStats.UNSUPPORTED || mStartTx == TrafficStats.UNSUPPORTED) 
			            {
			            Log.d(TAG,"UNSUPPORTED");
			            } 
			            else
			            {
			            	long mRxBytes=TrafficStats.getMobileRxBytes();
			            	long mTxBytes=TrafficStats.getMobileTxBytes();
			            	currentBytes=mRxBytes+mTxBytes;
			            
				            Log.d(TAG,"Total bytes usage current ->"+currentBytes);
				            
				            if(temp==-1)
				            {
				            	temp=currentBytes;
				            	SharedPreferences.Editor mEditor=mPref.edit();
				            	mEditor.putLong(TEMP_KEY, temp);
				            	mEditor.commit();
				            	
				            	Log.d(TAG,"TEMP Value initilized ->"+temp);
				            }
				            else
				            {
				            	// Counters restart from zero after a reboot, so a baseline above
				            	// the current reading means the whole current reading is new
				            	// usage. Baseline 900 and current 800 give 800 with a new baseline
				            	// of 0. Baseline 500 and current 800 give 300, and the baseline
				            	// stays 500.
				            	if(temp>currentBytes)
				            	{
				            		totalBytes=currentBytes;
				            	}
				            	
				            	else
				            		totalBytes=currentBytes-temp;
				            
				            	Log.d(TAG,"after difference total bytesusage ->"+totalBytes);
				            	
				            	
				            	temp=currentBytes-totalBytes;
				            	 Log.v(TAG, "After replace ->"+temp);
				            	SharedPreferences.Editor mEditor=mPref.edit();
				            	mEditor.putLong(TEMP_KEY, temp);
				            	mEditor.commit();
				            }
				     }
			            // Set even when counters are unsupported, so the next disconnect still
			            // runs.
			            firstConnect=false;
            	}
            }            
            else
            {
            	// A disconnect with no recorded connect is ignored.
            	if(!firstConnect)
        		{
	            	Log.d(TAG, "disconnected");
		            	long mRxBytes=TrafficStats.getMobileRxBytes();
		            	long mTxBytes=TrafficStats.getMobileTxBytes();
		            	long currentByte=mRxBytes+mTxBytes;
		            	
		            	
		            	Log.d(TAG,"Total bytes usage current after disconnected ->"+currentByte);
		            	
		            	if(temp==-1)
		            	{
		            		temp=currentByte;
		            		SharedPreferences.Editor mEditor=mPref.edit();
			            	mEditor.putLong(TEMP_KEY, temp);
			            	mEditor.commit();
			            	
			            	Log.d(TAG,"TEMP Value initilized in else ->"+temp);
		            	}
		            	else
		            	{
		            		// Same reset rule as on connect. Baseline 500 and current 1200 record
		            		// 700 bytes, then the baseline becomes 1200, so the next session
		            		// counts from there.
		            		if(temp>currentByte)
			            	{
			            		totalBytes=currentByte;
			            	}
			            	
			            	else
			            	{
			            		totalBytes=currentByte-temp;
			            	}
			            	Log.d(TAG,"after difference total bytesusage in disconnected ->"+totalBytes);
			            	
			            	Database mDataBase=new Database(mContext);
							mDataBase.open();
							// A failed insert is only printed. The baseline is still moved on, so
							// those bytes are not counted later.
							try
							{
								
								
								if(Long.valueOf(totalBytes)>0)
								{
									Log.d(TAG,"inserting bytes to database");
									mDataBase.insertDataUsage(totalBytes);
									int count=mDataBase.getDataUsageCount();
									Log.d(TAG,"DATABASE_COUNT ->"+count);
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
			            	
		            	temp=currentByte;
		            	Log.v(TAG, "After replace in disconnected->"+temp);
		            	
		            	SharedPreferences.Editor mEditor=mPref.edit();
		            	mEditor.putLong(TEMP_KEY, temp);
		            	mEditor.commit();
		            	mDataBase.close();
		            }
            	}
            	// Rearms the connect branch for the next mobile session.
            	firstConnect=true;
            }
    	    		
     }
  }
  catch(SQLiteException e)
  {
    	e.printStackTrace();
  }
  catch(Exception e)
  {
  	e.printStackTrace();
  }
  }
}
