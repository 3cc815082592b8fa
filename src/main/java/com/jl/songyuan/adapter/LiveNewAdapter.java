package com.jl.songyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.LiveHead;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.lidroid.xutils.BitmapUtils;

/** The live broadcasts: each row a picture of the given height with the broadcast's title. */
public class LiveNewAdapter extends ListBaseAdapter<LiveHead> {
	private final Context context;
	private final int rowHeight;
	private final BitmapUtils bitmapUtils;

	public LiveNewAdapter(Context context, int rowHeight) {
		this.context = context;
		this.rowHeight = rowHeight;
		bitmapUtils = BitmapUtilsClient.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_title_item, parent, false);
		}
		LiveHead head = getItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
		image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
		bitmapUtils.display(image, head.getPic());
		((TextView) convertView.findViewById(R.id.item_title)).setText(head.getPost_title());
		return convertView;
	}
}
