/*
 * Draws one dot per page of its ViewPager, white for the current page and gray for the rest,
 * aligned to the right edge. setViewPager makes this view the pager's page-change listener and
 * reads the current page; page events update current and are then forwarded to the listener from
 * setOnPageChangeListener. Another listener set directly on the pager replaces this one and stops
 * the dots following.
 */
package com.jl.songyuan.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a pager, the current page's filled; page changes are passed on to a listener. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		viewPager.setOnPageChangeListener(this);
		current = pager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No pager or no adapter means nothing is drawn.
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		// A quarter of the height, so each dot spans half of it.
		float radius = getHeight() / 4f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			// Centres are 3 radii apart, the last 3 radii from the right: height 40, width 300 and
			// 3 pages give centres 210, 240 and 270.
			canvas.drawCircle(getWidth() - (count - i) * radius * 3, getHeight() / 2f, radius, paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selected page changes which dot is filled.
		current = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
