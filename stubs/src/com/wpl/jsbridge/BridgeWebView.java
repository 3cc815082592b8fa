// Stand-in for the JsBridge WebView (no served package). It keeps named handlers; a message from the page,
// through BridgeWebViewClient's URL interception or the "AndroidBridge" JavaScript interface, reaches its
// handler, whose answer goes back to the page with loadUrl("javascript:..."); callHandler sends a message
// to the page the same way, and the page's reply reaches the given callback.
package com.wpl.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "bridge://";
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private int nextCallbackId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(String handlerName, String data, String callbackId) {
                dispatch(handlerName, data, callbackId);
            }

            @JavascriptInterface
            public void response(String callbackId, String data) {
                answer(callbackId, data);
            }
        }, "AndroidBridge");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "native_" + (++nextCallbackId);
        callbacks.put(callbackId, callBack);
        send("_handleMessageFromNative", message("handlerName", handlerName, "data", data, "callbackId", callbackId));
    }

    /** A message from the page: handed to its named handler, or the default one, on the main thread. */
    void dispatch(final String handlerName, final String data, final String callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                BridgeHandler handler = handlers.containsKey(handlerName) ? handlers.get(handlerName) : defaultHandler;
                handler.handler(data, new CallBackFunction() {
                    public void onCallBack(String answer) {
                        send("_handleResponseFromNative", message("responseId", callbackId, "responseData", answer));
                    }
                });
            }
        });
    }

    private void answer(final String callbackId, final String data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                CallBackFunction callBack = callbacks.remove(callbackId);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            }
        });
    }

    private static String message(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private void send(String function, String json) {
        loadUrl("javascript:WebViewJavascriptBridge." + function + "(" + json + ");");
    }
}
