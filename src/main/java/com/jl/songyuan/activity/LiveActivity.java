/*
 * Shows a live broadcast: a WebView at the top loads the page from the "ali_url" extra, and below
 * it a two-page ViewPager holds a content fragment (given the "category" extra) and a comment
 * fragment (given "articleId"). onCreate reads all intent extras before building the action bar,
 * share panel, pages and web view, because each of those is built from them. When the page asks to
 * show a custom view, the WebView is hidden, that view is hosted in flVideoContainer and the
 * requested orientation flips. onConfigurationChanged then sets the full-screen flags and title
 * bar for the new orientation.
 */
package com.jl.songyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.adapter.ApplyPagerAdapter;
import com.jl.songyuan.fragment.CommentFragment;
import com.jl.songyuan.fragment.LiveContentFragment;
import com.jl.songyuan.fragment.LiveFragment;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.view.GetDeviceInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @decribe 直播界面
 */
@ContentView(R.layout.activity_live_layout)
public class LiveActivity extends FragmentActivity {

    @ViewInject(R.id.tab_ll)
    private LinearLayout tab_ll;//Tab布局
    @ViewInject(R.id.live_tv)
    private TextView live_tv;//直播TextView
    @ViewInject(R.id.live_view)
    private View live_view;//底部直播显示视图
    @ViewInject(R.id.ping_lun_tv)
    private TextView ping_lun_tv;//直播点评TextView
    @ViewInject(R.id.pl_view)
    private View pl_view;//底部直播点评显示视图
    @ViewInject(R.id.viewpager)
    private ViewPager mPager;//ViewPager视图
    private ArrayList<Fragment> fragmentList;
    private String category;
    @ViewInject(R.id.left_image)
    private ImageView left_image;//左侧返回按钮
    private String title; //标题
    @ViewInject(R.id.actionbar_title)
    private TextView actionbar_title;//actionbar标题内容
    @ViewInject(R.id.right_image)
    private ImageView right_image;//右侧分享按钮
    private UMImage shareImage;//分享的图片
    private String des;//分享的描述
    private String sharelink;//分享的链接
    private UMShareListener mUMShareListener;//分享回调
    private String articleId;//文章ID
    @ViewInject(R.id.top_img)
    private ImageView top_img;//顶部ImageView
    private BitmapUtils mBitmapUtils;//获取BitmapUtils

    private FrameLayout flVideoContainer;//显示视频视图
    @ViewInject(R.id.videoContainer)
    private RelativeLayout videoContainer;//整个视频显示视图
    @ViewInject(R.id.webview)
    private WebView webview;//显示视频视图
    @ViewInject(R.id.titlebar_rl)
    private RelativeLayout titlebar_rl;//标题视图
    private ShareAction mShareAction; //分享用

    private String mAliUrl;
    private static final int LOGIN_REQUEST = 1003;//登录返回CODE
    private boolean videoType;


