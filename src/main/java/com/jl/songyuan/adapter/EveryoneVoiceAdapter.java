package com.jl.songyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.PeopleVoice;
import com.lidroid.xutils.BitmapUtils;

/** Readers' reports: each row a picture with the report's title, author and date. */
public class EveryoneVoiceAdapter extends ListBaseAdapter<PeopleVoice> {
	private final Context context;
	private final BitmapUtils bitmapUtils;

	public EveryoneVoiceAdapter(Context context, BitmapUtils bitmapUtils) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_title_item, parent, false);
		}
		PeopleVoice voice = getItem(position);
		bitmapUtils.display((ImageView) convertView.findViewById(R.id.item_image), voice.getPic());
		((TextView) convertView.findViewById(R.id.item_title)).setText(voice.getTitle());
		((TextView) convertView.findViewById(R.id.item_info)).setText(voice.getUser_name() + "  " + voice.getDat());
		return convertView;
	}
}
