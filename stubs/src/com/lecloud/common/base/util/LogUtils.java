// Stand-in for the player SDK's log builder (no served package): logs through android.util.Log.
package com.lecloud.common.base.util;

import android.content.Context;
import android.util.Log;

public class LogUtils {
    public static void buildLog(String message, Context context) {
        Log.i("LogUtils", message);
    }

    public static void clearLog() {
        Log.i("LogUtils", "log cleared");
    }
}
