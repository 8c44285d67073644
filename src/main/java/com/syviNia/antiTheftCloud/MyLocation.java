/*
 * Obtains one device location for a sync id and reports it through a LocationResult callback.
 * getLocation checks whether the GPS and network providers are enabled, registers a listener for
 * each one enabled, and starts a 60-second timer. The first listener to receive a fix cancels the
 * timer, reports the fix and removes both listeners. If the timer fires first, GetLastLocation
 * removes the listeners and reports the newer last-known fix, or null. All of this shares the
 * instance fields, so a second call before the first completes overwrites the callback and sync
 * id.
 */
package com.syviNia.antiTheftCloud;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.syviNia.communication.Events;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocation
{
    Timer timer1;
    LocationManager lm;
    LocationResult locationResult;
    public int syncId;
    boolean gps_enabled = false;
    boolean network_enabled = false;
    private static final String TAG = "MyLocation";
    public static boolean checkCallFromHistory = false;
    
    /**
     * Returns true only after listeners are registered and the timer is scheduled. It returns
     * false when neither provider is enabled or registration throws.
     */
    public boolean getLocation(Context context, LocationResult result, int syncId)
    {
        //I use LocationResult callback class to pass location value from MyLocation to user code.
        
    	locationResult=result;
        this.syncId = syncId;
        
        // The LocationManager is fetched once and reused on later calls.
        if(lm == null)
        {
        	lm=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        	Log.v(TAG, "creating location manager");
        }
        
        //exceptions will be thrown if provider is not permitted.
        try
        {
        	// The flags are not reset per call, so if a check throws, the flag keeps its previous
        	// value, false on first use.
        	gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch(Exception ex)
        {
        	Log.v(TAG, "exception while checking gps enabled");
        }
        
        try
        {
        	network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch(Exception ex)
        {
        	Log.v(TAG, "exception while checking network enabled");
        }
        
        //don't start listeners if no provider is enabled
        if(!(gps_enabled || network_enabled))
        {
            Log.v(TAG, "both disabled");
            Events obj=new Events(context);
            obj.eventAntiTheftLocationUnsuccessful();
            return false;
        }
        else
        {
            try
            {
                if(gps_enabled)
                {
                    // A minimum time of 0 ms and a minimum distance of 1 m ask for updates as soon
                    // as the provider has them.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1, locationListenerGps);
                	Log.v(TAG, "gps enabled -  checking for location through GPS");
                }
                if(network_enabled)
                {
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, locationListenerNetwork);
                	Log.v(TAG, "network enabled - checking for location through network");
                }
                timer1=new Timer();
                // 60000 ms gives the live providers 60 seconds before falling back to cached
                // fixes.
                timer1.schedule(new GetLastLocation(), 60000);
                return true;
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
            return false;
        }
        
    }
    LocationListener locationListenerGps = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            // Cancelling the timer first keeps GetLastLocation from reporting a second result for
            // the same request.
            timer1.cancel();
            locationResult.gotLocation(location, syncId);
            lm.removeUpdates(this);
            // Removing the other provider's listener too means only the first fix from either
            // provider is reported.
            lm.removeUpdates(locationListenerNetwork);
        }
        public void onProviderDisabled(String provider){}
        public void onProviderEnabled(String provider){}
        public void onStatusChanged(String provider, int status, Bundle extras){}
    };
    
    LocationListener locationListenerNetwork = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            timer1.cancel();
            locationResult.gotLocation(location, syncId);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }
        public void onProviderDisabled(String provider){}
        public void onProviderEnabled(String provider){}
        public void onStatusChanged(String provider, int status, Bundle extras){}
    };
    
    /**
     * Runs on the Timer's own thread, not the main thread, when no live fix arrived within the
     * timeout.
     */
    class GetLastLocation extends TimerTask
    {
        public void run()
        {
        	timer1.cancel();
        	lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);
            
            Location net_loc=null,gps_loc=null;
            
            if(gps_enabled)
            {
            	Log.v(TAG, "getLastLocation() - gps enabled - getting last known location");
            	gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            
            if(network_enabled)
            {
            	Log.v(TAG, "getLastLocation() - network enabled - getting last known location ");
            	net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            
            //if there are both values use the latest one
            if(gps_loc != null && net_loc != null)
            {
            	Log.v(TAG, "Got both locations");
                // The newer fix by timestamp wins, for example GPS at 1000 beats network at 900.
                // When the timestamps are equal, the network fix is reported.
                if(gps_loc.getTime()>net_loc.getTime())
                {
                	Log.v(TAG, "getLastLocation() - gps location more accurate");
                    locationResult.gotLocation(gps_loc, syncId);
                }
                else
                {
                	Log.v(TAG, "getLastLocation() - network location more accurate ");
                    locationResult.gotLocation(net_loc, syncId);
                }
                return;
            }
            
            if(gps_loc!=null){
            	Log.v(TAG, "getLastLocation() - only gps location found");
            	locationResult.gotLocation(gps_loc, syncId);
                return;
            }
            if(net_loc!=null){
            	Log.v(TAG, "getLastLocation() - only network location found");
            	locationResult.gotLocation(net_loc, syncId);
                return;
            }
            Log.v(TAG, "getLastLocation() - no location found");
            // The callback receives null when neither provider has a last-known fix, so
            // implementations must handle a null location.
            locationResult.gotLocation(null, syncId);
        }
    }
    
    /**
     * Implementations receive the chosen location, possibly null, together with the sync id passed
     * to getLocation.
     */
    public static abstract class LocationResult{
        public abstract void gotLocation(Location location, int syncId);
    }
}
