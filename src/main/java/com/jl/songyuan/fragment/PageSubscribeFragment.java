/*
 * Lists the source names of every subscribed account stored in the local Gzh table in a plain
 * ListView. dataChange clears the adapter and refills it from the database, so another screen can
 * call it after subscriptions change. It relies on onCreateView having created the adapter first.
 */
package com.jl.songyuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.model.Gzh;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 订阅: the subscribed public accounts of the Gzh table; dataChange() reloads them.
 */
public class PageSubscribeFragment extends Fragment {
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.fuwu_item);
		list.setAdapter(adapter);
		dataChange();
		return list;
	}

	public void dataChange() {
		// Cleared first, so a database error leaves an empty list rather than stale names.
		adapter.clear();
		try {
			List<Gzh> gzhs = Womedia.getInstance(getActivity()).getApp().getDb().findAll(Gzh.class);
			for (Gzh gzh : gzhs) {
				adapter.add(gzh.getSourcename());
			}
		} catch (DbException e) {
			Womedia.getInstance(getActivity()).toast(R.string.db_error);
		}
	}
}
