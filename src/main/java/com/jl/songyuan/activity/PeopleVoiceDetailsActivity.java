package com.jl.songyuan.activity;

import android.app.Activity;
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
public class PeopleVoiceDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_voice_details);
		findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		PeopleVoice voice = JsonParser.parseJsonStrToBean(getIntent().getStringExtra("peopleVoice"), PeopleVoice.class);
		((TextView) findViewById(R.id.actionbar_title)).setText(voice.getTitle());
		((TextView) findViewById(R.id.voice_info)).setText(voice.getUser_name() + "  " + voice.getDat());
		((TextView) findViewById(R.id.voice_content)).setText(voice.getContent());
		ImageView image = (ImageView) findViewById(R.id.voice_image);
		if (TextUtils.isEmpty(voice.getPic())) {
			image.setVisibility(View.GONE);
		} else {
			BitmapUtilsClient.getBitmapUtils(this).display(image, voice.getPic());
		}
	}
}
