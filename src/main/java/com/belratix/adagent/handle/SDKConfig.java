package com.belratix.adagent.handle;

import android.content.Context;

/** The ad SDK's settings of this app: its package and the screen size. */
public class SDKConfig {
    private final String packageName;
    private final int screenWidth;
    private final int screenHeight;

    private SDKConfig(Context context) {
        packageName = context.getPackageName();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A new configuration read afresh from the context. */
    public static SDKConfig getInstanceForceReNew(Context context) {
        return new SDKConfig(context);
    }

    public String getPackageName() {
        return packageName;
    }
}
