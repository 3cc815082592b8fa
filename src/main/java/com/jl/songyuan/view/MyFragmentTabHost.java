/*
 * A FragmentTabHost that adds nothing beyond passing context and attributes on.
 */
package com.jl.songyuan.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/** The main screen's tab host. */
public class MyFragmentTabHost extends FragmentTabHost {
	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
