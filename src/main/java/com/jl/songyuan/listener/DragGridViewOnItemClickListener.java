/*
 * Moves channels between two drag grids on tap. The user's grid and the other grid share this one
 * listener, which tells them apart by the tapped grid's view id. A tap removes the item from its
 * own adapter, adds it to the other adapter, and refreshes both.
 */
package com.jl.songyuan.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.jl.songyuan.R;
import com.jl.songyuan.adapter.DragViewAdapter;
import com.jl.songyuan.model.NewsClassify;
import com.jl.songyuan.view.DragGridView;

public class DragGridViewOnItemClickListener implements AdapterView.OnItemClickListener{

		private DragGridView userDragGridView,otherDragGridView;
		private DragViewAdapter userAdapter,otherAdapter;
	
		/**
		 * The constructor attaches each adapter to its grid and registers itself on both, so
		 * creating it is enough to wire the pair; the context is not kept.
		 */
		public DragGridViewOnItemClickListener(Context context, DragGridView userDragGridView, DragGridView otherDragGridView,
				DragViewAdapter userAdapter, DragViewAdapter otherAdapter) {
			this.userDragGridView=userDragGridView;
			this.otherDragGridView=otherDragGridView;
			this.userAdapter=userAdapter;
			this.otherAdapter=otherAdapter;
			this.userDragGridView.setAdapter(this.userAdapter);
			this.otherDragGridView.setAdapter(this.otherAdapter);
			userDragGridView.setOnItemClickListener(this);
			otherDragGridView.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.have_channel_gridview:
				// 前两个频道固定，不可移除
				if (position == 0 || position == 1) {
					return;
				} else {
					// The item is read before removal because position refers to the source
					// adapter's current list.
					NewsClassify newsClassify = ((DragViewAdapter) parent
							.getAdapter()).getItem(position);
					this.otherAdapter.addItem(newsClassify);
					this.otherAdapter.notifyDataSetChanged();
					this.userAdapter.removeItem(position);
					this.userAdapter.notifyDataSetChanged();
				}
				break;

			// The other grid has no fixed positions, so any tap there moves the item into the
			// user's grid.
			case R.id.no_have_channel_gridview: {
				NewsClassify newsClassify = ((DragViewAdapter) parent.getAdapter())
						.getItem(position);
				this.userAdapter.addItem(newsClassify);
				this.userAdapter.notifyDataSetChanged();
				this.otherAdapter.removeItem(position);
				this.otherAdapter.notifyDataSetChanged();
			}
			break;

			}
		}

}
