package com.tencent.tencent.map.lbssdk;

import android.content.Context;

/** Stand-in for the location SDK's context holder: the Context TencentMapLBSApi started with. */
public class e {
	private static Context context = null;

	public static void a(Context started) {
		context = started;
	}

	public static Context a_4() {
		return context;
	}
}
