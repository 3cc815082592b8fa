// Stand-in for the JsBridge handler (no served package).
package com.wpl.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
