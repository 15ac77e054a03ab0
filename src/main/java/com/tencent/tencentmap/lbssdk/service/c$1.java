package com.tencent.tencentmap.lbssdk.service;

import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.NeighboringCellInfo;

import java.util.List;

// reads the neighbouring GSM cells (those the phone is not registered on) into c.neighbouringCells
final class c$1 extends Thread {

    private final c owner;

    c$1(c owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            List<CellInfo> cells = owner.telephonyManager.getAllCellInfo();
            synchronized (owner.cellsLock) {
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
            owner.scanning = false;
        }
    }
}
