package com.jl.songyuan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Util {
	/** A drawable with its bounds set, ready for TextView.setCompoundDrawables. */
	public static Drawable getResource(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
