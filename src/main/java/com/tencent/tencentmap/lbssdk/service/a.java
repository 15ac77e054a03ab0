/*
 * Listens to the GPS provider through LocationManager, filters incoming fixes and forwards each
 * accepted one to a single d callback as a c snapshot. Provider on/off changes go to that callback
 * as a status int. a(d, Context) registers the listener and a() unregisters it, both under lock.
 * GpsListener writes status, the satellite counts and lastFix back onto the owning object. status
 * is a bit set: start sets 4 or 0, GPS started ORs in 1, and a first fix or an accepted location
 * ORs in 2.
 */
package com.tencent.tencentmap.lbssdk.service;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Iterator;

public final class a
{

    /**
     * Static, so it is shared by every instance and replaced by each successful start.
     */
    private static LocationManager locationManager = null;

    private static float a_4 = 0.0F;
    private Context context;
    private GpsListener listener;
    private d callback;
    private c lastFix;
    private boolean started;
    /**
     * Zero-length array used only as the monitor for start and stop.
     */
    private byte lock[];
    /**
     * 1024 until start sets it to 4 or 0; listener callbacks then OR bits into it or reset it.
     */
    private int status;
    private long fixTime;
    private boolean b;
    private int satellites;
    private int usedSatellites;

    // counts the visible satellites and those used in the current fix
    private void countSatellites()
    {
        usedSatellites = 0;
        satellites = 0;
        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
        if(gpsStatus != null)
        {
            int maxSatellites = gpsStatus.getMaxSatellites();
            Iterator iterator = gpsStatus.getSatellites().iterator();
            if(iterator != null)
            {
                do
                {
                    if(!iterator.hasNext() || satellites > maxSatellites)
                        break;
                    satellites++;
                    if(((GpsSatellite)iterator.next()).usedInFix())
                        usedSatellites++;
                } while(true);
                return;
            }
        }
    }
    /**
     * Stop: does nothing unless started, and removes both the status listener and location
     * updates. The listener object is kept, and a later start replaces it.
     */
    public final void a()
    {
        synchronized(lock)
        {
            if(!started)
                return;
            if(locationManager != null && listener != null)
            {
                locationManager.removeGpsStatusListener(listener);
                locationManager.removeUpdates(listener);
            }
            started = false;
            return;
        }
    }
    /**
     * Returns true at once if already started, leaving the earlier callback in place. It returns
     * false on a null argument, a missing service or any exception while registering. Updates are
     * asked every 1000 ms with no minimum distance; called on a thread without a Looper,
     * requestLocationUpdates throws and this returns false.
     */
    public final boolean a(d callback, Context context)
    {
        synchronized(lock)
        {
            if(started)
                return true;
            if(context == null || callback == null)
                return false;
            this.context = context;
            this.callback = callback;
            try
            {
                locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                listener = new GpsListener();
                if(locationManager == null)
                    return false;
            }
            catch(Exception exception)
            {
                return false;
            }
            if(listener == null)
                return false;
            try
            {
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    status = 4;
                } else
                {
                    status = 0;
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, listener);
                locationManager.addGpsStatusListener(listener);
            }
            catch(Exception exception1)
            {
                return false;
            }
            started = true;
        }

