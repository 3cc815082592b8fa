package com.jl.songyuan.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;

/**
 * A screen with the app's action bar: a left and a right button around a title, set up before the
 * subclass sets its content.
 */
public abstract class ActionBarBaseActivity extends FragmentActivity {
	protected ImageView left;
	protected ImageView right;
	protected TextView actionBarTitle;
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_news_webview_layout);
		left = (ImageView) actionBar.getCustomView().findViewById(R.id.left_image);
		right = (ImageView) actionBar.getCustomView().findViewById(R.id.right_image);
		actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
	}

	/** The bar of a screen that only goes back: the back button closes it, the title shows. */
	protected void showBackBar() {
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
	}
}