    //  分页加载的信息
    private int pageno = 1; // 页码，默认1
    private int pagecount = Integer.MAX_VALUE; // 总页数
    //分享面板显示的平台
    final SHARE_MEDIA displaylist[] = {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    private boolean mUseHls = false;


    /**
     * The handler keeps the activity only through a weak reference, so queued messages do not keep
     * a finished activity alive.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The window stays lit for as long as this screen is shown, so playback is not cut by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Injection also sets the @ContentView layout. Every @ViewInject field (top_img, mPager,
        // webview...) is null until this runs, so it must precede all view work below.
        ViewUtils.inject(this);
        // flVideoContainer carries no @ViewInject, so it is looked up by hand once the layout
        // exists.
        flVideoContainer = (FrameLayout) findViewById(R.id.flVideoContainer);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(LiveActivity.this);
        //退出全屏，显示状态栏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int mWidth = GetDeviceInfo.getScreenWidth(this);
        // The banner is 20:9. Multiplying before dividing keeps precision: for a 1079-pixel width,
        // 1079*9/20 = 485, while 1079/20*9 would give 477.
        int mHeight = mWidth * 9 / 20;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, mHeight);
        top_img.setLayoutParams(lp);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // A missing or empty title falls back to the app name, so the action bar and every share
        // always carry text.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }
        category = intent.getStringExtra("category");
        sharelink = intent.getStringExtra("sharelink");
        articleId = intent.getStringExtra("articleId");
        String sharePic = intent.getStringExtra("sharePic");
        // With no picture URL, the launcher icon is shared instead of a network image.
        if (TextUtils.isEmpty(sharePic)) {
            shareImage = new UMImage(this, R.drawable.ic_launcher);//资源文件
        } else {
            shareImage = new UMImage(LiveActivity.this, sharePic);  //网络文件
        }

        des = intent.getStringExtra("des");
        if (TextUtils.isEmpty(des)) {
            des = getResources().getString(R.string.share_content);
        }
        // The share button set here dereferences mShareAction. That is only safe because initShare
        // runs next, before any tap can arrive.
        settingActionBar();
        initShare();
        InitViewPager();

        //视频页面地址
        mAliUrl = intent.getStringExtra("ali_url");
        // initWebView loads mAliUrl at once, so the extra has to be read before this call.
        initWebView();
    }


    /***
     * 设置导航栏
     */
    private void settingActionBar() {
        left_image.setVisibility(View.VISIBLE);
        left_image.setImageResource(R.drawable.back_icon);
        left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_image.setVisibility(View.VISIBLE);
        right_image.setImageResource(R.drawable.news_share_icon_white);
        right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only opens the platform board. The actual share is built in the board's
                // click callback.
                mShareAction.open();
            }
        });
        actionbar_title.setText(title);
    }

    /**
     * 分享初始化信息
     */
    public void initShare() {
        // One listener serves every share: success and failure each show a toast, and cancel is
        // silent.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(LiveActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(LiveActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        // The board offers only displaylist. Each tap builds a fresh ShareAction for the chosen
        // platform from the current des, shareImage, title and sharelink fields.
        mShareAction = new ShareAction(LiveActivity.this).setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        new ShareAction(LiveActivity.this).withText(des).withMedia(shareImage).withTitle(title).withTargetUrl(sharelink)
                                .setPlatform(share_media).setCallback(mUMShareListener).share();
                    }
                });

    }

    /**
     * 初始化ViewPager
     */
    public void InitViewPager() {
        // Page order is fixed: index 0 is live content and index 1 is comments. onPageSelected,
        // OnClick and change all depend on these indices.
        fragmentList = new ArrayList<>();
        Fragment contentFragment = new LiveContentFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        contentFragment.setArguments(args);
        Fragment commentFragment = new CommentFragment();
        Bundle args2 = new Bundle();
        args2.putString("id", articleId);
        commentFragment.setArguments(args2);
        fragmentList.add(contentFragment);
        fragmentList.add(commentFragment);

        mPager.setAdapter(new ApplyPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        // The page listener is attached only after setCurrentItem(0), so page 0's tab highlight
        // has to be painted here by hand.
        live_tv.setTextColor(getResources().getColor(R.color.them_color));
        live_view.setBackgroundColor(getResources().getColor(R.color.them_color));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * ViewPager切换时改变点击切换栏目颜色以及底部视图颜色
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Only two pages exist. The selected tab gets theme-coloured text and underline, and
            // the other gets black text and a white underline.
            if (arg0 == 0) {
                live_tv.setTextColor(getResources().getColor(R.color.them_color));
                ping_lun_tv.setTextColor(getResources().getColor(R.color.black));
                live_view.setBackgroundColor(getResources().getColor(R.color.them_color));
                pl_view.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (arg0 == 1) {
                live_tv.setTextColor(getResources().getColor(R.color.black));
                ping_lun_tv.setTextColor(getResources().getColor(R.color.them_color));
                live_view.setBackgroundColor(getResources().getColor(R.color.white));
                pl_view.setBackgroundColor(getResources().getColor(R.color.them_color));
            }
        }
    }

    /**
     * 监听按钮点击
     *
     * @param view
     */
    @OnClick({R.id.live_tv, R.id.ping_lun_tv})
    public void OnClick(View view) {
        // A tap only moves the pager. The tab colours change through the page listener.
        switch (view.getId()) {
            case R.id.live_tv: //直播信息视图
                mPager.setCurrentItem(0);
                break;
            case R.id.ping_lun_tv://评论信息视图
                mPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * 初始化回调函数以及设置授权回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK first, whatever its request code, so share
        // and auth flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // LoginActivity finishes with RESULT_OK and a "user_id" extra. That id goes to change(),
        // which posts the comment through the comment page.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            String user_id = data.getStringExtra("user_id");
            change(user_id);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before the activity ends stops playback and releases its
        // resources.
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }


    /**
     * 屏幕方向改变时，横屏隐藏标题栏并全屏显示，竖屏则恢复
     *
     * @param newConfig
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the window flags and title bar
        // unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                //隐藏掉标题栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                titlebar_rl.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                titlebar_rl.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * 切换评论视图显示评论输入视图
     *
     * @param user_id
     */
    public void change(String user_id) {
        LiveContentFragment detailFragment = (LiveContentFragment) ((ApplyPagerAdapter) mPager.getAdapter()).instantiateItem(mPager, 0);
        // The comment page is obtained through the adapter at index 1. It receives the logged-in
        // id, and the pager then switches to it.
        CommentFragment dynamicFragment = (CommentFragment) ((ApplyPagerAdapter) mPager.getAdapter()).instantiateItem(mPager, 1);
        dynamicFragment.sendComment(user_id);
        mPager.setCurrentItem(1);
    }


    /**
     * 判断手机是否横屏
     */

    public boolean isScreenChange() {

        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息

        int ori = mConfiguration.orientation; //获取屏幕方向

        // Returns true only for landscape. Square or undefined orientations count as not
        // landscape.
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * A message with what == 0 hides the title bar, and any other value shows it. Nothing happens
     * once the activity has been collected.
     */
    static class MyHandler extends Handler {
        WeakReference<LiveActivity> mActivityReference;

        MyHandler(LiveActivity activity) {
            mActivityReference = new WeakReference<LiveActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mActivityReference.get();
            if (activity != null) {
                if (msg.what == 0) {
                    mActivityReference.get().titlebar_rl.setVisibility(View.GONE);
                } else {
                    mActivityReference.get().titlebar_rl.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private void initWebView(){

        // Declared final because onPageFinished below captures it to turn images back on.
        final WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Images stay off during loading. onPageFinished re-enables them, so text appears first.
        webSettings.setLoadsImagesAutomatically(false);        //页面加载完成后再自动加载图片
        webSettings.setDomStorageEnabled(true);            //开启DOM storage API
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);    // 关闭webview中缓存
        // The later call wins, so the effective cache mode is LOAD_DEFAULT.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);    // 使用默认缓存模式
        //  支持播放插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Android 5.0 and later, HTTP resources inside HTTPS pages are refused. Older
            // versions keep their default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webview.setWebViewClient(new WebViewClient() {   //设置WebView使用的客户端

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns image loading on once the page is done, reversing the setting made before
                // the load.
                webSettings.setLoadsImagesAutomatically(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView rather than handed to another app.
                // Returning true marks the URL as handled here.
                view.loadUrl(url);
                return true;
            }
        });

        webview.setWebChromeClient(new MyWebChromeClient());

        webview.loadUrl(mAliUrl);
    }

    private class MyWebChromeClient extends WebChromeClient {

        CustomViewCallback mCallback;

        /**
         * Entering the custom view flips the orientation, swaps the WebView for flVideoContainer,
         * adds the supplied view and keeps the callback.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            fullScreen();
            webview.setVisibility(View.GONE);
            flVideoContainer.setVisibility(View.VISIBLE);
            flVideoContainer.addView(view);
            mCallback = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Leaving calls fullScreen() again, which flips the orientation back. removeAllViews
            // empties the container, so the next custom view starts clean.
            fullScreen();
            webview.setVisibility(View.VISIBLE);
            flVideoContainer.setVisibility(View.GONE);
            flVideoContainer.removeAllViews();
            super.onHideCustomView();
        }
    }

    // 依Activity的旋轉方向切換
    private void fullScreen() {
        // Toggles the requested orientation: portrait requests landscape, and any other current
        // orientation requests portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
