package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for JPush: no push service is reached; it keeps which Context is resumed. */
public class JPushInterface {

	private static Context resumed = null;

	public static Context getResumed() {
		return resumed;
	}

	public static void onResume(Context context) {
		resumed = context;
	}

	public static void onPause(Context context) {
		if (resumed == context) {
			resumed = null;
		}
	}
}
