// Stand-in for the JsBridge default handler (no served package): answers a message that no named handler
// takes with the data it got.
package com.wpl.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(data);
        }
    }
}
