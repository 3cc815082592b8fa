// Small working replacement for the news SDK's detail activity (outside code with no served package):
// getJson() returns the item JSON that the list passed, showView() loads the item's "uri" into a WebView of
// the subclass's page (one is added below the content when the page has none).
package com.belratix.newssdk.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.json.JSONObject;

public class ContentViewActivity extends Activity {
    public static final String EXTRA_JSON = "newssdk_item_json";
    public ContentViewActivity(String openid) {
    }

    public String getJson() {
        return getIntent().getStringExtra(EXTRA_JSON);
    }

    public void showView() {
        String json = getJson();
        String uri = null;
        try {
            uri = json == null ? null : new JSONObject(json).optString("uri", null);
        } catch (org.json.JSONException e) {
            uri = null;
        }
        ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = findWebView(root);
        if (webView == null) {
            webView = new WebView(this);
            root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        webView.setWebViewClient(new WebViewClient());
        if (uri != null) {
            webView.loadUrl(uri);
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
