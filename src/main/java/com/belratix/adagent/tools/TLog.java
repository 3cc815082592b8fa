/*
 * Writes SDK messages to the Android log under the tag AdAgent.
 */
package com.belratix.adagent.tools;

import android.util.Log;

/** The ad SDK's log. */
public class TLog {
    private static final String TAG = "AdAgent";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
