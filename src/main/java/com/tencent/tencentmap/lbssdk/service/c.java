package com.tencent.tencentmap.lbssdk.service;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public final class c
{

    public c()
    {
        a_3 = null;
        a_4 = null;
        a_5 = null;
        a_6 = null;
        a_7 = null;
        a_8 = false;
        a_9 = new LinkedList();
        a_10 = new byte[0];
        b = new byte[0];
        b_4 = false;
    }

    // mobile country code from the network operator, -1 if unknown (0 for CDMA)
    private int a(int i)
    {
        int j;
        String s = a_4.getNetworkOperator();
        j = -1;
        if(s == null || s.length() < 3) {
            j = -1;
        }else {
            try{
                j = Integer.valueOf(s.substring(0, 3)).intValue();
            }catch(Exception exception){
                j = -1;
            }
        }
        if(i == 2 && j == -1)
        {
            j = 0;
        }
        return j;
    }

    public final List<NeighboringCellInfo> a()
    {
        Object obj = null;
        byte lock[] = b;
        synchronized(lock)
        {
            if(a_9 == null)
                return null;
            Object list = new LinkedList();
            obj = list;
            ((List)list).addAll(a_9);
        }
        return ((List) (obj));
    }

    public final void a_4()
    {
        byte lock[] = a_10;
        synchronized(lock)
        {
            if(!a_8)
                return;
            if(a_4 != null && a_5 != null)
                try
                {
                    a_4.listen(a_5, 0);
                }
                catch(Exception exception)
                {
                    a_8 = false;
                }
            a_8 = false;
            return;
        }
    }

    public final boolean a(Context context, c_2 callback)
    {
        boolean flag = true;
        byte lock[] = a_10;
        synchronized(lock)
        {
            if(a_8)
                return flag;
            if(context == null || callback == null)
                return false;
            a_3 = context;
            a_6 = callback;
            try
            {
                a_4 = (TelephonyManager)a_3.getSystemService("phone");
                if(a_4 == null)
                    return false;
                int j = a_4.getPhoneType();
                int i = a(j);
                a_5 = new a(i, j);
                if(a_5 == null)
                    return false;
                com.tencent.tencent.map.lbssdk.a.a("Init");
                a_5.onCellLocationChanged(a_4.getCellLocation());
                // LISTEN_SIGNAL_STRENGTH | LISTEN_CELL_LOCATION
                a_4.listen(a_5, 18);
            }
            catch(Exception exception)
            {
                return false;
            }
            a_8 = true;
        }
        flag = a_8;
        return flag;
    }

    private Context a_3;
    TelephonyManager a_4;
    private a a_5;
    private c_2 a_6;
    private b a_7;
    private boolean a_8;
    List<NeighboringCellInfo> a_9;
    private byte a_10[];
    byte b[];
    boolean b_4;

    public final class a extends PhoneStateListener {

        public a(int mcc, int phoneType) {
            super();
            a_3 = c.this;
            a_4 = 0;
            b = 0;
            c_3 = 0;
            d = 0;
            e = 0;
            f = -1;
            g = 0x7fffffff;
            h = 0x7fffffff;
            a_5 = true;
            a_6 = null;
            b_4 = null;
            c_4 = null;
            d_4 = null;
            e_3 = null;
            a_4 = phoneType;
            b = mcc;
        }

        public final void onCellLocationChanged(CellLocation location) {

            com.tencent.tencent.map.lbssdk.a.a("Callback");

            e = -1;
            d = -1;
            c_3 = -1;
            f = -88;
            a_5 = false;

            if (location != null) {
                switch (a_4) {
                case 1:
                    GsmCellLocation gsmLocation = null;
                    boolean found;
                    try {
                        gsmLocation = (GsmCellLocation)location;
                        // fall back to the current cell when the update carries no ids
                        if (gsmLocation.getLac() <= 0 && gsmLocation.getCid() <= 0) {
                            gsmLocation = (GsmCellLocation)a_3.a_4.getCellLocation();
                        }
                        found = true;
                    } catch (Exception exception) {
                        found = false;
                    }
                    if (found && gsmLocation != null) {
                        String s = a_3.a_4.getNetworkOperator();
                        try {
                            if (s != null && s.length() > 3)
                                c_3 = Integer.valueOf(s.substring(3)).intValue();
                            d = gsmLocation.getLac();
                            e = gsmLocation.getCid();
                        } catch (Exception exception1) {
                            e = -1;
                            d = -1;
                            c_3 = -1;
                        }

                        if (!a_3.b_4) {
                            a_3.b_4 = true;
                            c$1 thread = new c$1(a_3);
                            thread.start();
                        }
                    }
                    break;
                case 2:
                    if (location != null) {
                        try {
                            // CDMA accessors are looked up by reflection
                            if (a_6 == null) {
                                a_6 = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getBaseStationId", new Class[0]);
                                b_4 = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getSystemId", new Class[0]);
                                c_4 = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getNetworkId", new Class[0]);
                                d_4 = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getBaseStationLatitude", new Class[0]);
                                e_3 = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getBaseStationLongitude", new Class[0]);
                            }
                            c_3 = ((Integer)b_4.invoke(location, new Object[0])).intValue();
                            d = ((Integer)c_4.invoke(location, new Object[0])).intValue();
                            e = ((Integer)a_6.invoke(location, new Object[0])).intValue();
                            g = ((Integer)d_4.invoke(location, new Object[0])).intValue();
                            h = ((Integer)e_3.invoke(location, new Object[0])).intValue();
                        } catch (Exception exception2) {
                            e = -1;
                            d = -1;
                            c_3 = -1;
                            g = 0x7fffffff;
                            h = 0x7fffffff;
                        }
                    }
                    break;

                default:
                   break;
                }
            }

            a_3.a_7 = a_3.new b(a_4, b, c_3, d, e, f, g, h);
            if (a_3.a_6 != null)
                a_3.a_6.a(a_3.a_7);
        }

        public final void onSignalStrengthChanged(int i) {
            if (a_4 == 1)
                if (!a_3.b_4) {
                    a_3.b_4 = true;
                    c$1 thread = new c$1(a_3);
                    thread.start();
                }

            // i is in ASU, f in dBm
            if (Math.abs(i - (f + 113) / 2) > 3) {

                int strength = (i << 1) + (-113);
                if (!a_5) {
                    f = strength;
                    a_3.a_7 = a_3.new b(a_4, b, c_3, d, e, f, g, h);
                    if (a_3.a_6 != null)
                        a_3.a_6.a(a_3.a_7);
                }else{
                    f = (i << 1) + (-113);
                }
            }
        }

        private c a_3;
        private int a_4;
        private int b;
        private int c_3;
        private int d;
        private int e;
        private int f;
        private int g;
        private int h;
        private boolean a_5;
        private Method a_6;
        private Method b_4;
        private Method c_4;
        private Method d_4;
        private Method e_3;

    }


    public final class b
        implements Cloneable
    {

        public b(int phoneType, int mcc, int mnc, int lac, int cid, int signal, int latitude, int longitude)
        {
            a = 0;
            b = 0;
            c = 0;
            d = 0;
            e = 0;
            f = 0;
            g = 0x7fffffff;
            h = 0x7fffffff;
            a = phoneType;
            b = mcc;
            c = mnc;
            d = lac;
            e = cid;
            f = signal;
            g = latitude;
            h = longitude;
        }

        public final Object clone()
        {
            Object obj = null;
            try
            {
                obj = super.clone();
            }
            catch(Exception exception)
            {
            }
            return obj;
        }

        public int a;
        public int b;
        public int c;
        public int d;
        public int e;
        public int f;
        public int g;
        public int h;
    }

    public static interface c_2
    {

        void a(b cellInfo);
    }
}
