package com.tencent.tencent.map.lbssdk;

import android.util.Log;

/** Stand-in for the location SDK's logger. */
public class a {
	public static void a(String message) {
		Log.d("LBS", message);
	}
}