        return started;
    }

    /**
     * status starts at 1024 so that a value set by start or the listener can be told apart from
     * the initial one.
     */
    public a()
    {
        context = null;
        listener = null;
        callback = null;
        lastFix = null;
        started = false;
        lock = new byte[0];
        status = 1024;
        fixTime = 0L;
        b = false;
        satellites = 0;
        usedSatellites = 0;
    }

    /**
     * One object takes both status events and location updates, so a() can remove both
     * registrations with the same reference.
     */
    final class GpsListener
        implements android.location.GpsStatus.Listener, LocationListener
    {

        private a owner;

        /**
         * Stopped events leave status as it is. Every event, including ones not handled by the
         * switch, recounts satellites.
         */
        public final void onGpsStatusChanged(int event)
        {
            switch(event)
            {
            default:
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                owner.status = owner.status | 2;
                break;

            case GpsStatus.GPS_EVENT_STARTED:
                owner.status = owner.status | 1;
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                owner.status = owner.status | 0;
                break;
            }
            owner.countSatellites();
        }

        /**
         * An accepted fix is stamped with the wall clock, not location.getTime(). Satellites are
         * recounted, bit 2 is set and a fresh snapshot goes to the callback. A rejected fix is
         * dropped silently and lastFix keeps the previous value.
         */
        public final void onLocationChanged(Location location)
        {
            if(location == null) {
                return;
            }
            double latitude;
            double longitude;
            boolean valid;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            valid = true;
            // drop placeholder, zero and out-of-range coordinates
            if(latitude == 29.999998211860657D || longitude == 103.99999916553497D) {
                valid = false;
            }else if(Math.abs(latitude) < 1e-08D || Math.abs(longitude) < 1e-08D) {
                valid = false;
            }else if(latitude < -90D || latitude > 90D) {
                valid = false;
            }else if(longitude < -180D || longitude > 180D) {
                valid = false;
            }
            if(valid)
            {
                owner.fixTime = System.currentTimeMillis();
                owner.countSatellites();
                owner.status = owner.status | 2;
                owner.lastFix = owner.new c(location, owner.satellites, owner.usedSatellites, owner.status, owner.fixTime);
                if(owner.callback != null)
                {
                    owner.callback.a(owner.lastFix);
                    return;
                }
            }
        }

        /**
         * Only the GPS provider matters. Counts and status drop to 0, and the callback gets that 0
         * through a(int).
         */
        public final void onProviderDisabled(String provider)
        {
            if(provider == null) {
                return;
            }
            if(!provider.equals(LocationManager.GPS_PROVIDER)) {
                return;
            }
            owner.usedSatellites = 0;
            owner.satellites = 0;
            owner.status = 0;
            if(owner.callback != null)
            {
                owner.callback.a(owner.status);
                return;
            }
        }

        /**
         * Status is set to 4, which drops bits 1 and 2 set earlier.
         */
        public final void onProviderEnabled(String provider)
        {
            if(provider == null) {
                return;
            }
            if(!provider.equals(LocationManager.GPS_PROVIDER)) {
                return;
            }
            owner.status = 4;
            if(owner.callback != null) {
                owner.callback.a(owner.status);
                return;
            }
        }

        public final void onStatusChanged(String provider, int status, Bundle extras) {

        }

        private GpsListener()
        {
            super();
            owner = a.this;
        }
    }

    /**
     * Snapshot of one fix, holding its own copy of the Location so later changes to the source
     * object do not reach it.
     */
    public final class c
        implements Cloneable
    {

        private Location location;
        private long time;
        private int usedSatellites;

        /**
         * The satellites and status arguments are not stored. A null location gives a snapshot
         * whose a() returns null and whose a_4() returns false.
         */
        public c(Location location, int satellites, int usedSatellites, int status, long time)
        {
            super();
            this.location = null;
            this.time = 0L;
            this.usedSatellites = 0;
            if(location == null)
            {
                return;
            } else
            {
                this.location = new Location(location);
                this.usedSatellites = usedSatellites;
                this.time = time;
                return;
            }
        }
        public final Location a()
        {
            return location;
        }

        // valid while younger than 30 seconds and not based on one or two satellites
        public final boolean a_4()
        {
            // Zero used satellites passes, so fixes with no satellite count are still valid; 2
            // fails and 3 passes. The age is measured from the stored time, and exactly 30000 ms
            // still passes.
            return location != null && (usedSatellites <= 0 || usedSatellites >= 3) && System.currentTimeMillis() - time <= 30000L;
        }

        /**
         * The Location is copied again, so a clone and its original never share one.
         */
        public final Object clone()
        {
            c fix = null;
            try
            {
                fix = (c)super.clone();
            }
            catch(Exception exception) { }
            if(location != null)
                fix.location = new Location(location);
            return fix;
        }
    }

    /**
     * a(c) receives accepted fixes and a(int) receives status after a provider is enabled or
     * disabled.
     */
    public static interface d
    {

        void a(c fix);

        void a(int status);
    }
}
