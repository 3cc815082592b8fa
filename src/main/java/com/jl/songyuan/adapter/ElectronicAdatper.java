package com.jl.songyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.Newses;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * The e-paper issues in a grid: each cell the cover of an issue (its first news), height = width *
 * ratio. A new list hands the first issue's cover and name to the UpdateSet listener.
 */
public class ElectronicAdatper extends ListBaseAdapter<Newses> {

	public interface UpdateSet {
		void onSetClick(String avatar, String name);
	}

	private final Context context;
	private final BitmapUtils bitmapUtils;
	private final int numColumns;
	private final float ratio;
	private UpdateSet updateSet;

	public ElectronicAdatper(Context context, BitmapUtils bitmapUtils, int numColumns, float ratio) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.ratio = ratio;
	}

	public void setOnSetClickListener(UpdateSet updateSet) {
		this.updateSet = updateSet;
	}

	@Override
	public void setList(List<Newses> list) {
		super.setList(list);
		if (updateSet != null && !getList().isEmpty()) {
			News cover = getList().get(0).getList().get(0);
			updateSet.onSetClick(cover.getPic(), cover.getTitle());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_title_item, parent, false);
		}
		News news = getItem(position).getList().get(0);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
		int width = context.getResources().getDisplayMetrics().widthPixels / numColumns;
		image.setLayoutParams(new android.widget.LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (width * ratio)));
		bitmapUtils.display(image, news.getPic());
		((TextView) convertView.findViewById(R.id.item_title)).setText(news.getTitle());
		return convertView;
	}
}
