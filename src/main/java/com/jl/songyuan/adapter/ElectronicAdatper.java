package com.jl.songyuan.adapter;

import android.content.Context;

import com.jl.songyuan.model.News;
import com.jl.songyuan.model.Newses;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * The e-paper issues in a grid, each cell the cover of an issue (its first news), as in the government
 * grid. A new list hands the first issue's cover and name to the UpdateSet listener.
 */
public class ElectronicAdatper extends ZhengwuAdapter {

	public interface UpdateSet {
		void onSetClick(String avatar, String name);
	}

	private UpdateSet updateSet;

	public ElectronicAdatper(Context context, BitmapUtils bitmapUtils, int numColumns, float ratio) {
		super(context, bitmapUtils, numColumns, ratio);
	}

	public void setOnSetClickListener(UpdateSet updateSet) {
		this.updateSet = updateSet;
	}

	@Override
	public void setList(List<Newses> list) {
		super.setList(list);
		if (updateSet != null && !getList().isEmpty()) {
			News cover = getList().get(0).getList().get(0);
			updateSet.onSetClick(cover.getPic(), cover.getTitle());
		}
	}
}
