package com.jl.songyuan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.News;
import com.jl.songyuan.utils.JsonParser;

/**
 * 电子报: the issue passed as "news", its title above its page.
 */
public class ShowElectronicNewspaperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_electronic_newspaper);
		findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		News news = JsonParser.parseJsonStrToBean(getIntent().getStringExtra("news"), News.class);
		((TextView) findViewById(R.id.actionbar_title)).setText(news.getTitle());
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(news.getLink());
	}
}
