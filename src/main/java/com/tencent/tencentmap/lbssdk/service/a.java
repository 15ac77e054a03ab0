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

    private static LocationManager a_3 = null;

    private static float a_4 = 0.0F;
    private Context a_5;
    private b a_6;
    private d a_7;
    private c a_8;
    private boolean a_9;
    private byte a_10[];
    private int a_11;
    private long a_12;
    private boolean b;
    private int b_4;
    private int c;

    // counts the visible satellites and those used in the current fix
    private void b()
    {
        c = 0;
        b_4 = 0;
        GpsStatus gpsStatus = a_3.getGpsStatus(null);
        if(gpsStatus != null)
        {
            int i = gpsStatus.getMaxSatellites();
            Iterator iterator = gpsStatus.getSatellites().iterator();
            if(iterator != null)
            {
                do
                {
                    if(!iterator.hasNext() || b_4 > i)
                        break;
                    b_4++;
                    if(((GpsSatellite)iterator.next()).usedInFix())
                        c++;
                } while(true);
                return;
            }
        }
    }
    public final void a()
    {
        byte lock[] = a_10;
        synchronized(lock)
        {
            if(!a_9)
                return;
            if(a_3 != null && a_6 != null)
            {
                a_3.removeGpsStatusListener(a_6);
                a_3.removeUpdates(a_6);
            }
            a_9 = false;
            return;
        }
    }
    public final boolean a(d callback, Context context)
    {
        boolean flag = true;
        byte lock[] = a_10;
        synchronized(lock)
        {
            if(a_9)
                return flag;
            if(context == null || callback == null)
                return false;
            a_5 = context;
            a_7 = callback;
            b listener;
            try
            {
                a_3 = (LocationManager)a_5.getSystemService("location");
                a_6 = new b();
                if(a_3 == null)
                    return false;
                listener = a_6;
            }
            catch(Exception exception)
            {
                return false;
            }
            if(listener == null)
                return false;
            try
            {
                if(a_3.isProviderEnabled("gps"))
                {
                    a_11 = 4;
                } else
                {
                    a_11 = 0;
                }
                a_3.requestLocationUpdates("gps", 1000L, 0.0F, a_6);
                a_3.addGpsStatusListener(a_6);
            }
            catch(Exception exception1)
            {
                return false;
            }
            a_9 = true;
        }

        flag = a_9;
        return flag;
    }

    public a()
    {
        a_5 = null;
        a_6 = null;
        a_7 = null;
        a_8 = null;
        a_9 = false;
        a_10 = new byte[0];
        a_11 = 1024;
        a_12 = 0L;
        b = false;
        b_4 = 0;
        c = 0;
    }

    final class b
        implements android.location.GpsStatus.Listener, LocationListener
    {

        private a a_3;

        public final void onGpsStatusChanged(int i)
        {
            switch(i)
            {
            default:
                break;

            case 3: // '\003'
                a_3.a_11 = a_3.a_11 | 2;
                break;

            case 1: // '\001'
                a_3.a_11 = a_3.a_11 | 1;
                break;

            case 2: // '\002'
                a_3.a_11 = a_3.a_11 | 0;
                break;
            }
            a_3.b();
        }

        public final void onLocationChanged(Location location)
        {
            if(location == null) {
                return;
            }
            double latitude;
            double longitude;
            boolean flag;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            flag = true;
            // drop placeholder, zero and out-of-range coordinates
            if(latitude == 29.999998211860657D || longitude == 103.99999916553497D) {
                flag = false;
            }else if(Math.abs(latitude) < 1e-08D || Math.abs(longitude) < 1e-08D) {
                flag = false;
            }else if(latitude < -90D || latitude > 90D) {
                flag = false;
            }else if(longitude < -180D || longitude > 180D) {
                flag = false;
            }
            if(flag)
            {
                a_3.a_12 = System.currentTimeMillis();
                a_3.b();
                a_3.a_11 = a_3.a_11 | 2;
                a_3.a_8 = a_3.new c(location, a_3.b_4, a_3.c, a_3.a_11, a_3.a_12);
                if(a_3.a_7 != null)
                {
                    a_3.a_7.a(a_3.a_8);
                    return;
                }
            }
        }

        public final void onProviderDisabled(String s)
        {
            if(s == null) {
                return;
            };
            if(!s.equals("gps")) {
                return;
            }
            a_3.c = 0;
            a_3.b_4 = 0;
            a_3.a_11 = 0;
            if(a_3.a_7 != null)
            {
                a_3.a_7.a(a_3.a_11);
                return;
            }
        }

        public final void onProviderEnabled(String s)
        {
            if(s == null) {
                return;
            };
            if(!s.equals("gps")) {
                return;
            }
            a_3.a_11 = 4;
            if(a_3.a_7 != null) {
                a_3.a_7.a(a_3.a_11);
                return;
            }
        }

        public final void onStatusChanged(String s, int i, Bundle bundle) {

        }

        private b()
        {
            super();
            a_3 = a.this;
        }
    }

    public final class c
        implements Cloneable
    {

        private Location a;
        private long a_4;
        private int a_5;

        public c(Location location, int satellites, int usedSatellites, int status, long time)
        {
            super();
            a = null;
            a_4 = 0L;
            a_5 = 0;
            if(location == null)
            {
                return;
            } else
            {
                a = new Location(location);
                a_5 = usedSatellites;
                a_4 = time;
                return;
            }
        }
        public final Location a()
        {
            return a;
        }

        // valid while younger than 30 seconds and not based on one or two satellites
        public final boolean a_4()
        {
            boolean flag;
            if(a != null && (a_5 <= 0 || a_5 >= 3) && System.currentTimeMillis() - a_4 <= 30000L)
                flag = true;
            else
                flag = false;
            return flag;
        }

        public final Object clone()
        {
            c fix;
            fix = null;
            try
            {
                fix = (c)super.clone();
            }
            catch(Exception exception) { }
            if(a != null)
                fix.a = new Location(a);
            return fix;
        }
    }

    public static interface d
    {

        void a(c fix);

        void a(int status);
    }
}
