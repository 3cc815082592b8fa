// Plain stand-in for the player SDK's start and stop (a player, not rebuilt).
package com.lecloud.common.cde;

import android.content.Context;
import android.util.Log;

public class LeCloud {
    public static void init(Context context) {
        Log.i("LeCloud", "init");
    }

    public static void destory() {
        Log.i("LeCloud", "destroyed");
    }
}
