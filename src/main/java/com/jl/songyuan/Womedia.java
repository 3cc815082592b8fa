/*
 * Lazily created singleton that holds the application context, replaced on every getInstance call,
 * and offers it as WomediaApplication and for short toasts.
 */
package com.jl.songyuan;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's entry point for its shared parts: the application object and toasts.
 */
public class Womedia {
	private static Womedia instance;
	private Context context;

	private Womedia() {
	}

	public static synchronized Womedia getInstance(Context context) {
		if (instance == null) {
			instance = new Womedia();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public WomediaApplication getApp() {
		// Throws ClassCastException unless the application object is a WomediaApplication.
		return (WomediaApplication) context;
	}

	public void toast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
