/*
 * Shows comments with avatar, nickname, date and text, using rows recycled through a ViewHolder.
 */
package com.jl.songyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.Comment;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<Comment> list;
	/**
	 * Used only to get the inflater when a new row is built.
	 */
	private Context context;
	private BitmapUtils mBitmapUtils;
	static class ViewHolder {
		//评论用户头像
		ImageView comment_list_item_head;
		//评论用户昵称
		TextView comment_list_item_nickname;
		//评论发布时间
		TextView comment_list_item_date;
		//评论内容
		TextView comment_list_item_connect;
	}
	/**
	 * Uses the caller's BitmapUtils, so avatars follow its settings and caches. The list stays
	 * null, giving zero rows, until setList is called.
	 */
	public CommentAdapter(Context context,BitmapUtils mBitmapUtils){
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView != null){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			viewHolder = new ViewHolder();
			// Looked up again for each newly built row; recycled rows skip this step.
			LayoutInflater from = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = from.inflate(R.layout.comment_list_item_layout, parent, false);
			viewHolder.comment_list_item_head = (ImageView)convertView.findViewById(R.id.comment_list_item_head);
			viewHolder.comment_list_item_nickname = (TextView)convertView.findViewById(R.id.comment_list_item_nickname);
			viewHolder.comment_list_item_date = (TextView)convertView.findViewById(R.id.comment_list_item_date);
			viewHolder.comment_list_item_connect = (TextView)convertView.findViewById(R.id.comment_list_item_connect);
			convertView.setTag(viewHolder);
		}
		
		// The four fields are always reset together, so no value from a recycled row remains.
		Comment comment = list.get(position);
		mBitmapUtils.display(viewHolder.comment_list_item_head, comment.getUser_head());
		viewHolder.comment_list_item_nickname.setText(comment.getComment_author());
		viewHolder.comment_list_item_date.setText(comment.getComment_date());
		viewHolder.comment_list_item_connect.setText(comment.getComment_content());
		return convertView;
	}
	
	public List<Comment> getList() {
		return list;
	}
	
	/**
	 * Does not call notifyDataSetChanged; the caller must call it after setting the list.
	 */
	public void setList(List<Comment> list) {
		this.list = list;
	}

}
