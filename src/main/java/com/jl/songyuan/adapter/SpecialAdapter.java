/*
 * Feeds a ListView with a mixed topic feed. getItemViewType sorts each Newses entry into one of
 * seven row kinds, and getView hands it to the matching init method. That method inflates or
 * recycles a layout through a tag-held holder, then binds the entry's first item or each of its
 * items in turn. Ad rows share one AdRunnable that mHandler reposts to flip two stacked images
 * with a 3D turn, until stopAdRotation ends it. Most row kinds set placeholders on the shared
 * mBitmapUtils just before display, and atlas images take whichever placeholders were set last.
 */
package com.jl.songyuan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.activity.AtlasActivity;
import com.jl.songyuan.activity.NewsWebviewActivity;
import com.jl.songyuan.animation.Rotate3dAnimation;
import com.jl.songyuan.model.Huodong;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.Newses;
import com.jl.songyuan.utils.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialAdapter extends BaseAdapter {

    /**
     * Message code mHandler reacts to; AdRunnable sends it at the end of each full turn to ask for
     * the next one.
     */
    private static final int AD_ROTATION = 1;
    /**
     * Must be an Activity, because the click handlers cast it to Activity to set the slide-in
     * transition.
     */
    private Context context;
    /**
     * Rows in display order; null until setList, and getCount then reports 0, so no row is built.
     */
    private List<Newses> list;
    private BitmapUtils mBitmapUtils;
    private LayoutInflater mInflater;
    /**
     * Ids of news already read; a title whose id is a key here is drawn gray, and only the keys
     * are checked.
     */
    private Map<String, String> readNewsMap;
    /**
     * Only the value "2120" changes row kinds, making positions 0 and 1 banner rows; it stays null
     * with the first constructor.
     */
    private String topicid;
    /**
     * The single rotation task of this adapter, created by the first ad row bound and cleared by
     * stopAdRotation.
     */
    private AdRunnable mRunnable;

    /**
     * Drives the banner loop: every AD_ROTATION message reposts mRunnable after 6000 ms, and each
     * run ends by sending AD_ROTATION again. The banner therefore advances about every 6 s until
     * stopAdRotation removes the callbacks.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == AD_ROTATION){
                this.postDelayed(mRunnable, 6000);
            }
        };
    };


    /**
     * Holds the banner image of a type 4 row.
     */
    static class ImageHolder{
        ImageView imageView;
    }


    /**
     * Holds a type 2 ad row: fl_main gives the rotation centre, image turns out and image2 turns
     * in.
     */
    static class AdViewHolder{
        FrameLayout fl_main;
        ImageView image;
        ImageView image2;
    }


    /**
     * Shows one ad per turn, stepping through newsList by the index current; initAdViewHolder
     * swaps its holder and list as rows are rebound.
     */
    class AdRunnable implements Runnable{
        /**
         * Index of the ad in image, used modulo the list size; it grows by one per turn and wraps
         * to 0.
         */
        private int current;
        private List<Huodong> newsList;
        private AdViewHolder adViewHolder;

        public AdRunnable(AdViewHolder adViewHolder, List<Huodong> newsList){
            this.adViewHolder = adViewHolder;
            this.newsList = newsList;
        }

        @Override
        public void run() {
            // With no ads the method returns before sending AD_ROTATION, so the loop does not
            // continue.
            if(newsList == null || newsList.size() == 0){
                return;
            }
            BitmapUtils utils = new BitmapUtils(context);
            utils.display(adViewHolder.image, newsList.get(current%newsList.size()).getPic());
            // The listener reads current when tapped, not when set, so after a turn it opens the
            // ad image2 has just turned in, passing its id, link and iscomment flag to
            // NewsWebviewActivity.
            adViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    News news = (News) newsList.get(current%newsList.size());
                    Intent intent = new Intent(context, NewsWebviewActivity.class);
                    intent.putExtra("id", news.getId());
                    intent.putExtra("link", news.getLink());
                    intent.putExtra("iscomment", news.isIscomment());
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
            });
            // With two or more ads both views turn together: image goes from 0 to 90 degrees while
            // image2 comes from -90 to 0, so image2 ends facing the viewer. A single ad is only
            // redrawn, with no turn.
            if(newsList.size() > 1){
                // With 3 ads and current 2, image shows ad 2 and image2 shows ad (2+1)%3 = 0.
                utils.display(adViewHolder.image2, newsList.get((current+1)%newsList.size()).getPic());
                applyRotation(adViewHolder.image, 0, 90);
                applyRotation(adViewHolder.image2, -90, 0);
                current++;
            }
            // With 3 ads current runs 1, 2, then 3, which resets to 0, so it stays within 0 to
            // size-1.
            if(current%newsList.size() == 0){
                current = 0;
            }
            // Sent only on a full turn, since the empty-list return above skips it.
            mHandler.sendEmptyMessage(AD_ROTATION);
        }
        /**
         * @param iv
         * @param start
         * @param end
         * 创建Rotate3dAnimation动画, 并执行
         */
        private void applyRotation(ImageView iv, float start, float end) {
            // Find the center of the container
            final float centerX = adViewHolder.fl_main.getWidth() / 2.0f;
            // Both views turn about the centre of their shared frame; before the frame is laid out
            // its size is 0 and the centre is (0, 0).
            final float centerY = adViewHolder.fl_main.getHeight() / 2.0f;

            // Create a new 3D rotation with the supplied parameter
            final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY);
            // 500 ms per turn, well inside the 6 s gap. Fill-after keeps each view at its end
            // angle, so image stays turned away until the next turn restarts it from 0.
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            iv.startAnimation(rotation);
        }
    }

    /**
     * Keeps the caller's read-id map itself, so ids the caller adds later turn titles gray on the
     * next bind; topicid stays null.
     */
    public SpecialAdapter(Context context, BitmapUtils mBitmapUtils, Map<String, String> readNewsMap) {
        this.context = context;
        this.mBitmapUtils = mBitmapUtils;
        this.readNewsMap = readNewsMap;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Starts with an empty read-id map, so titles bind black, and sets topicid for the 2120 banner
     * rule.
     */
    public SpecialAdapter(Context context, BitmapUtils mBitmapUtils, String topicid) {
        this.context = context;
        this.mBitmapUtils = mBitmapUtils;
        this.readNewsMap = new HashMap<String, String>();
        this.topicid = topicid;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 6. ListView then keeps one recycle
        // pool per kind, so getView never gets a convertView of another layout.
        return 7;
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

    /**
     * Header (0), ad (2) and atlas (3) rows are not selectable through the list; ad and atlas rows
     * take taps with their own listeners. Types 1, 4, 5 and 6 are selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        switch (getItemViewType(position)) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks decides the kind: "hd", then for news the atlas label, then the 2120
        // banner positions, then what the first News item carries.
        Newses newses = (Newses) getItem(position);
        if(newses != null){
            if("hd".equals(newses.getType())){
                return 0;
            }else if("news".equals(newses.getType())){
                News news = newses.getList().get(0);
                // Label "1" with a non-empty pics string makes an atlas row, even at the first two
                // positions of topic 2120.
                if("1".equals(news.getLabel()) && !TextUtils.isEmpty(news.getPics())){
                    return 3;
                }
                if("2120".equals(topicid)){
                    if(position == 0 || position == 1){
                        return 4;
                    }else{
                        // Same content split as in the non-2120 branch below.
                        if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
                            return 6;
                        }else if(!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())){
                            return 5;
                        }else{
                            return 1;
                        }
                    }
                }else{
                    // No picture and no description gives the title-only row (6), and a picture
                    // without description gives 5. Any description, with or without a picture,
                    // gives the full row (1). For example, pic set and des empty gives 5.
                    if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
                        return 6;
                    }else if(!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())){
                        return 5;
                    }else{
                        return 1;
                    }
                }
            }else if("ad".equals(newses.getType())){
                return 2;
            }
        }
        // Null entries and unknown types fall back to BaseAdapter's 0, the header kind, which
        // isEnabled treats as not selectable.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the same kind ListView used to pick convertView, so each init method can cast the
        // recycled tag to its own holder.
        switch (getItemViewType(position)) {
            case 0:
                return initPicConvertView(position, convertView, parent);
            case 1:
                return initNewsConvertView(position, convertView, parent);
            case 2:
                return initAdViewHolder(position, convertView, parent);
            case 3:
                return initAtlasConvertView(position, convertView, parent);
            case 4:
                return initImageViewHolder(position, convertView, parent);
            case 5:
                return initNewsOnlyPicTitleConvertView(position, convertView, parent);
            case 6:
                return initNewsOnlyTitle(position, convertView, parent);
            default:
                return convertView;
        }
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<Newses> getList() {
        return list;
    }

    /**
     * Ends the ad rotation; the host calls it when it goes. A later ad row starts it again.
     */
    public void stopAdRotation() {
        mHandler.removeCallbacksAndMessages(null);
        mRunnable = null;
    }

    /**
     * Swaps the data reference only; the list view redraws after notifyDataSetChanged.
     */
    public void setList(List<Newses> list) {
        this.list = list;
    }

    /**
     * Builds the type 0 header row: a picture with its description.
     */
    private View initPicConvertView(int position, View convertView, ViewGroup parent) {
        PicViewHolder holder;
        if(convertView!=null){
            holder = (PicViewHolder)convertView.getTag();
        }else{
            convertView = mInflater.inflate(R.layout.special_listview_top_item_layout,
                    parent, false);
            holder = new PicViewHolder();
            holder.top_iv = (ImageView) convertView.findViewById(R.id.top_iv);
            int screenWidth = Womedia.getInstance(context).getApp().getMetric().widthPixels;
            // Full width and half as tall, for example 1080 px wide gives 540 px; set only when
            // the view is first inflated.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth/2);
            holder.top_iv.setLayoutParams(param);
            holder.top_tv = (TextView) convertView.findViewById(R.id.top_tv);
            convertView.setTag(holder);
        }
        Newses newses = (Newses) getItem(position);
        List<News> list = newses.getList();
        // Each item overwrites the same image and text, so the entry's last item is what stays
        // shown.
        for (News news : list) {
            // Placeholders are set on the shared BitmapUtils before each display because other row
            // kinds set different ones.
            mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
            mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
            mBitmapUtils.display(holder.top_iv, news.getPic());
            holder.top_tv.setText(news.getDes());
        }
        return convertView;
    }

    /**
     * Builds the full news row (type 1): picture, title, shortened description and label tag.
     */
    private View initNewsConvertView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder holder;
        if(convertView!=null){
            holder = (NewsViewHolder)convertView.getTag();
        }else{
            convertView = mInflater.inflate(R.layout.news_item_layout,
                    parent, false);
            holder = new NewsViewHolder();
            holder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
            holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
            convertView.setTag(holder);
        }
        Newses newses = (Newses) getItem(position);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        List<News> list = newses.getList();
        for (News news : list) {
            mBitmapUtils.display(holder.news_item_image, news.getPic());
            holder.news_item_title.setText(news.getTitle());
            // Gray for read ids; the color is set both ways because a recycled row may carry the
            // other one.
            if(readNewsMap.containsKey(news.getId())){
                holder.news_item_title.setTextColor(context.getResources().
                        getColor(R.color.darker_gray));
            }else{
                holder.news_item_title.setTextColor(context.getResources().
                        getColor(R.color.black));
            }
            // Text over 33 characters is cut to 30 plus "...": 40 characters show their first 30
            // and "...", while 31 to 33 show whole.
            if(news.getDes()!=null&&news.getDes().length()>33) {
                holder.subtitle.setText(news.getDes().substring(0, 30) + "...");
            } else {
                holder.subtitle.setText(news.getDes());
            }
            // The label must parse as an integer, or Integer.valueOf throws NumberFormatException;
            // label 4 replaces the subtitle with the date.
            setNewsItemType(holder.news_item_type, holder.subtitle, news.getDat(), Integer.valueOf(news.getLabel()));
        }
        return convertView;
    }

    /**
     * Builds the atlas row (type 3): a title and one thumbnail per url in the first item's pics,
     * split on the bar.
     */
    private View initAtlasConvertView(int position, View convertView, ViewGroup parent) {
        AtlasViewHolder holder;
        if(convertView!=null){
            holder = (AtlasViewHolder)convertView.getTag();
        }else{
            convertView = mInflater.inflate(R.layout.news_item_atlas_layout,
                    parent, false);
            holder = new AtlasViewHolder();
            holder.atlas_title = (TextView) convertView.findViewById(R.id.atlas_title);
            holder.atlas_ly = (LinearLayout) convertView.findViewById(R.id.atlas_ly);
            convertView.setTag(holder);
        }
        final Newses news = (Newses) getItem(position);
        holder.atlas_title.setText(((Huodong)news.getList().get(0)).getTitle());

        String pics = ((Huodong)news.getList().get(0)).getPics();
        if(TextUtils.isEmpty(pics)){
            // Falls back to the single pic when pics is empty.
            pics = ((Huodong)news.getList().get(0)).getPic();
        }

        if(TextUtils.isEmpty(pics)){
            return null;
        }
        // Recycled rows still hold the previous entry's thumbnails, so these are removed before
        // adding this entry's.
        holder.atlas_ly.removeAllViews();
        // The bar is escaped because split takes a regex, in which a bare bar would split between
        // every character.
        String[] urls = pics.split("\\|");
        int padding = convertView.getPaddingLeft()+convertView.getPaddingRight();
        int marginPadding = 40;
        // Space for three thumbnails: screen width minus the row's side padding and 40 px for the
        // two 20 px gaps.
        int screenWidth = Womedia.getInstance(context).getApp().getMetric().widthPixels - padding - marginPadding;
        // The remainder from dividing by 3 goes into the first gap so images and gaps fill the
        // width. With 1080 px and no padding: 1040/3 = 346, offset 2, height 346*3/4 = 259, and
        // 3*346 + 22 + 20 = 1080.
        int offset = screenWidth%3;
        int width = screenWidth/3;
        int height = width*3/4;
        for(int i = 0;i<urls.length;i++){
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
            // Only the second and third images get a left gap; any image after the third has none.
            if(i == 1){
                param.leftMargin = 20 + offset;
            }else if (i == 2){
                param.leftMargin = 20;
            }
            iv.setLayoutParams(param);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mBitmapUtils.display(iv, urls[i]);
            holder.atlas_ly.addView(iv);
        }
        // The thumbnail strip and the whole row open AtlasActivity with the same extras from the
        // first item. The row is not selectable through the list, so these listeners take its
        // taps.
        holder.atlas_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AtlasActivity.class);
                intent.putExtra("id", ((Huodong)news.getList().get(0)).getId());
                intent.putExtra("title", ((Huodong)news.getList().get(0)).getTitle());
                intent.putExtra("link", ((Huodong)news.getList().get(0)).getLink());
                intent.putExtra("sharelink", ((Huodong)news.getList().get(0)).getShare_url());
                intent.putExtra("sharePic", ((Huodong)news.getList().get(0)).getPic());
                intent.putExtra("des", ((Huodong)news.getList().get(0)).getDes());
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        });
        // Same target for taps on the row outside the strip.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AtlasActivity.class);
                intent.putExtra("id", ((Huodong)news.getList().get(0)).getId());
                intent.putExtra("title", ((Huodong)news.getList().get(0)).getTitle());
                intent.putExtra("link", ((Huodong)news.getList().get(0)).getLink());
                intent.putExtra("sharelink", ((Huodong)news.getList().get(0)).getShare_url());
                intent.putExtra("sharePic", ((Huodong)news.getList().get(0)).getPic());
                intent.putExtra("des", ((Huodong)news.getList().get(0)).getDes());
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        });
        return convertView;
    }

    /**
     * Builds the ad row (type 2); its images are filled by mRunnable, not here.
     */
    private View initAdViewHolder(int position, View convertView, ViewGroup parent) {
        AdViewHolder holder;
        if(convertView!=null){
            holder = (AdViewHolder)convertView.getTag();
        }else{
            convertView = mInflater.inflate(R.layout.rotate, parent ,false);
            holder = new AdViewHolder();
            holder.fl_main = (FrameLayout)convertView.findViewById(R.id.fl_main);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            convertView.setTag(holder);
        }
        Newses newses = (Newses) getItem(position);
        // Only one AdRunnable is created per adapter. Each ad row bound rebinds it to its holder
        // and its ads, so recycled views and new data from setList show on the next turn.
        if(mRunnable == null){
            mRunnable = new AdRunnable(holder, newses.getList());
            mHandler.post(mRunnable);
        }
        mRunnable.adViewHolder = holder;
        mRunnable.newsList = newses.getList();

        return convertView;
    }

    /**
     * Builds the banner row (type 4) shown at positions 0 and 1 of topic 2120.
     */
    private View initImageViewHolder(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if(convertView!=null){
            holder = (ImageHolder)convertView.getTag();
        }else{
            convertView = mInflater.inflate(R.layout.image_view_layout,
                    parent, false);
            holder = new ImageHolder();

            int width = Womedia.getInstance(context).getApp().getMetric().widthPixels;
            // Screen width by a quarter of it, for example 1080 by 270 px; set once when the view
            // is inflated.
            int height = width * 1 / 4;
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.imageView.setLayoutParams(param);
            convertView.setTag(holder);
        }
        Newses newses = (Newses) getItem(position);
        // Loads only when the entry has a first item with a picture; otherwise a recycled view
        // keeps the image it had.
        if(newses != null && newses.getList() != null && newses.getList().size() > 0 && !TextUtils.isEmpty(((Huodong)newses.getList().get(0)).getPic())){
            mBitmapUtils.configDefaultLoadingImage(R.drawable.yaowen_deafult_image);
            mBitmapUtils.configDefaultLoadFailedImage(R.drawable.yaowen_deafult_image);
            mBitmapUtils.display(holder.imageView, ((Huodong)newses.getList().get(0)).getPic());
        }
        return convertView;
    }

    static class NewsOnlyTitleHolder {
        TextView news_item_title;
        TextView date;
        TextView news_item_type;
    }

    /**
     * Builds the title-only row (type 6) from the first item; with a null or empty entry the views
     * keep recycled content.
     */
    private View initNewsOnlyTitle(int position, View convertView, ViewGroup parent) {
        NewsOnlyTitleHolder holder;
        if(convertView!=null){
            holder = (NewsOnlyTitleHolder)convertView.getTag();
        }else{
            convertView = mInflater.inflate(R.layout.news_item_only_title_layout,
                    parent, false);
            holder = new NewsOnlyTitleHolder();
            holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.news_item_type = (TextView)convertView.findViewById(R.id.news_item_type);
            convertView.setTag(holder);
        }
        Newses newses = (Newses) getItem(position);
        News news = null;
        if(newses != null && newses.getList() != null && newses.getList().size() > 0){
            news = newses.getList().get(0);
        }
        if (news != null) {
            holder.news_item_title.setText(news.getTitle());
            holder.date.setText(news.getDat());
            // The date view is passed as subtitle, so label 4 writes the same date into it again.
            setNewsItemType(holder.news_item_type, holder.date, news.getDat(), Integer.valueOf(news.getLabel()));
        }
        return convertView;
    }

    /**
     * Holds the type 5 row: picture and title, no description.
     */
    static class NewsOnlyPicTitleHolder {
        ImageView news_item_image;
        TextView news_item_title;
        TextView date;
        TextView news_item_type;
    }
    /**
     * Builds the type 5 row; like the full row it binds every item in turn, so the last one stays
     * shown.
     */
    private View initNewsOnlyPicTitleConvertView(int position, View convertView, ViewGroup parent) {
        NewsOnlyPicTitleHolder holder;
        if(convertView!=null){
            holder = (NewsOnlyPicTitleHolder)convertView.getTag();
        }else{
            convertView = mInflater.inflate(R.layout.news_item_only_pic_title_layout,
                    parent, false);
            holder = new NewsOnlyPicTitleHolder();
            holder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
            holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.news_item_type = (TextView)convertView.findViewById(R.id.news_item_type);
            convertView.setTag(holder);
        }
        Newses newses = (Newses) getItem(position);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        List<News> list = newses.getList();
        for (News news : list) {
            mBitmapUtils.display(holder.news_item_image, news.getPic());
            holder.news_item_title.setText(news.getTitle());
            if(readNewsMap.containsKey(news.getId())){
                holder.news_item_title.setTextColor(context.getResources().
                        getColor(R.color.darker_gray));
            }else{
                holder.news_item_title.setTextColor(context.getResources().
                        getColor(R.color.black));
            }
            holder.date.setText(news.getDat());
            // Here too the label must be an integer string.
            setNewsItemType(holder.news_item_type, holder.date, news.getDat(), Integer.valueOf(news.getLabel()));
        }
        return convertView;
    }

    /**
     * Holds the header row (type 0).
     */
    static class PicViewHolder {
        ImageView top_iv;
        TextView top_tv;
    }

    /**
     * Holds the full news row (type 1).
     */
    static class NewsViewHolder {
        ImageView news_item_image;
        TextView news_item_title;
        TextView subtitle;
        TextView news_item_type;
    }

    /**
     * Holds the atlas row (type 3); atlas_ly receives one ImageView per url.
     */
    static class AtlasViewHolder {
        TextView atlas_title;
        LinearLayout atlas_ly;
    }

    /**
     * Shows an icon and text tag for labels 1, 2, 3, 4 and 7 and hides it for any other; a null
     * videoType throws when the switch unboxes it.
     */
    private void setNewsItemType(TextView tvNewsItemType, TextView tvSubTitle, String time, Integer videoType) {
        switch (videoType) {
            case 1://图集
                Drawable pdrawleft = Util.getResource(context, R.drawable.news_item_atlas_icon);
                // setCompoundDrawables draws a drawable only with bounds set, so each gets its
                // minimum size first.
                pdrawleft.setBounds(0, 0, pdrawleft.getMinimumWidth(), pdrawleft.getMinimumHeight());
                tvNewsItemType.setCompoundDrawables(pdrawleft, null, null, null);
                tvNewsItemType.setText(R.string.atlas);
                tvNewsItemType.setVisibility(View.VISIBLE);
                break;
            case 2://专题
                Drawable twoSpecial = Util.getResource(context, R.drawable.news_item_special_icon);
                twoSpecial.setBounds(0, 0, twoSpecial.getMinimumWidth(), twoSpecial.getMinimumHeight());
                tvNewsItemType.setCompoundDrawables(twoSpecial, null, null, null);
                tvNewsItemType.setText(R.string.special);
                tvNewsItemType.setVisibility(View.VISIBLE);
                break;
            case 3://直播
                Drawable dlive = Util.getResource(context, R.drawable.news_item_live_icon);
                dlive.setBounds(0, 0, dlive.getMinimumWidth(), dlive.getMinimumHeight());
                tvNewsItemType.setCompoundDrawables(dlive, null, null, null);
                tvNewsItemType.setText(R.string.live);
                tvNewsItemType.setVisibility(View.VISIBLE);
                break;
            case 4://视频
                // Video shares the live icon and is the only label that also writes time into the
                // subtitle view.
                Drawable four = Util.getResource(context, R.drawable.news_item_live_icon);
                four.setBounds(0, 0, four.getMinimumWidth(), four.getMinimumHeight());
                tvNewsItemType.setCompoundDrawables(four, null, null, null);
                tvSubTitle.setText(time);
                tvNewsItemType.setText(R.string.video);
                tvNewsItemType.setVisibility(View.VISIBLE);
                break;
            case 7://活动
                Drawable dhuodong = Util.getResource(context, R.drawable.news_item_huodong_icon);
                dhuodong.setBounds(0, 0, dhuodong.getMinimumWidth(), dhuodong.getMinimumHeight());
                tvNewsItemType.setCompoundDrawables(dhuodong, null, null, null);
                tvNewsItemType.setText(R.string.tab_huodong);
                tvNewsItemType.setVisibility(View.VISIBLE);
                break;
            default:
                // GONE rather than INVISIBLE, so the hidden tag takes no space.
                tvNewsItemType.setVisibility(View.GONE);
                break;
        }
    }

}
