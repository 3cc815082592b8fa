/*
 * Once startAutoScroll is called, the next page is selected every interval on the main thread,
 * wrapping from the last page to 0. The runnable reposts itself even with fewer than two pages and
 * stops only when the view leaves its window.
 */
package com.jl.songyuan.view.autoscrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A pager that turns to its next page by itself, back to the first after the last. */
public class AutoScrollViewPager extends ViewPager {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int interval;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// Example: 3 pages, at page 2, gives (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll(int intervalMs) {
		interval = intervalMs;
		// Removing first keeps repeated calls from running parallel loops.
		handler.removeCallbacks(next);
		handler.postDelayed(next, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
