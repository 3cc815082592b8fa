// Plain stand-in for the ad service's requests (an ad service, not rebuilt): it asks the service for nothing.
package com.belratix.adagent;

import android.content.Context;
import android.util.Log;

import com.belratix.adagent.handle.SDKConfig;

public class RAdAgentIDA {
    private static final RAdAgentIDA INSTANCE = new RAdAgentIDA();

    public static RAdAgentIDA getInstance() {
        return INSTANCE;
    }

    public static void init(String id, SDKConfig config, Context context) {
        Log.i("RAdAgentIDA", "ad requests for code " + id + " are not sent by this stand-in");
    }
}
