/*
 * Reads and writes the device id under key device_id in the private songyuan_device preferences;
 * reading gives null until one is saved, and saving commits synchronously.
 */
package com.jl.songyuan.utils;

import android.content.Context;

/** The device id kept in the app's preferences. */
public class SPCommonUtil {
	private static final String NAME = "songyuan_device";

	public static String getDeviceId(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString("device_id", null);
	}

	public static void saveDeviceId(Context context, String deviceId) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("device_id", deviceId).commit();
	}
}
