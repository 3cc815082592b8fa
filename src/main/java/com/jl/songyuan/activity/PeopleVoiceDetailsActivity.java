/*
 * Parses the report passed as a JSON extra and shows its title in the bar, then its user name,
 * date and content, with its picture loaded from the pic URL.
 */
package com.jl.songyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.PeopleVoice;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.utils.JsonParser;

/**
 * 报料详情: the report passed as "peopleVoice".
 */
public class PeopleVoiceDetailsActivity extends ActionBarBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_voice_details);
		showBackBar();
		// A missing or unparsable extra gives a voice that the next line dereferences.
		PeopleVoice voice = JsonParser.parseJsonStrToBean(getIntent().getStringExtra("peopleVoice"), PeopleVoice.class);
		actionBarTitle.setText(voice.getTitle());
		((TextView) findViewById(R.id.voice_info)).setText(voice.getUser_name() + "  " + voice.getDat());
		((TextView) findViewById(R.id.voice_content)).setText(voice.getContent());
		ImageView image = (ImageView) findViewById(R.id.voice_image);
		// The image view is hidden when the report has no picture URL.
		if (TextUtils.isEmpty(voice.getPic())) {
			image.setVisibility(View.GONE);
		} else {
			BitmapUtilsClient.getBitmapUtils(this).display(image, voice.getPic());
		}
	}
}
