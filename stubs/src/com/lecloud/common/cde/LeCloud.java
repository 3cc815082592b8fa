// Plain stand-in for the player SDK's start and stop (a player, not rebuilt).
package com.lecloud.common.cde;

import android.content.Context;
import android.util.Log;

public class LeCloud {
    private static boolean started;

    public static void init(Context context) {
        started = true;
        Log.i("LeCloud", "init");
    }

    public static void destory() {
        started = false;
        Log.i("LeCloud", "destroyed");
    }
}
