package com.jl.songyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.Newses;
import com.lidroid.xutils.BitmapUtils;

/** The events list: each row the picture and title of an event. */
public class HuodongAdapter extends ListBaseAdapter<Newses> {
	private final Context context;
	private final BitmapUtils bitmapUtils;

	public HuodongAdapter(Context context, BitmapUtils bitmapUtils) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_title_item, parent, false);
		}
		News news = getItem(position).getList().get(0);
		bitmapUtils.display((ImageView) convertView.findViewById(R.id.item_image), news.getPic());
		((TextView) convertView.findViewById(R.id.item_title)).setText(news.getTitle());
		return convertView;
	}
}
