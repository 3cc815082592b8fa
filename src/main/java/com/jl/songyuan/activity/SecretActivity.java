/*
 * Shows the privacy policy page from its layout, with a back bar.
 */
package com.jl.songyuan.activity;

import android.os.Bundle;

import com.jl.songyuan.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 隐私政策
 */
@ContentView(R.layout.activity_secret)
public class SecretActivity extends ActionBarBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		showBackBar();
		actionBarTitle.setText(R.string.secret_str);
	}
}
