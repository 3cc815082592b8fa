package com.belratix.adagent.handle;

import android.content.Context;

/** The ad SDK's settings of this app, read from its context. */
public class SDKConfig {
    private final String packageName;

    private SDKConfig(Context context) {
        packageName = context.getPackageName();
    }

    /** A new configuration read afresh from the context. */
    public static SDKConfig getInstanceForceReNew(Context context) {
        return new SDKConfig(context);
    }
}
