/*
 * Shows the comments of the news passed as "id" in a CommentFragment under a back bar. When the
 * login screen started under request code 1003 returns RESULT_OK, the fragment sends the comment
 * for the returned user_id.
 */
package com.jl.songyuan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jl.songyuan.R;
import com.jl.songyuan.fragment.CommentFragment;

/**
 * The comments of the news "id": a CommentFragment under a back bar. After a login asked for by the
 * fragment (1003), the comment is sent.
 */
public class CommentListActivity extends ActionBarBaseActivity {
	private static final int LOGIN_REQUEST = 1003;
	private CommentFragment commentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		showBackBar();
		actionBarTitle.setText(R.string.comment_list);
		// Looks up the fragment first, so that after the activity is recreated the fragment the
		// manager restores is reused and not added a second time.
		commentFragment = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.comment_container);
		if (commentFragment == null) {
			commentFragment = new CommentFragment();
			Bundle args = new Bundle();
			args.putString("id", getIntent().getStringExtra("id"));
			commentFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.comment_container, commentFragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
			// With RESULT_OK, the code reads the result Intent's "user_id" extra without a null
			// check.
			commentFragment.sendComment(data.getStringExtra("user_id"));
		}
	}
}
