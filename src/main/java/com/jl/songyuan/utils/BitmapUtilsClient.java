package com.jl.songyuan.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/** The image loader of a screen. */
public class BitmapUtilsClient {
	public static BitmapUtils getBitmapUtils(Context context) {
		return new BitmapUtils(context);
	}
}
