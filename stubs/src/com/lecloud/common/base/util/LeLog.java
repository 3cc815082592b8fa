// Stand-in for the player SDK's log (no served package): logs through android.util.Log.
package com.lecloud.common.base.util;

import android.util.Log;

public class LeLog {
    public enum LeLogMode {
        KLogConsoleFile
    }

    public static void e(LeLogMode mode, String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
