/*
 * Lists subscription entries in a ListView, one recycled row per Subscribe with title, source name
 * and an image loaded through the given BitmapUtils. Data arrives only through setList and is read
 * directly in getView.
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
import com.jl.songyuan.model.Subscribe;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class WonderfulSubscribeAdapter extends BaseAdapter{
    
    /**
     * Null until setList; getCount then reports 0, so getView runs only after a list is set.
     */
    private List<Subscribe> list;
    private BitmapUtils mBitmapUtils;
    private LayoutInflater mInflater;
    
    /**
     * The context is used only to get the inflater and is not kept.
     */
    public WonderfulSubscribeAdapter(Context context, BitmapUtils mBitmapUtils) {
        this.mBitmapUtils = mBitmapUtils;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public List<Subscribe> getList() {
        return list;
    }
    
    /**
     * Replaces the reference only; the view refreshes after notifyDataSetChanged.
     */
    public void setList(List<Subscribe> list) {
        this.list = list;
    }
    
    static class ViewHolder {
        TextView title_tv;
        TextView sourcename_tv;
        ImageView woderful_image;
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
        ViewHolder holder=null;
        // Reuses the holder stored in a recycled row's tag, so findViewById runs only on first
        // inflation.
        if(convertView!=null){
            holder = (ViewHolder)convertView.getTag();
        }else{
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.wonderful_subscribe_listview_item,
                    parent, false);
            holder.title_tv = (TextView)convertView.findViewById(R.id.title_tv);
            holder.sourcename_tv = (TextView)convertView.findViewById(R.id.sourcename_tv);
            holder.woderful_image = (ImageView)convertView.findViewById(R.id.woderful_image);
            convertView.setTag(holder);
        }
        Subscribe subscribe = list.get(position);
        holder.title_tv.setText(subscribe.getTitle());
        holder.sourcename_tv.setText(subscribe.getSourcename());
        // Loading uses the BitmapUtils defaults; nothing here sets placeholders.
        mBitmapUtils.display(holder.woderful_image, subscribe.getImglink());
        return convertView;
    }

}
