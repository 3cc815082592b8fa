/*
 * Backs a drag-to-reorder channel grid. reorderItems moves one item along the list, and
 * setHideItem hides the cell being dragged. In special mode, positions 0 and 1 are a second view
 * type: transparent, in the theme colour, disabled, and never moved.
 */
package com.jl.songyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.NewsClassify;

import java.util.Collections;
import java.util.List;

/**
 * @Description: 频道列表适配器--动态删除/添加
 */
public class DragViewAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private LayoutInflater inflater;
	/**
	 * -1 means no cell is hidden.
	 */
	private int mHidePosition = -1;
	private Context context;
	public List<NewsClassify> channelList;// 重要数据源
	// 是否有特殊值的item
	private boolean special;

	public DragViewAdapter(Context context, List<NewsClassify> list,
			boolean special) {
		this.context = context;
		channelList = list;
		this.special = special;
	}

	@Override
	public int getCount() {
		return null == channelList ? 0 : channelList.size();
	}

	@Override
	public NewsClassify getItem(int position) {
		if (null != channelList && channelList.size() != 0) {
			return channelList.get(position);
		} else {
			return null;
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Only used in special mode, where positions 0 and 1 become type 1.
		if (special && (position == 0 || position == 1)) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		if (special) {
			return 2;
		}
		return 1;
	}

	/**
	 * 特殊值的item不可操作，隐藏位置的item不显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == inflater) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Inflates a new view every time and ignores convertView, so no hidden or disabled state
		// carries over from another row.
		View view = inflater.inflate(R.layout.channel_item, null);
		TextView text = (TextView) view.findViewById(R.id.text_item);
		NewsClassify channel = getItem(position);
		text.setText(channel.getCart());
		if (getItemViewType(position) == 1) {
			text.getBackground().setAlpha(0);
			text.setTextColor(context.getResources().getColor(R.color.them_color));
			text.setEnabled(false);
			//如果是这两个，锁定不算特殊值不算移动范围
		} 
		// Hides the cell being dragged but keeps its space in the grid.
		if (position == mHidePosition) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	public void addItem(NewsClassify newItem) {
		channelList.add(newItem);
		this.notifyDataSetChanged();
	}

	public void removeItem(int position) {
		channelList.remove(position);
		this.notifyDataSetChanged();
	}

	public List<NewsClassify> getChannelLst() {
		return channelList;
	}

	public void setListDate(List<NewsClassify> list) {
		channelList = list;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// In special mode, any move into or out of positions 0 or 1 is ignored.
		if (special
				&& (newPosition == 0 || newPosition == 1 || oldPosition == 0 || oldPosition == 1)) {
			return;
		} else {
			NewsClassify temp = channelList.get(oldPosition);
			if (oldPosition < newPosition) {
				// Adjacent swaps carry the item to its target. Example: old 2 to new 5 swaps
				// (2,3), (3,4), (4,5), and each item between moves up one place.
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(channelList, i, i + 1);
				}
			} else if (oldPosition > newPosition) {
				for (int i = oldPosition; i > newPosition; i--) {
					Collections.swap(channelList, i, i - 1);
				}
			}
			// Writes the moved item into its final slot. This does not call notifyDataSetChanged;
			// setHideItem does.
			channelList.set(newPosition, temp);
		}
	}

	@Override
	public void setHideItem(int hidePosition) {
		// Refreshes the grid, which also shows the result of any earlier reorderItems.
		mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
