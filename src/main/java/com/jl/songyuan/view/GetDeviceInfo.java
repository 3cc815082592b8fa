/*
 * Returns the display's width in pixels.
 */
package com.jl.songyuan.view;

import android.content.Context;

public class GetDeviceInfo {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
