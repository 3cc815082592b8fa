/*
 * Shows one text row per GzhCart with its cartname. The constructor swaps a null list for an empty
 * one, but setList accepts anything.
 */
package com.jl.songyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.GzhCart;

import java.util.ArrayList;
import java.util.List;

public class AddSubscribeTitleListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<GzhCart> list;
	static class ViewHolder{
		//公众号title 
		TextView add_subscribe_title_tv;
	}
	
	public AddSubscribeTitleListAdapter(Context context,List<GzhCart> list){
		// Replaces null with an empty list so the first getCount returns 0.
		if(list == null){
			this.list = new ArrayList<GzhCart>();
		}else{
			this.list = list;
		}
		if(inflater == null){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}
	@Override
	public int getCount() {
		
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<GzhCart> getList() {
		return list;
	}
	/**
	 * Does not call notifyDataSetChanged; the caller must call it after replacing the list.
	 */
	public void setList(List<GzhCart> list) {
		this.list = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Reuses the holder stored in a recycled row instead of looking the TextView up again.
		if(convertView != null){
			viewHolder = (ViewHolder)convertView.getTag();
		}else{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_subscribe_title_list_item, parent, false);
			viewHolder.add_subscribe_title_tv = (TextView)convertView.findViewById(R.id.add_subscribe_title_tv);
			convertView.setTag(viewHolder);
		}
		
		GzhCart cart = list.get(position);
		viewHolder.add_subscribe_title_tv.setText(cart.getCartname());
		
		return convertView;
	}

	
}
