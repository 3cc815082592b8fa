/*
 * Shows a service page in a JavaScript-bridged WebView titled with the "name" extra and loaded
 * from the "reurl" extra. The page can ask for the logged-in user id through the bridge. If nobody
 * is logged in, the login screen opens, and once login succeeds the returned id is pushed back to
 * the page through another bridge handler.
 */
package com.jl.songyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.model.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wpl.jsbridge.BridgeHandler;
import com.wpl.jsbridge.BridgeWebView;
import com.wpl.jsbridge.BridgeWebViewClient;
import com.wpl.jsbridge.CallBackFunction;
import com.wpl.jsbridge.DefaultHandler;

@ContentView(R.layout.activity_fuwu_layout)
public class FuwuWebviewActivity extends ActionBarBaseActivity {
    private String name;
    private String reurl;
    @ViewInject(R.id.fuwu_webview)
    private BridgeWebView fuwu_webview;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    private WebSettings webSettings;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    private final static int LOGIN_REQUEST = 1016;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        reurl = intent.getStringExtra("reurl");
        if (reurl.indexOf("http:")<0 && reurl.indexOf("https:")<0) {
            reurl="http://"+reurl;
        }
        settingActionBar();
        // Settings and clients must be set before loadUrl so they apply to the first page load.
        setWebView();
        fuwu_webview.loadUrl(reurl);

        // When logged in, the id goes straight back through the page's callback. Otherwise that
        // callback is never called, and the id arrives later through sendInfoToJs from
        // onActivityResult.
        fuwu_webview.registerHandler("appMemberLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                User user = Womedia.getInstance(FuwuWebviewActivity.this).getApp().getLoginUser();
                if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
                    function.onCallBack(user.getUser_id());
                } else {
                    startActivityForResult(new Intent(FuwuWebviewActivity.this, LoginActivity.class), LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
            }
        });
    }

    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });

        right.setVisibility(View.GONE);

        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(name);
    }

    private void setWebView() {
        webSettings = fuwu_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        // Images are held back until onPageFinished turns loading back on, so text shows before
        // pictures.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);//显示放大缩小按钮
        webSettings.setSupportZoom(true); //支持放大缩小
        webSettings.setUseWideViewPort(true); //扩大比例的缩放

        fuwu_webview.setDefaultHandler(new DefaultHandler());
        fuwu_webview.setWebViewClient(new BridgeWebViewClient(fuwu_webview){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webSettings.setLoadsImagesAutomatically(true);
            }
        });
        // Cache, history and form data are cleared before the first load, so each visit starts
        // from a fresh page.
        fuwu_webview.clearCache(true); //清除缓存
        fuwu_webview.clearHistory();
        fuwu_webview.clearFormData();

        fuwu_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView is shown, and the progress bar and placeholder image hidden, only at
                // 100 percent; earlier progress values change nothing.
                if (100 == newProgress) {
                    fuwu_webview.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    webview_null_iv.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Calls the page handler "testJavascriptHandler" with the given text; the page's reply is only
     * printed.
     */
    public void sendInfoToJs(String str) {
        fuwu_webview.callHandler("testJavascriptHandler", str, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                System.out.println(data);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOGIN_REQUEST:
                if (Activity.RESULT_OK == resultCode) {
                    // Reads the user id the login screen returns under "user_id" and passes it to
                    // the page.
                    String user_id = data.getStringExtra("user_id");
                    sendInfoToJs(user_id);
                }
                break;
        }
    }

}
