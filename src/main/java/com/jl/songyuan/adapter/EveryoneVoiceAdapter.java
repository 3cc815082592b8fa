/*
 * Turns the PeopleVoice items of the ListBaseAdapter list into list rows. getView reuses a
 * recycled row through the ViewHolder kept in its tag, or else inflates image_title_item and looks
 * up its three views once. It then loads the picture through the shared BitmapUtils and sets the
 * title and info texts from the item.
 */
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
	private final Context mContext;
	private final BitmapUtils mBitmapUtils;

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView item_image;
		TextView item_title;
		TextView item_info;
	}

	public EveryoneVoiceAdapter(Context context, BitmapUtils bitmapUtils) {
		this.mContext = context;
		this.mBitmapUtils = bitmapUtils;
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
			holder.item_info = (TextView) convertView.findViewById(R.id.item_info);
			convertView.setTag(holder);
		}
		PeopleVoice voice = getItem(position);
		mBitmapUtils.display(holder.item_image, voice.getPic());
		holder.item_title.setText(voice.getTitle());
		// The user name and date are joined with two spaces; by Java string concatenation, a null
		// field shows as the text null.
		holder.item_info.setText(voice.getUser_name() + "  " + voice.getDat());
		return convertView;
	}
}
