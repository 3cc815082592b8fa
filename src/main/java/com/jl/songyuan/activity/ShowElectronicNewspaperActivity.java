/*
 * Opens the e-paper issue passed as the JSON extra "news": its title in the bar and its link in a
 * WebView with JavaScript on.
 */
package com.jl.songyuan.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jl.songyuan.R;
import com.jl.songyuan.model.News;
import com.jl.songyuan.utils.JsonParser;

/**
 * 电子报: the issue passed as "news", its title above its page.
 */
public class ShowElectronicNewspaperActivity extends ActionBarBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_electronic_newspaper);
		showBackBar();
		News news = JsonParser.parseJsonStrToBean(getIntent().getStringExtra("news"), News.class);
		actionBarTitle.setText(news.getTitle());
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links the page follows load in this WebView and do not open
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(news.getLink());
	}
}
