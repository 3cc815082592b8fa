/*
 * Serves a fixed list of ready-made ImageViews as ViewPager pages, one page per view, and uses
 * each view itself as its page's key.
 */
package com.jl.songyuan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/** The banner pages: one given ImageView each. */
public class ImagePagerAdapter extends PagerAdapter {
	private final ArrayList<ImageView> images;

	public ImagePagerAdapter(ArrayList<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = images.get(position);
		// Adding a view that already has a parent throws, so the view is added only when it is
		// detached; either way it is returned as the page key.
		if (image.getParent() == null) {
			container.addView(image);
		}
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
