/*
 * Feeds a ViewPager from a list of fragments. Replacing the list removes the old fragments from
 * the FragmentManager, and every page is then rebuilt.
 */
package com.jl.songyuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager的适配器
 * 
 */
public class ApplyPagerAdapter extends FragmentStatePagerAdapter {
	private FragmentManager fm;
	private ArrayList<Fragment> fragments;

	public ApplyPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public ApplyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// this.fragments is still null here, so setFragments skips removal and never uses fm
		// before it is assigned.
		setFragments(fragments);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments == null ? null : fragments.get(position);
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		if (this.fragments != null) {
			// Removes the old fragments from the manager. executePendingTransactions applies this
			// at once, before notifyDataSetChanged.
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	/**
	 * 得到每个页面
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public ArrayList<Fragment> getFragments() {
		return fragments;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager drop and recreate every page on each
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

}
