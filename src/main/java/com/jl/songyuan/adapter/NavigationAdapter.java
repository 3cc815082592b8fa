/*
 * Supplies the labels of a horizontal channel bar. Each item is a new centred black TextView on
 * every getView call. Its width is the bar width given to setParentWidth divided by the number
 * shown at once, read when the view is built, so setParentWidth must be called before the bar lays
 * out its items.
 */
package com.jl.songyuan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.NewsClassify;

import java.util.List;

/** The channel bar's items: at most five show at once, sharing the bar's width. */
public class NavigationAdapter extends BaseAdapter {
	private static final int MAX_SHOWN = 5;
	private final Context context;
	private final List<NewsClassify> list;
	/**
	 * The bar width in pixels; it stays 0 until setParentWidth is called, which makes every item 0
	 * wide.
	 */
	private int parentWidth;

	public NavigationAdapter(Context context, List<NewsClassify> list) {
		this.context = context;
		this.list = list;
	}

	public void setParentWidth(int parentWidth) {
		this.parentWidth = parentWidth;
	}

	public int getShowViewNum() {
		// Clamped to the range 1 to 5: 3 channels give 3, 8 give 5, and an empty or null list
		// gives 1, so getConvertViewWidth never divides by zero.
		return Math.max(1, Math.min(MAX_SHOWN, getCount()));
	}

	public int getConvertViewWidth() {
		// For example, a 1080-pixel bar with 8 channels gives 1080 / 5 = 216 pixels per item;
		// integer division drops any remainder.
		return parentWidth / getShowViewNum();
	}

	public List<NewsClassify> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public NewsClassify getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = new TextView(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(getConvertViewWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		text.setGravity(Gravity.CENTER);
		text.setTextColor(context.getResources().getColor(R.color.black));
		text.setText(getItem(position).getCart());
		return text;
	}
}
