package com.tencent.tencentmap.lbssdk;

/** Stand-in for the location SDK's listener; it keeps the three request settings. */
public abstract class TencentMapLBSApiListener {
	protected final int reqGeoType;
	protected final int reqLevel;
	protected final int reqDelay;

	public TencentMapLBSApiListener(int reqGeoType, int reqLevel, int reqDelay) {
		this.reqGeoType = reqGeoType;
		this.reqLevel = reqLevel;
		this.reqDelay = reqDelay;
	}

	public abstract void onLocationUpdate(TencentMapLBSApiResult result);
}
