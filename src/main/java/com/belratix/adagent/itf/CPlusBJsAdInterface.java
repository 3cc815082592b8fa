/*
 * Registers itself as the JavaScript object adagent in the given WebView, with JavaScript turned
 * on, and forwards the JSON of each click the page reports to AdAgent.onAdClickEvent with the
 * stored context.
 */
package com.belratix.adagent.itf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belratix.adagent.AdAgent;
import com.belratix.adagent.activitys.ContentAdActivity;

/** The H5 ad's bridge: the page calls adagent.click(json) when its ad is clicked. */
public class CPlusBJsAdInterface {
    public static final String NAME = "adagent";
    private final Context context;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CPlusBJsAdInterface(Context context, WebView webView, ContentAdActivity contentAdActivity) {
        this.context = context;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, NAME);
    }

    /**
     * From API 17 on, page script can call only annotated methods; the call arrives on a WebView
     * background thread, not the UI thread.
     */
    @JavascriptInterface
    public void click(String json) {
        AdAgent.onAdClickEvent(context, json);
    }
}
