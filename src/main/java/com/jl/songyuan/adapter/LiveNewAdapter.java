/*
 * Turns LiveHead items into rows of the broadcast list, each with its picture and post title. It
 * builds its own BitmapUtils through BitmapUtilsClient and gives it a default image for loading
 * and for failed loads. Every picture fills the row's width and is fixed at rowHeight pixels high.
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
import com.jl.songyuan.model.LiveHead;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.lidroid.xutils.BitmapUtils;

/** The live broadcasts: each row a picture of the given height with the broadcast's title. */
public class LiveNewAdapter extends ListBaseAdapter<LiveHead> {
	private final Context mContext;
	private final int rowHeight;
	private final BitmapUtils mBitmapUtils;

	static class ViewHolder {
		ImageView item_image;
		TextView item_title;
	}

	public LiveNewAdapter(Context context, int rowHeight) {
		this.mContext = context;
		this.rowHeight = rowHeight;
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(context);
		// The same drawable is used while loading and after a failure, so a row shows the default
		// picture until its own image arrives.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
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
			// The height is set only when the row is first inflated and recycled rows keep it;
			// because rowHeight is final, a new height needs a new adapter.
			holder.item_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
			convertView.setTag(holder);
		}
		LiveHead head = getItem(position);
		mBitmapUtils.display(holder.item_image, head.getPic());
		holder.item_title.setText(head.getPost_title());
		return convertView;
	}
}
