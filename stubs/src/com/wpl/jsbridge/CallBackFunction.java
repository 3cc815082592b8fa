// Stand-in for the JsBridge answer callback (no served package).
package com.wpl.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
