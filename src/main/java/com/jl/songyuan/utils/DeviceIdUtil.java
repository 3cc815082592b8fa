/*
 * Builds, stores and reads a device id kept in a .device_id file under WomediaConstants.SAVE_DIR.
 * readDeviceId returns the file's first line trimmed, or null when the file is absent, empty or
 * unreadable. getDeviceId only makes a new id and stores nothing, so a caller must pass it to
 * saveDeviceId, which overwrites the file in UTF-8.
 */
package com.jl.songyuan.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.jl.songyuan.WomediaConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/** The device id kept in a file on external storage, so that it outlives the app's preferences. */
public class DeviceIdUtil {
	private static File file() {
		return new File(WomediaConstants.SAVE_DIR, ".device_id");
	}

	public static String readDeviceId(Context context) {
		try {
			File file = file();
			if (!file.exists()) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String deviceId = reader.readLine();
			reader.close();
			// readLine gives null for an empty file; trimming drops surrounding whitespace.
			return deviceId == null ? null : deviceId.trim();
		} catch (IOException e) {
			return null;
		}
	}

	/** A new id: the Android id with a random part. */
	public static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String random = UUID.randomUUID().toString().replace("-", "");
		// With an Android id the result is that id plus the first 16 hex digits of a random UUID;
		// without one, all 32 hex digits.
		return TextUtils.isEmpty(androidId) ? random : androidId + random.substring(0, 16);
	}

	public static void saveDeviceId(Context context, String deviceId) {
		try {
			File file = file();
			// The mkdirs result is ignored; if the directory is still missing, opening the stream
			// throws into the catch below.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(deviceId.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// The caller is not told the write failed.
			e.printStackTrace();
		}
	}
}
