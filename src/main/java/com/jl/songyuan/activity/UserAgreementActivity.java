/*
 * Shows the static user agreement layout under an action bar whose only active control is a back
 * button that closes the screen with a slide-out animation.
 */
package com.jl.songyuan.activity;

import android.os.Bundle;
import android.view.View;

import com.jl.songyuan.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 用户协议
 * 
 */

@ContentView(R.layout.activity_user_agreement)
public class UserAgreementActivity extends ActionBarBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		settingActionBar();
	}

	/**
	 * 设置ActionBar
	 */
	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		// The right button is hidden here and this class never shows it again, so the submit icon
		// set on it is not displayed.
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.user_agreement_str);
	}
}
