package com.jl.songyuan.activity;

import android.os.Bundle;
import android.view.View;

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
		actionBarTitle.setText(R.string.secret_str);
	}
}
