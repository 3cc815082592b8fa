package com.belratix.adagent.handle;

import android.content.Context;

/** The ad SDK's settings of this app. */
public class SDKConfig {
    private SDKConfig(Context context) {
    }

    /** A new configuration. */
    public static SDKConfig getInstanceForceReNew(Context context) {
        return new SDKConfig(context);
    }
}
