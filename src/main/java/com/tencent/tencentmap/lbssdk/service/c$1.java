package com.tencent.tencentmap.lbssdk.service;

import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.NeighboringCellInfo;

import java.util.List;

// reads the neighbouring GSM cells (those the phone is not registered on) into c.a_9
final class c$1 extends Thread {

    private final c a;

    c$1(c owner) {
        a = owner;
    }

    public final void run() {
        try {
            List<CellInfo> cells = a.a_4.getAllCellInfo();
            synchronized (a.b) {
                a.a_9.clear();
                if (cells != null) {
                    for (CellInfo cell : cells) {
                        if (cell instanceof CellInfoGsm && !cell.isRegistered())
                            a.a_9.add(new NeighboringCellInfo((CellInfoGsm) cell));
                    }
                }
            }
        } catch (Exception exception) {
        } finally {
            a.b_4 = false;
        }
    }
}
