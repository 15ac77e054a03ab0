/*
 * Tracks the serving cell through TelephonyManager. A PhoneStateListener reads cell ids for GSM
 * phones, or through reflection for CDMA phones, along with signal strength. On each change it
 * builds a b snapshot and hands it to one c_2 callback. a(Context, c_2) reads the current cell
 * once and then subscribes to cell and signal changes; a_4() unsubscribes. For GSM, updates also
 * start a NeighbouringCellsReader thread unless scanning is set; it refills neighbouringCells
 * under cellsLock, and a() returns a copy of that list.
 */
package com.tencent.tencentmap.lbssdk.service;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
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
        context = null;
        telephonyManager = null;
        listener = null;
        callback = null;
        lastCell = null;
        started = false;
        neighbouringCells = new LinkedList();
        lock = new byte[0];
        cellsLock = new byte[0];
        scanning = false;
    }

    // mobile country code from the network operator, -1 if unknown (0 for CDMA)
    private int mobileCountryCode(int phoneType)
    {
        int mcc;
        String operator = telephonyManager.getNetworkOperator();
        mcc = -1;
        if(operator == null || operator.length() < 3) {
            mcc = -1;
        }else {
            try{
                mcc = Integer.valueOf(operator.substring(0, 3)).intValue();
            }catch(Exception exception){
                mcc = -1;
            }
        }
        if(phoneType == TelephonyManager.PHONE_TYPE_CDMA && mcc == -1)
        {
            mcc = 0;
        }
        return mcc;
    }

    /**
     * The copy is taken under cellsLock, so callers can iterate it while a reader refills the
     * shared list. Returns null only if the field itself is null.
     */
    public final List<NeighboringCellInfo> a()
    {
        List<NeighboringCellInfo> cells;
        synchronized(cellsLock)
        {
            if(neighbouringCells == null)
                return null;
            cells = new LinkedList<NeighboringCellInfo>();
            cells.addAll(neighbouringCells);
        }
        return cells;
    }

    /**
     * Stop: started is cleared even when unsubscribing throws.
     */
    public final void a_4()
    {
        synchronized(lock)
        {
            if(!started)
                return;
            if(telephonyManager != null && listener != null)
                try
                {
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
                catch(Exception exception)
                {
                    started = false;
                }
            started = false;
            return;
        }
    }

    /**
     * Returns true at once if already started. The phone type and country code are read here once
     * and fixed for the listener's life. The first cell is delivered synchronously on the calling
     * thread, before the subscription begins.
     */
    public final boolean a(Context context, c_2 callback)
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
                telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager == null)
                    return false;
                int phoneType = telephonyManager.getPhoneType();
                int mcc = mobileCountryCode(phoneType);
                listener = new a(mcc, phoneType);
                if(listener == null)
                    return false;
                com.tencent.tencent.map.lbssdk.a.a("Init");
                // Direct call so the callback gets a snapshot at once instead of waiting for the
                // first change.
                listener.onCellLocationChanged(telephonyManager.getCellLocation());
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH | PhoneStateListener.LISTEN_CELL_LOCATION);
            }
            catch(Exception exception)
            {
                return false;
            }
            started = true;
        }
        return started;
    }

    private Context context;
    /**
     * Package-visible so the listener and NeighbouringCellsReader can reach it.
     */
    TelephonyManager telephonyManager;
    private a listener;
    private c_2 callback;
    private b lastCell;
    private boolean started;
    List<NeighboringCellInfo> neighbouringCells;
    private byte lock[];
    byte cellsLock[];
    /**
     * Set by the listener before it starts a reader and cleared by that reader when it finishes;
     * while set, no new reader is started.
     */
    boolean scanning;

    /**
     * Keeps the last known ids and signal between callbacks, so a signal update republishes the
     * current ids with the new strength.
     */
    public final class a extends PhoneStateListener {

        /**
         * Integer.MAX_VALUE for latitude/longitude means unknown. signal is -1 and noCellYet is
         * true until the first cell callback.
         */
        public a(int mcc, int phoneType) {
            super();
            owner = c.this;
            this.phoneType = 0;
            this.mcc = 0;
            mnc = 0;
            lac = 0;
            cid = 0;
            signal = -1;
            latitude = Integer.MAX_VALUE;
            longitude = Integer.MAX_VALUE;
            noCellYet = true;
            baseStationIdMethod = null;
            systemIdMethod = null;
            networkIdMethod = null;
            baseStationLatitudeMethod = null;
            baseStationLongitudeMethod = null;
            this.phoneType = phoneType;
            this.mcc = mcc;
        }

        /**
         * Each call first resets ids to -1 and signal to -88, so a null location or a failed read
         * publishes -1 ids. Any strength from earlier signal callbacks is dropped until the next
         * signal change. latitude/longitude are only written on the CDMA path.
         */
        public final void onCellLocationChanged(CellLocation location) {

            com.tencent.tencent.map.lbssdk.a.a("Callback");

            cid = -1;
            lac = -1;
            mnc = -1;
            signal = -88;
            noCellYet = false;

            if (location != null) {
                switch (phoneType) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    GsmCellLocation gsmLocation = null;
                    boolean found;
                    try {
                        gsmLocation = (GsmCellLocation)location;
                        // fall back to the current cell when the update carries no ids
                        if (gsmLocation.getLac() <= 0 && gsmLocation.getCid() <= 0) {
                            gsmLocation = (GsmCellLocation)owner.telephonyManager.getCellLocation();
                        }
                        found = true;
                    } catch (Exception exception) {
                        found = false;
                    }
                    if (found && gsmLocation != null) {
                        String operator = owner.telephonyManager.getNetworkOperator();
                        try {
                            // The mnc is whatever follows the first three characters, e.g. "12345"
                            // gives 45. An operator of exactly three characters leaves mnc at -1.
                            if (operator != null && operator.length() > 3)
                                mnc = Integer.valueOf(operator.substring(3)).intValue();
                            lac = gsmLocation.getLac();
                            cid = gsmLocation.getCid();
                        } catch (Exception exception1) {
                            cid = -1;
                            lac = -1;
                            mnc = -1;
                        }

                        if (!owner.scanning) {
                            owner.scanning = true;
                            NeighbouringCellsReader thread = new NeighbouringCellsReader(owner);
                            thread.start();
                        }
                    }
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    if (location != null) {
                        try {
                            // CDMA accessors are looked up by reflection
                            if (baseStationIdMethod == null) {
                                // The lookups are cached in the listener after the first call that
                                // sets baseStationIdMethod.
                                baseStationIdMethod = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getBaseStationId", new Class[0]);
                                systemIdMethod = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getSystemId", new Class[0]);
                                networkIdMethod = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getNetworkId", new Class[0]);
                                baseStationLatitudeMethod = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getBaseStationLatitude", new Class[0]);
                                baseStationLongitudeMethod = Class.forName("android.telephony.cdma.CdmaCellLocation").getMethod("getBaseStationLongitude", new Class[0]);
                            }
                            // For CDMA the ids map as system id to mnc, network id to lac and base
                            // station id to cid.
                            mnc = ((Integer)systemIdMethod.invoke(location, new Object[0])).intValue();
                            lac = ((Integer)networkIdMethod.invoke(location, new Object[0])).intValue();
                            cid = ((Integer)baseStationIdMethod.invoke(location, new Object[0])).intValue();
                            latitude = ((Integer)baseStationLatitudeMethod.invoke(location, new Object[0])).intValue();
                            longitude = ((Integer)baseStationLongitudeMethod.invoke(location, new Object[0])).intValue();
                        } catch (Exception exception2) {
                            cid = -1;
                            lac = -1;
                            mnc = -1;
                            latitude = Integer.MAX_VALUE;
                            longitude = Integer.MAX_VALUE;
                        }
                    }
                    break;

                // Other phone types publish a snapshot with -1 ids.
                default:
                   break;
                }
            }

            // Published on every callback, whatever the outcome of the read.
            owner.lastCell = owner.new b(phoneType, mcc, mnc, lac, cid, signal, latitude, longitude);
            if (owner.callback != null)
                owner.callback.a(owner.lastCell);
        }

        /**
         * For GSM each signal update also starts a reader unless one is running.
         */
        public final void onSignalStrengthChanged(int asu) {
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM)
                if (!owner.scanning) {
                    owner.scanning = true;
                    NeighbouringCellsReader thread = new NeighbouringCellsReader(owner);
                    thread.start();
                }

            // asu is in ASU, signal in dBm
            if (Math.abs(asu - (signal + 113) / 2) > 3) {

                // Two times asu minus 113, e.g. asu 10 gives -93.
                int strength = (asu << 1) + (-113);
                // Before the first cell callback the new strength is stored but not published.
                if (!noCellYet) {
                    signal = strength;
                    owner.lastCell = owner.new b(phoneType, mcc, mnc, lac, cid, signal, latitude, longitude);
                    if (owner.callback != null)
                        owner.callback.a(owner.lastCell);
                }else{
                    signal = strength;
                }
            }
        }

        private c owner;
        private int phoneType;
        private int mcc;
        private int mnc;
        private int lac;
        private int cid;
        private int signal;
        private int latitude;
        private int longitude;
        private boolean noCellYet;
        private Method baseStationIdMethod;
        private Method systemIdMethod;
        private Method networkIdMethod;
        private Method baseStationLatitudeMethod;
        private Method baseStationLongitudeMethod;

    }


    /**
     * Snapshot of one cell reading: a phone type, b country code, c mnc (system id on CDMA), d lac
     * (network id), e cid, f signal in dBm, g and h base station latitude/longitude, where
     * Integer.MAX_VALUE means unknown.
     */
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
            g = Integer.MAX_VALUE;
            h = Integer.MAX_VALUE;
            a = phoneType;
            b = mcc;
            c = mnc;
            d = lac;
            e = cid;
            f = signal;
            g = latitude;
            h = longitude;
        }

        /**
         * A shallow copy is enough because every field is an int.
         */
        public final Object clone()
        {
            Object copy = null;
            try
            {
                copy = super.clone();
            }
            catch(Exception exception)
            {
            }
            return copy;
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

    /**
     * Called from the phone state listener, and once synchronously from start.
     */
    public static interface c_2
    {

        void a(b cellInfo);
    }

    // reads the neighbouring GSM cells (those the phone is not registered on) into neighbouringCells
    static final class NeighbouringCellsReader extends Thread {

        private final c owner;

        NeighbouringCellsReader(c owner) {
            this.owner = owner;
        }

        public final void run() {
            try {
                // Queried outside cellsLock, so a slow call does not block a(). If it throws, the
                // list keeps its previous contents.
                List<CellInfo> cells = owner.telephonyManager.getAllCellInfo();
                synchronized (owner.cellsLock) {
                    // Cleared even when getAllCellInfo returns null, which leaves the list empty.
                    owner.neighbouringCells.clear();
                    if (cells != null) {
                        for (CellInfo cell : cells) {
                            if (cell instanceof CellInfoGsm && !cell.isRegistered())
                                owner.neighbouringCells.add(new NeighboringCellInfo((CellInfoGsm) cell));
                        }
                    }
                }
            } catch (Exception exception) {
            } finally {
                // Always clears the flag, even after an exception, so a later update can start a
                // new scan.
                owner.scanning = false;
            }
        }
    }
}
