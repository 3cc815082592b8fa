/*
 * Pages a list of channel fragments that it holds by reference, so a screen can edit
 * getFragments() in place and then call notifyDataSetChanged.
 */
package com.jl.songyuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/** One page per channel fragment; the list can be rebuilt in place. */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {
	private final List<Fragment> fragments;

	public NewsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public List<Fragment> getFragments() {
		return fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// reordered or edited fragment list shows up.
		return POSITION_NONE;
	}
}
