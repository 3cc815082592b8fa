// Stand-in for the JsBridge WebViewClient (no served package): a page's message sent as
// "bridge://<handler>?callbackId=<id>&data=<text>" is handed to the BridgeWebView instead of being loaded.
package com.wpl.jsbridge;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.SCHEME)) {
            Uri uri = Uri.parse(url);
            webView.dispatch(uri.getHost(), uri.getQueryParameter("data"), uri.getQueryParameter("callbackId"));
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
