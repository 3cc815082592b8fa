// Stand-in for the player SDK's logger (no served package): logs through android.util.Log.
package com.lecloud.common.base.util;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
