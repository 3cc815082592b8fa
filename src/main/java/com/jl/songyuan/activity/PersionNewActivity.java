/*
 * Shows the logged-in user's name and head image, then the user's own reports in a
 * MyVoiceFragment. The user comes from memory or, after a restart, from preferences; with no user,
 * the views keep their layout defaults.
 */
package com.jl.songyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.fragment.MyVoiceFragment;
import com.jl.songyuan.model.User;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.lidroid.xutils.BitmapUtils;

/**
 * 个人中心: the logged-in user's name and head image above the user's own reports.
 */
public class PersionNewActivity extends ActionBarBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persion_new);
		showBackBar();
		actionBarTitle.setText(R.string.persion_center);
		User user = Womedia.getInstance(this).getApp().getLoginUser();
		if (user != null) {
			((TextView) findViewById(R.id.persion_name)).setText(
					TextUtils.isEmpty(user.getNickname()) ? user.getUser_email() : user.getNickname());
			BitmapUtils bitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
			// A head image that fails to load, or is not given, shows the default login picture.
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.persion_login_image);
			bitmapUtils.display((ImageView) findViewById(R.id.persion_head), user.getUser_head());
		}
		// Adds the fragment only when the manager has not already restored one into the container.
		if (getSupportFragmentManager().findFragmentById(R.id.persion_voice_container) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.persion_voice_container, new MyVoiceFragment()).commit();
		}
	}
}
