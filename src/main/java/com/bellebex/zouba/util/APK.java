/*
 * Reads the versionCode and versionName of the app's own package from the PackageManager. If the
 * package is not found, it prints the stack trace and returns a fallback: -1 for the code and an
 * empty string for the name.
 */
package com.bellebex.zouba.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of the installed package, as its manifest gives it.
 */
public class APK {

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
