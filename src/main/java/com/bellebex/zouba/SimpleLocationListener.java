/*
 * Handles Tencent LBS location updates: on the first one it stops further updates and converts
 * latitude and longitude to integer micro-degrees; busId is not passed to the superclass.
 */
package com.bellebex.zouba;

import com.tencent.tencentmap.lbssdk.TencentMapLBSApi;
import com.tencent.tencentmap.lbssdk.TencentMapLBSApiListener;
import com.tencent.tencentmap.lbssdk.TencentMapLBSApiResult;

public class SimpleLocationListener extends TencentMapLBSApiListener {

    public SimpleLocationListener(int reqGeoType, int reqLevel, int reqDelay, String busId) {
        super(reqGeoType, reqLevel, reqDelay);
    }

    @Override
    public void onLocationUpdate(TencentMapLBSApiResult tencentMapLBSApiResult) {
        TencentMapLBSApi.getInstance().removeLocationUpdate();
        // Truncating cast: 22.5 degrees becomes 22500000.
        int lat = (int) (tencentMapLBSApiResult.Latitude * 1e6);
        int lon = (int) (tencentMapLBSApiResult.Longitude * 1e6);
    }
}
