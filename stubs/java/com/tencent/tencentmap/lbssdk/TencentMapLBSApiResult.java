package com.tencent.tencentmap.lbssdk;

/** Stand-in for the location SDK's result: one corrected position. */
public class TencentMapLBSApiResult {
	public double Latitude;
	public double Longitude;

	public TencentMapLBSApiResult(double latitude, double longitude) {
		Latitude = latitude;
		Longitude = longitude;
	}
}
