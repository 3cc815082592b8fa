/*
 * Lazily makes one HttpUtils returned to every caller, synchronized so concurrent first calls get
 * the same instance; context is unused.
 */
package com.jl.songyuan.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/** The app's shared HTTP client. */
public class HttpUtilsClient {
	private static HttpUtils httpUtils;

	public static synchronized HttpUtils getHttpClient(Context context) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
