/*
 * Shows the city services as a grid of names from the fuwu_names array. A tap opens
 * FuwuWebviewActivity with the name at that position and the URL at the same position of
 * fuwu_urls. The two arrays must therefore stay in the same order, and fuwu_urls must be at least
 * as long as fuwu_names.
 */
package com.jl.songyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.jl.songyuan.R;
import com.jl.songyuan.activity.FuwuWebviewActivity;

/**
 * 服务: the city services of the fuwu_names / fuwu_urls arrays; a tap opens the service's page.
 */
public class FuwuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fuwu, container, false);
		final String[] names = getResources().getStringArray(R.array.fuwu_names);
		final String[] urls = getResources().getStringArray(R.array.fuwu_urls);
		GridView grid = (GridView) view.findViewById(R.id.fuwu_grid);
		// An ArrayAdapter given only a layout id needs fuwu_item to be a TextView.
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.fuwu_item, names));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), FuwuWebviewActivity.class);
				intent.putExtra("name", names[position]);
				intent.putExtra("reurl", urls[position]);
				startActivity(intent);
				// Replaces the default transition with the in_from_right and no_change animations.
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		return view;
	}
}
