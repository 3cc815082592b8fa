/*
 * Shows one subscription entry's web page in a WebView. It has a back button and, unless opened
 * from the list screen, a button that opens SubscribeListActivity for that entry's source. The
 * entry arrives as JSON in the "subscribe" extra and is parsed once in onCreate, while the raw
 * string itself is passed on to the list screen. `change` records whether the list screen reported
 * a change, and myfinish returns it as "dataChange" whether the user leaves by the back icon or
 * the back key. Page images are held back until the page finishes, and the spinner and placeholder
 * hide at full progress.
 */
package com.jl.songyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.Subscribe;
import com.jl.songyuan.utils.JsonParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 微信推荐条目URL详情
 * 
 */
@ContentView(R.layout.activity_subscribe_details_layout)
public class SubscribeDetailsActivity extends ActionBarBaseActivity {

	@ViewInject(R.id.activity_subscribe_details_layout_WebView)
	private WebView activity_subscribe_details_layout_WebView;// webView组件

	@ViewInject(R.id.framelayout)
	private FrameLayout framelayout;// FrameLayout

	@ViewInject(R.id.webview_null_iv)
	private ImageView webview_null_iv;// ImageView

	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;

	/**
	 * True when SubscribeListActivity opened this screen, since it passes last=true; the
	 * right-hand button is then hidden so the list cannot be opened again from its own detail
	 * page.
	 */
	private boolean last;// 是否是最新界面
	
	/**
	 * Null if the extra is missing or fails to parse; each read in this class checks for that.
	 */
	private Subscribe mSubscribe;

	/**
	 * Set only in onActivityResult and never reset, so one reported change stays true until this
	 * screen closes.
	 */
	private boolean change;// 图标是否改变

	private WebSettings webSettings;// WebSetting

	/**
	 * Matched in onActivityResult to pick up the list screen's "dataChange" result.
	 */
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;// 微信推荐列表请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		mSubscribe = JsonParser.parseJsonStrToBean(intent.getStringExtra("subscribe"), Subscribe.class);
		last = intent.getBooleanExtra("last", false);

		// Both setup calls come after injection and after mSubscribe and last are read, because
		// they use the injected views and those values.
		settingActionBar();
		setWebView();
		// With no entry an empty URL is loaded, leaving the placeholder image on screen.
		activity_subscribe_details_layout_WebView.loadUrl(mSubscribe == null ? "" : mSubscribe.getUrl());
	}

	/**
	 * 设置actionBar
	 */
	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myfinish();
			}

		});

		if (last) {
			right.setVisibility(View.GONE);
		} else {
			right.setVisibility(View.VISIBLE);
			right.setImageResource(R.drawable.comment_icon);
			right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SubscribeDetailsActivity.this, SubscribeListActivity.class);
					// The original JSON string is passed on as received, not rebuilt from
					// mSubscribe.
					intent.putExtra("subscribe", getIntent().getStringExtra("subscribe"));
					startActivityForResult(intent, SUBSCRIBE_LIST_REQUEST);
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			});
		}

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(mSubscribe == null ? "" : mSubscribe.getSourcename());
	}

	/**
	 * 设置WebView
	 */
	private void setWebView() {
		webSettings = activity_subscribe_details_layout_WebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript脚本
		webSettings.setPluginState(WebSettings.PluginState.ON);// 设置可以支持插件
		webSettings.setDomStorageEnabled(true);// 设置适应Html5
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置JavaScript可以打开新窗口
		webSettings.setLoadsImagesAutomatically(false);// 先不加载图片
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);// 大视图模式
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
		webSettings.setSupportZoom(true); // 设置是否支持缩放
		webSettings.setUseWideViewPort(true);
		// onPageFinished turns images on through the shared webSettings field, and nothing turns
		// them off again, so later pages in this WebView load images at once.
		activity_subscribe_details_layout_WebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				/** 加载完毕后再加载图片 */
				webSettings.setLoadsImagesAutomatically(true);
			}
		});
		// Cache, history and form data are cleared before the first load, so each opening starts
		// empty; clearCache(true) also removes disk-cached files.
		activity_subscribe_details_layout_WebView.clearCache(true);
		activity_subscribe_details_layout_WebView.clearHistory();
		activity_subscribe_details_layout_WebView.clearFormData();
		activity_subscribe_details_layout_WebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The views switch only at exactly 100, so the placeholder and spinner stay
				// visible during partial progress.
				if (100 == newProgress) {
					activity_subscribe_details_layout_WebView.setVisibility(View.VISIBLE);
					webview_null_iv.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SUBSCRIBE_LIST_REQUEST) {
			// Only a true result sets the flag; a false result leaves an earlier true in place.
			if (data.getBooleanExtra("dataChange", false)) {
				change = true;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through myfinish so the caller gets the same result as from the back
		// icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键的时候让布局退回 实现返回
			myfinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void myfinish() {
		// Always RESULT_OK; the caller reads dataChange to decide whether anything changed.
		setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		activity_subscribe_details_layout_WebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activity_subscribe_details_layout_WebView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its FrameLayout parent and emptied before destroy() is
		// called on it.
		framelayout.removeView(activity_subscribe_details_layout_WebView);
		activity_subscribe_details_layout_WebView.removeAllViews();
		activity_subscribe_details_layout_WebView.destroy();
	}
}
