package com.jl.songyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.Newses;
import com.lidroid.xutils.BitmapUtils;

/** The government grid: each cell a picture (height = width * ratio) over its title. */
public class ZhengwuAdapter extends ListBaseAdapter<Newses> {
	private final Context context;
	private final BitmapUtils bitmapUtils;
	private final int numColumns;
	private final float ratio;

	public ZhengwuAdapter(Context context, BitmapUtils bitmapUtils, int numColumns, float ratio) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.ratio = ratio;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_title_item, parent, false);
		}
		News news = getItem(position).getList().get(0);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
		int width = context.getResources().getDisplayMetrics().widthPixels / numColumns;
		image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (width * ratio)));
		bitmapUtils.display(image, news.getPic());
		((TextView) convertView.findViewById(R.id.item_title)).setText(news.getTitle());
		return convertView;
	}
}
