/*
 * Converts dp to whole pixels, rounded to nearest: 3 dp at density 1.5 gives 5; dip2px delegates.
 */
package com.jl.songyuan.utils;

import android.content.Context;

public class DensityUtil {
	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, int dip) {
		return dp2px(context, dip);
	}
}
