package com.tencent.tencentmap.lbssdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tencent.map.lbssdk.e;
import com.tencent.tencentmap.lbssdk.service.a;
import com.tencent.tencentmap.lbssdk.service.a$a;

/**
 * Stand-in for the location SDK's facade (the SDK's location service is not rebuilt). It runs
 * the service classes of this project: GPS fixes from service.a, each passed through a$a's
 * deflection, reach the listener on the main thread.
 */
public class TencentMapLBSApi {

	private static TencentMapLBSApi instance = null;

	private final a gps = new a();
	private final Handler main = new Handler(Looper.getMainLooper());
	private TencentMapLBSApiListener listener = null;

	public static synchronized TencentMapLBSApi getInstance() {
		if (instance == null) {
			instance = new TencentMapLBSApi();
		}
		return instance;
	}

	public boolean requestLocationUpdate(Context context, TencentMapLBSApiListener apiListener) {
		e.a(context);
		listener = apiListener;
		return gps.a(new a.d() {
			@Override
			public void a(a.c fix) {
				if (!fix.a_4()) {
					return;
				}
				final Location location = fix.a();
				a$a.a().a(location.getLatitude(), location.getLongitude(), new a$a.a() {
					@Override
					public void a(final double latitude, final double longitude) {
						main.post(new Runnable() {
							@Override
							public void run() {
								deliver(latitude, longitude, location);
							}
						});
					}
				});
			}

			@Override
			public void a(int status) {
			}
		}, context);
	}

	private void deliver(double latitude, double longitude, Location raw) {
		if (listener == null) {
			return;
		}
		// 360, 360 means the deflection failed: the uncorrected fix is passed on.
		if (latitude == 360D && longitude == 360D) {
			latitude = raw.getLatitude();
			longitude = raw.getLongitude();
		}
		listener.onLocationUpdate(new TencentMapLBSApiResult(latitude, longitude));
	}

	public void removeLocationUpdate() {
		gps.a();
		listener = null;
	}
}
