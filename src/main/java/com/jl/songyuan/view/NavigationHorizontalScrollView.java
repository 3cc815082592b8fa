/*
 * A horizontally scrolling row of views built from a NavigationAdapter and rebuilt whenever the
 * adapter reports a change. Each child's click passes its index to the OnItemClickListener.
 * setCurrentItem recolours the previously highlighted index black and the new one in them_color,
 * keeping the previous index in oldPosition; only TextView children change colour.
 */
package com.jl.songyuan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.adapter.NavigationAdapter;

/** The channel bar: one item per channel, the current one in the theme colour. */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void click(int position);
	}

	private final LinearLayout items;
	private NavigationAdapter adapter;
	private OnItemClickListener listener;
	/**
	 * Index last highlighted, 0 at first; setOldPosition moves it without recolouring anything.
	 */
	private int oldPosition;

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		items = new LinearLayout(context);
		addView(items);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call adds an observer without removing earlier ones; the row is built at once and again
	 * on every onChanged.
	 */
	public void setAdapter(NavigationAdapter navigationAdapter) {
		adapter = navigationAdapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fill();
			}
		});
		fill();
	}

	private void fill() {
		// A rebuild discards every child and its colour, so the highlight must be set again with
		// setCurrentItem after data changes.
		items.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// No view is recycled: convertView is always null.
			View item = adapter.getView(i, null, items);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.click(position);
					}
				}
			});
			items.addView(item);
		}
	}

	private void color(int position, int colorRes) {
		View item = items.getChildAt(position);
		// getChildAt returns null outside the range, so missing indexes are skipped like
		// non-TextView children.
		if (item instanceof TextView) {
			((TextView) item).setTextColor(getResources().getColor(colorRes));
		}
	}

	/** Every item back to the plain colour. */
	public void resetFirstTextColor() {
		for (int i = 0; i < items.getChildCount(); i++) {
			color(i, R.color.black);
		}
	}

	public void setOldPosition(int position) {
		oldPosition = position;
	}

	public void setCurrentItem(int position) {
		// Example: with oldPosition 2, setCurrentItem(5) turns item 2 black and item 5 them_color,
		// then stores 5.
		color(oldPosition, R.color.black);
		color(position, R.color.them_color);
		oldPosition = position;
	}
}
