// Plain stand-in for the player SDK's download center (a player part, not rebuilt).
package com.lecloud.download.control;

import android.content.Context;

public class DownloadCenter {
    private static DownloadCenter instance;

    public static synchronized DownloadCenter getInstances(Context context) {
        if (instance == null) {
            instance = new DownloadCenter();
        }
        return instance;
    }

    public void allowShowMsg(boolean allow) {
    }
}
