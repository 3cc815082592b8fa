/*
 * Turns Newses groups into grid cells, each showing its group's first News as a picture over a
 * title. The picture height is computed once, when a cell is inflated, from the screen width
 * divided by numColumns and multiplied by ratio. Recycled cells keep that height and reuse the
 * ViewHolder stored in their tag.
 */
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
	private final Context mContext;
	private final BitmapUtils mBitmapUtils;
	private final int numColumns;
	private final float ratio;

	static class ViewHolder {
		ImageView item_image;
		TextView item_title;
	}

	public ZhengwuAdapter(Context context, BitmapUtils bitmapUtils, int numColumns, float ratio) {
		this.mContext = context;
		this.mBitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.ratio = ratio;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_title_item, parent, false);
			holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
			// The width comes from the whole screen, not the grid: 1080 pixels over 3 columns
			// gives 360, and a ratio of 0.75 gives a 270-pixel picture once the cast drops the
			// fraction.
			int width = mContext.getResources().getDisplayMetrics().widthPixels / numColumns;
			holder.item_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (width * ratio)));
			convertView.setTag(holder);
		}
		// get(0) needs every group to hold at least one News.
		News news = getItem(position).getList().get(0);
		mBitmapUtils.display(holder.item_image, news.getPic());
		holder.item_title.setText(news.getTitle());
		return convertView;
	}
}
