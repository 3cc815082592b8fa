/*
 * Turns a list of Newses rows into list-item views of seven kinds. getItemViewType picks a kind
 * from each row's type string and its first News. getView then hands the row to the matching init
 * method, which reuses a recycled view through the holder kept in its tag. Text rows tag
 * themselves with setNewsItemType from the numeric label, and two kinds show a title in gray when
 * its id is a key of readNewsMap. Hd, atlas and ad rows install their own tap handlers that start
 * activities, so context must be an Activity. Ad rows drive one rotation loop in which AdRunnable
 * and MyHandler re-post each other every six seconds until stopAdRotation clears the handler's
 * queue.
 */
package com.jl.songyuan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.activity.AtlasActivity;
import com.jl.songyuan.activity.LiveActivity;
import com.jl.songyuan.activity.SpecialActivity;
import com.jl.songyuan.activity.WebviewActivity;
import com.jl.songyuan.animation.Rotate3dAnimation;
import com.jl.songyuan.model.Huodong;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.NewsClassify;
import com.jl.songyuan.model.Newses;
import com.jl.songyuan.utils.Util;
import com.jl.songyuan.view.autoscrollview.AutoScrollViewPager;
import com.jl.songyuan.view.viewpagerindicator.CirclePageIndicator;
import com.lidroid.xutils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {
	/**
	 * Shared by every row kind, so each init method sets its own default loading and failure
	 * images just before displaying, so a row does not pick up another kind's placeholder.
	 */
	private BitmapUtils mBitmapUtils;
	private Context context;
	/**
	 * Only its keys are read: a News id present here turns that title dark gray, any other id gets
	 * black.
	 */
	private Map<String, String> readNewsMap;
	
	private Handler mHandler;
	private LayoutInflater mInflater;
	/**
	 * Non-null while a rotation loop exists; the first ad row bound creates it and stopAdRotation
	 * clears it.
	 */
	private AdRunnable mRunnable;
	/**
	 * May be null, which yields a count of zero; setList stores the caller's reference as is, so
	 * the caller must notify the adapter after changing it.
	 */
	private List<Newses> list;

	/**
	 * When its id is "2120", news rows at positions 0 and 1 use the wide image layout; null turns
	 * that rule off.
	 */
	private NewsClassify newsClassify;
	
	/**
	 * The only message MyHandler reacts to; AdRunnable.run sends it at the end of each turn.
	 */
	private static final int AD_ROTATION = 1;
	
	public NewsAdapter(Context context, BitmapUtils bitmapUtils, Map<String, String> readNewsMap, NewsClassify newsClassify) {
		super();
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		this.readNewsMap = readNewsMap;
		this.newsClassify = newsClassify;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Leaves newsClassify null and readNewsMap empty, so no title turns gray and the "2120" rule
	 * never applies.
	 */
	public NewsAdapter(Context context, BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		this.readNewsMap = new HashMap<String, String>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public boolean isEnabled(int position) {
		// Hd, ad and atlas rows are disabled because they set their own click listeners; the
		// enabled news kinds go to the list's own item click listener instead.
		switch (getItemViewType(position)) {
		case Type_Hd:
			return false;
		case Type_News:
			return true;
		case Type_Ad:
			return false;
		case Type_Atlas:
			return false;
		case Type_Yaowen:
			return true;	
		case Type_news_only_pic:	// pic && !des
			return true;
		case Type_news_only_title:	// !pic && !des
			return true;
		}
		return false;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the seven Type_ constants, since ListView requires every getItemViewType
		// result to lie between 0 and this count minus one.
		return 7;
	}
	
	@Override
	public int getItemViewType(int position) {
		Newses newses = (Newses) getItem(position);
		if (newses != null) {
 			if ("hd".equals(newses.getType())) {
				return Type_Hd;
			}
			if ("news".equals(newses.getType())) {
				// Only the first News decides the kind, so a "news" row must hold at least one
				// element or get(0) throws.
				News news = newses.getList().get(0);
				// Label "1" with pics set makes an atlas, and it is checked before the "2120"
				// rule, so an atlas stays an atlas even at position 0 or 1.
				if ("1".equals(news.getLabel()) && !TextUtils.isEmpty(news.getPics())) {
					return Type_Atlas;
				}
				
				if (newsClassify != null && "2120".equals(newsClassify.getId())) {
					// These are list positions, so the first two rows of that classification take
					// the wide image layout whatever their picture or description.
					if (position == 0 || position == 1) {
						return Type_Yaowen;
					} else {
						// Without a description, no picture gives title only and a picture gives
						// picture plus title; any description gives Type_News, e.g. empty pic with
						// des "x" is Type_News.
						if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
							return Type_news_only_title;
						}
						if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
							return Type_news_only_pic;
						}
						return Type_News;
					}
					
				} else {
					if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
						return Type_news_only_title;
					}
					if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
						return Type_news_only_pic;
					}
					return Type_News;
				}
			}
			if ("ad".equals(newses.getType())) {
				return Type_Ad;
			}
		}
			
		// Null rows and types other than "hd", "news" and "ad" get BaseAdapter's default of 0,
		// which equals Type_Hd.
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only passes back a convertView recycled from the same type, which lets each
		// init method cast the tag to its own holder class.
		int type = getItemViewType(position);
		switch (type) {
		case Type_Hd:
			return initHdConvertView(position, convertView, parent);
		case Type_News:
			return initNewsConvertView(position, convertView, parent);
		case Type_Ad:
			return initAdViewHolder(position, convertView, parent);
		case Type_Atlas:
			return initAtlasConvertView(position, convertView, parent);
		case Type_Yaowen:
			return initImageViewHolder(position, convertView, parent);
		case Type_news_only_pic:
			return initNewsOnlyPicTitleConvertView(position, convertView, parent);
		case Type_news_only_title:
			return initNewsOnlyTitle(position, convertView, parent);
		}	
		return convertView;
	}
	
	/**
	 * 获取数据列表
	 */
	public List<Newses> getList() {
		return list;
	}

	public void setList(List<Newses> list) {
		this.list = list;
	}

	/**
	 * Ends the ad rotation; the host calls it when its list goes. A later ad row starts it again.
	 */
	public void stopAdRotation() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			// Nulling the runnable is what lets the null check in initAdViewHolder build a new
			// runnable and handler.
			mRunnable = null;
		}
	}

	/**
	 * 
	 * 热点图片广告页
	 */
	private View initHdConvertView(int position, View convertView, ViewGroup parent) {
		final HdViewHolder hdViewHolder;
		if (convertView != null) {
			hdViewHolder = (HdViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.auto_scroll_view_layout, parent, false);
			hdViewHolder = new HdViewHolder();
			hdViewHolder.autoscrollviewpager = (AutoScrollViewPager)convertView.findViewById(R.id.autoscrollviewpager);
			// Pager height is two thirds of the screen width, e.g. 1080 px wide gives 720 px; it
			// is set only when the view is first inflated.
			int height = Womedia.getInstance(context).getApp().getMetric().widthPixels * 2 / 3;
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
			hdViewHolder.autoscrollviewpager.setLayoutParams(layoutParams);
			hdViewHolder.autoscrollview_title = (TextView)convertView.findViewById(R.id.autoscrollview_title);
			hdViewHolder.indicator = (CirclePageIndicator)convertView.findViewById(R.id.indicator);
			convertView.setTag(hdViewHolder);
		}
		
		// Pages are rebuilt on every bind, recycled or not, one ImageView per item in list order,
		// so a page index is also an index into hdList.
		final ArrayList<ImageView> images = new ArrayList<ImageView>();
		final List<Huodong> hdList = ((Newses) getItem(position)).getList();
		for (final News news: hdList) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ScaleType.CENTER_CROP);
			
			// Set inside the loop right before display so the pager's placeholder applies to these
			// loads.
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
			
			mBitmapUtils.display(imageView,  news.getPic());
			
			images.add(imageView);
			
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// The label picks the target: "0" web page, "1" atlas, "2" special topic keyed
					// by keys, "3" live stream with keys and ali_url; any other label leaves
					// intent null and the tap does nothing.
					if ("0".equals(news.getLabel())) {
						intent = new Intent(context, WebviewActivity.class);
						intent.putExtra("id", news.getId());
						intent.putExtra("iscomment", news.isIscomment());
					} else if ("1".equals(news.getLabel())) {
						intent = new Intent(context, AtlasActivity.class); 
						intent.putExtra("title", news.getTitle());
						intent.putExtra("id", news.getId());
					} else if ("2".equals(news.getLabel())) {
						intent = new Intent(context, SpecialActivity.class);
						intent.putExtra("topicid", news.getKeys());
					} else if ("3".equals(news.getLabel())) {
						intent = new Intent(context, LiveActivity.class);
						intent.putExtra("category", news.getKeys());
						intent.putExtra("ali_url", news.getAli_url());
					}
					
					// Extras shared by every target; "title" here overwrites the atlas case's
					// value with the same string.
					if (intent != null) {
						intent.putExtra("link", news.getLink());
						intent.putExtra("sharelink", news.getShare_url());
						intent.putExtra("title", news.getTitle());
						intent.putExtra("sharePic", news.getPic());
						intent.putExtra("des", news.getDes());
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					}
				}
			});
		}

		// An empty hd list skips title, pager and indicator setup.
		if (images.size() > 0) {
			String title = hdList.get(0).getTitle();
			// Titles longer than 18 characters are cut to 18 plus "...", e.g. 25 characters become
			// 21.
			if (title.length() > 18) {
				title = title.substring(0, 18) + "...";
			}
			
			String str = hdList.get(0).getLabel();
			Drawable drawable = null;
			// Label "0" and unknown labels leave drawable null, so no icon shows.
			if (!"0".equals(str)) {
				if ("1".equals(str)) {
					drawable = Util.getResource(context, R.drawable.news_item_atlas_icon);
				} else if ("2".equals(str)) {
					drawable = Util.getResource(context, R.drawable.news_item_special_icon);
				} else if ("3".equals(str)) {
					drawable = Util.getResource(context, R.drawable.news_item_live_icon);
				}
				
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				}
			}
			// Set even when null, so a recycled title loses the icon of its earlier item.
			hdViewHolder.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
			hdViewHolder.autoscrollview_title.setText(title);
			ImagePagerAdapter mAdapter = new ImagePagerAdapter(images);
			hdViewHolder.autoscrollviewpager.setAdapter(mAdapter);
			hdViewHolder.autoscrollviewpager.startAutoScroll(6 * 1000);
			
			// The indicator is bound to the pager first; page changes then reach the listener set
			// on the indicator, which repeats the title and icon rules above for the selected
			// index.
			hdViewHolder.indicator.setViewPager(hdViewHolder.autoscrollviewpager);
			hdViewHolder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int index) {
					String title = hdList.get(index).getTitle();
					if (title.length() > 18) {
						title = title.substring(0, 18) + "...";
					}
					String str = hdList.get(index).getLabel();
					Drawable drawable = null;
					if (!"0".equals(str)) {
						if ("1".equals(str)) {
							drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
						} else if ("2".equals(str)) {
							drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
						} else if ("3".equals(str)) {
							drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
						}
						
						if (drawable != null) {
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						}
					}
					hdViewHolder.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
					hdViewHolder.autoscrollview_title.setText(title);
					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
		}
		return  convertView;
	}
	
	/**
	 * Binds a Type_News row: picture, title colored by read state, shortened description and label
	 * tag.
	 */
	private View initNewsConvertView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder newsViewHolder;
		if (convertView != null) {
			newsViewHolder = (NewsViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_layout, parent, false);
			newsViewHolder = new NewsViewHolder();
			newsViewHolder.news_item_image = (ImageView)convertView.findViewById(R.id.news_item_image);
			newsViewHolder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			newsViewHolder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
			newsViewHolder.news_item_type = (TextView)convertView.findViewById(R.id.news_item_type);
			convertView.setTag(newsViewHolder);
		}
		
		final Newses newses = (Newses)getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		
		// Each element rewrites the same views, so with several elements the last one is what
		// shows.
		for (News news: newses.getList()) {
			mBitmapUtils.display(newsViewHolder.news_item_image, news.getPic());
			newsViewHolder.news_item_title.setText(news.getTitle());
			
			if (readNewsMap.containsKey(news.getId())) {
				newsViewHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				newsViewHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
			}
			
			String descriptionString = news.getDes();
			// Descriptions over 33 characters are cut to 30 plus "...", e.g. 40 characters become
			// 33; 31 to 33 characters stay whole, and null shows as empty.
			if (descriptionString != null && descriptionString.length() > 33) {
				newsViewHolder.subtitle.setText(descriptionString.substring(0, 30) + "...");
			} else {
				newsViewHolder.subtitle.setText(descriptionString);
			}
			
			// The label must parse as an integer or Integer.valueOf throws; the subtitle is passed
			// as the date view, so label 4 replaces the description with the date.
			setNewsItemType(newsViewHolder.news_item_type, newsViewHolder.subtitle, news.getDat(), Integer.valueOf(news.getLabel()));
		}
		
		return convertView;
	}
	
	/**
	 * 
	 * 图集
	 */
	private View initAtlasConvertView(int position, View convertView, ViewGroup parent) {
		final AtlasViewHolder atlasViewHolder;
		if (convertView != null) {
			atlasViewHolder = (AtlasViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_atlas_layout, parent, false);
			atlasViewHolder = new AtlasViewHolder();
			atlasViewHolder.atlas_title = (TextView)convertView.findViewById(R.id.atlas_title);
			atlasViewHolder.atlas_ly = (LinearLayout)convertView.findViewById(R.id.atlas_ly);
			convertView.setTag(atlasViewHolder);
		}

		final Newses newses = (Newses)getItem(position);
		atlasViewHolder.atlas_title.setText(newses.getList().get(0).getTitle());
		
		// The '|'-separated pics string is preferred, falling back to the single pic.
		String urlString = newses.getList().get(0).getPics();
		if (TextUtils.isEmpty(urlString)) {
			urlString = newses.getList().get(0).getPic();
		}
		
		if (TextUtils.isEmpty(urlString)) {
			return null;
		}
		// Clears images left by the row this view showed before adding this row's.
		atlasViewHolder.atlas_ly.removeAllViews();
		
		// The bar is escaped because split takes a regular expression, where a bare | would split
		// between every character.
		String[] urls = urlString.split("\\|");
		
		// Three images fill the width minus row padding and two 20 px gaps, e.g. 1080 px and no
		// padding gives 1040, width 346, remainder 2, height 259, and 3 × 346 + 22 + 20 = 1080.
		int validWidth = Womedia.getInstance(context).getApp().getMetric().widthPixels - (convertView.getPaddingLeft() + convertView.getPaddingRight()) -20 * 2;
		int balance = validWidth % 3;			// 余数
		int wid = validWidth / 3;				// 每张图片宽度
		int hei = wid * 3 / 4;
		for (int i = 0; i < urls.length; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LayoutParams(wid, hei);
			// The first image has no margin, the second takes the gap plus the remainder, the
			// third the plain gap, and any further image none.
			if (i == 1) {
				params.leftMargin = 20 + balance;
			} else if (i == 2) {
				params.leftMargin = 20;
			}
			
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			
			mBitmapUtils.display(imageView, urls[i]);
			
			atlasViewHolder.atlas_ly.addView(imageView);
		}
		
		// Both the image strip and the whole row open the atlas with the same extras; the row
		// needs its own listener because isEnabled disables list clicks for this type.
		atlasViewHolder.atlas_ly.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AtlasActivity.class); 
				intent.putExtra("id", newses.getList().get(0).getId());
				intent.putExtra("title", newses.getList().get(0).getTitle());
				intent.putExtra("link", newses.getList().get(0).getLink());
				intent.putExtra("sharelink", newses.getList().get(0).getShare_url());
				intent.putExtra("sharePic", newses.getList().get(0).getPic());
				intent.putExtra("des", newses.getList().get(0).getDes());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AtlasActivity.class); 
				intent.putExtra("id", newses.getList().get(0).getId());
				intent.putExtra("title", newses.getList().get(0).getTitle());
				intent.putExtra("link", newses.getList().get(0).getLink());
				intent.putExtra("sharelink", newses.getList().get(0).getShare_url());
				intent.putExtra("sharePic", newses.getList().get(0).getPic());
				intent.putExtra("des", newses.getList().get(0).getDes());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 
	 * 广告
	 */
	private View initAdViewHolder(int position, View convertView, ViewGroup parent) {
		final AdViewHolder adViewHolder;
		if (convertView != null) {
			adViewHolder = (AdViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.rotate, parent, false);
			adViewHolder = new AdViewHolder();
			adViewHolder.fl_main = (FrameLayout)convertView.findViewById(R.id.fl_main);
			adViewHolder.image = (ImageView)convertView.findViewById(R.id.image);
			adViewHolder.image2 = (ImageView)convertView.findViewById(R.id.image2);
			convertView.setTag(adViewHolder);
		}

		// ad rotation runnable & handler, started only once
		final Newses newses = (Newses)getItem(position);
		// The runnable and handler are created once per adapter. Each ad row bound rebinds the
		// runnable to its holder and its ads, so new data from setList shows on the next turn.
		// MyHandler is built on the thread calling getView, so its posts run on that thread's
		// looper.
		if (mRunnable == null) {
			mRunnable = new AdRunnable(adViewHolder, newses.getList());
			mHandler = new MyHandler(mRunnable);
			// The first turn is queued on the looper rather than run inside getView.
			mHandler.post(mRunnable);
		}
		mRunnable.adViewHolder = adViewHolder;
		mRunnable.newsList = newses.getList();
		
		return convertView;
	}
	
	/**
	 * 
	 * 要文
	 */
	private View initImageViewHolder(int position, View convertView, ViewGroup parent) {
		ImageHolder imageHolder;
		if (convertView != null) {
			imageHolder = (ImageHolder)convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.image_view_layout, parent, false);
			imageHolder = new ImageHolder();
			
			// Height is a quarter of the screen width, e.g. 1080 px gives 270 px, set only on
			// first inflation.
			int width = Womedia.getInstance(context).getApp().getMetric().widthPixels;
			int height = width / 4;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
			
			imageHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			imageHolder.imageView.setLayoutParams(params);
			convertView.setTag(imageHolder);
		}
		
		Newses newses = (Newses)getItem(position);
		if (newses != null) {
			// Null row or empty list, or an empty pic, skip the image load.
			if (newses.getList() != null && newses.getList().size() > 0) {
				News news = newses.getList().get(0);
				if (!TextUtils.isEmpty(news.getPic())) {
					mBitmapUtils.configDefaultLoadingImage(R.drawable.yaowen_deafult_image);
					mBitmapUtils.configDefaultLoadFailedImage(R.drawable.yaowen_deafult_image);
					mBitmapUtils.display(imageHolder.imageView, news.getPic());
				}
			}
			
		}
		
		return convertView;
	}
	
	private View initNewsOnlyTitle(int position, View convertView, ViewGroup parent) {
		NewsOnlyTitleHolder newsOnlyTitleHolder;
		if (convertView != null) {
			newsOnlyTitleHolder = (NewsOnlyTitleHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_only_title_layout, parent, false);
			newsOnlyTitleHolder = new NewsOnlyTitleHolder();
			newsOnlyTitleHolder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			newsOnlyTitleHolder.date = (TextView) convertView.findViewById(R.id.date);
			newsOnlyTitleHolder.news_item_type = (TextView)convertView.findViewById(R.id.news_item_type);
			convertView.setTag(newsOnlyTitleHolder);
		}
		
		Newses newses = (Newses) getItem(position);
		News news = null;
		// A null row or a null or empty list leaves the recycled views as they were.
		if (newses != null && newses.getList() != null && newses.getList().size() > 0) {
			news = newses.getList().get(0);
		}
		
		if (news != null) {
			newsOnlyTitleHolder.news_item_title.setText(news.getTitle());
			newsOnlyTitleHolder.date.setText(news.getDat());
			
			// The date view is passed, so label 4 writes the same date again; the label must parse
			// as an integer.
			setNewsItemType(newsOnlyTitleHolder.news_item_type, newsOnlyTitleHolder.date, news.getDat(), Integer.valueOf(news.getLabel()));
		}
		
		return convertView;
	}
	
	private View initNewsOnlyPicTitleConvertView(int position, View convertView, ViewGroup parent) {
		NewsOnlyPicTitleHolder newsOnlyPicTitleHolder;
		if (convertView != null) {
			newsOnlyPicTitleHolder = (NewsOnlyPicTitleHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_only_pic_title_layout, parent, false);
			newsOnlyPicTitleHolder = new NewsOnlyPicTitleHolder();
			newsOnlyPicTitleHolder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
			newsOnlyPicTitleHolder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			newsOnlyPicTitleHolder.date = (TextView) convertView.findViewById(R.id.date);
			newsOnlyPicTitleHolder.news_item_type = (TextView)convertView.findViewById(R.id.news_item_type);
			convertView.setTag(newsOnlyPicTitleHolder);
		}
		
		Newses newses = (Newses) getItem(position);
		
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		
		// As with Type_News, each element rewrites the same views and the last one shows.
		for (News news: newses.getList()) {
			mBitmapUtils.display(newsOnlyPicTitleHolder.news_item_image, news.getPic());
			newsOnlyPicTitleHolder.news_item_title.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) {
				newsOnlyPicTitleHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				newsOnlyPicTitleHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
			}
			newsOnlyPicTitleHolder.date.setText(news.getDat());
			// The date view is passed, so label 4 writes the same date again; the label must parse
			// as an integer.
			setNewsItemType(newsOnlyPicTitleHolder.news_item_type, newsOnlyPicTitleHolder.date, news.getDat(), Integer.valueOf(news.getLabel()));
		} 
		
		return convertView;
	}
	
	/**
	 * One turn of the ad rotation: shows the ad at current in image, loads the next ad into
	 * image2, advances current, then messages the handler so the next turn runs later.
	 */
	class AdRunnable implements Runnable {
    	private List<Huodong> newsList;
		/**
		 * Turn counter; the ad shown is current modulo the list size, so a shorter list set later
		 * still indexes in range.
		 */
		private int current;
		/**
		 * Rebound by initAdViewHolder to the most recently bound ad row's holder.
		 */
		private AdViewHolder adViewHolder;
		private Rotate3dAnimation rotation;
		private Rotate3dAnimation rotation2;
    	
		public AdRunnable(AdViewHolder adViewHolder, List<Huodong> newsList) {
			super();
			this.adViewHolder = adViewHolder;
			this.newsList = newsList;
		}

		@Override
		public void run() {
			// Returns before the message is sent, so an empty or null list ends the loop.
			if (newsList == null || newsList.size() == 0) 
				return;
			final BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(adViewHolder.image, newsList.get(current % newsList.size()).getPic());
			// Taken now: current moves on below, and the tap must open the ad shown.
			final News news = (News) newsList.get(current % newsList.size());

			// A tap always opens the web view for the ad shown, whatever its label.
			adViewHolder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
	                Intent intent = new Intent(context, WebviewActivity.class);
	                intent.putExtra("id", news.getId());
					intent.putExtra("link", news.getLink());
					intent.putExtra("iscomment", news.isIscomment());
					intent.putExtra("title", news.getTitle());
					intent.putExtra("sharelink", news.getShare_url());
					intent.putExtra("sharePic", news.getPic());
					intent.putExtra("des", news.getDes());
	                context.startActivity(intent);
	                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	        		
				}
			});
			
			// Only with two or more ads does current advance; with one ad the same ad is shown
			// again each turn.
			if (newsList.size() > 1) {
				bitmapUtils.display(adViewHolder.image2, newsList.get((current + 1) % newsList.size()).getPic());
				// The pivot is the frame centre measured on the first multi-ad turn; both
				// animations are built once and keep that pivot.
				float centerX = adViewHolder.fl_main.getWidth() / 2.0f;
				float centerY = adViewHolder.fl_main.getHeight() / 2.0f;
				if (rotation == null) {
					rotation = new Rotate3dAnimation(0, 90, centerX, centerY);
					rotation.setDuration(500);
					rotation.setFillAfter(true);
				}
				
				if (rotation2 == null) {
					rotation2 = new Rotate3dAnimation(-90, 0, centerX, centerY);
					rotation2.setDuration(500);
					rotation2.setFillAfter(true);
				}
				current++;
			} 
			// Wraps the counter, e.g. with 3 ads current goes 1, 2, then 3 which resets to 0.
			if (current % newsList.size() == 0) {
				current = 0;
			}
			// MyHandler answers by posting this runnable again after 6 seconds, closing the loop.
			mHandler.sendEmptyMessage(AD_ROTATION);
		}
	}
	
    /**
     * Static, so it keeps no hidden reference to the adapter, and it holds the runnable only
     * weakly. A queued post still holds it, so the loop lasts until stopAdRotation removes it.
     */
    private static class MyHandler extends Handler {
    	private final WeakReference<AdRunnable> mRunnable;

    	public MyHandler(AdRunnable runnable) {
    		mRunnable = new WeakReference<AdRunnable>(runnable);
    	}

    	@Override
    	public void handleMessage(Message message) {
    		switch (message.what) {
    		case AD_ROTATION:
    			// Reads the runnable through the weak reference at each message.
    			postDelayed(mRunnable.get(), 6 * 1000);
    			break;
    		}
    	}
    }
    
    /**
     * Shows an icon and caption on label for codes 1, 2, 3, 4 and 7 and hides it otherwise; GONE
     * also frees its space. Code 4 reuses the live icon and also writes time into the date view.
     */
    private void setNewsItemType (TextView label, TextView date, String time, int type) {
  		Drawable drawable = null;
  		switch (type) {
  		case 1:
  			drawable = Util.getResource(context, R.drawable.news_item_atlas_icon);
  			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
  			label.setCompoundDrawables(drawable, null, null, null);
  			label.setText(R.string.atlas);
  			label.setVisibility(View.VISIBLE);
  			break;
  		case 2:
  			drawable = Util.getResource(context, R.drawable.news_item_special_icon);
  			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
  			label.setCompoundDrawables(drawable, null, null, null);
  			label.setText(R.string.special);
  			label.setVisibility(View.VISIBLE);
  			break;
  		case 3:
  			drawable = Util.getResource(context, R.drawable.news_item_live_icon);
  			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
  			label.setCompoundDrawables(drawable, null, null, null);
  			label.setText(R.string.live);
  			label.setVisibility(View.VISIBLE);
  			break;
  			/* 视频 */
  		case 4:
  			drawable = Util.getResource(context, R.drawable.news_item_live_icon);
  			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
  			label.setCompoundDrawables(drawable, null, null, null);
  			date.setText(time);
  			label.setText(R.string.video);
  			label.setVisibility(View.VISIBLE);
  			break;
  		case 7:
  			drawable = Util.getResource(context, R.drawable.news_item_huodong_icon);
  			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
  			label.setCompoundDrawables(drawable, null, null, null);
  			label.setText(R.string.tab_huodong);
  			label.setVisibility(View.VISIBLE);
  			break;
  		default:
  			label.setVisibility(View.GONE);
  		}
  	}
	
	
	static class ImageHolder {
		ImageView imageView;
	}
	
	static class AtlasViewHolder {
		TextView atlas_title;
		LinearLayout atlas_ly;
	}
	
	/**
	 * image shows the current ad and image2 is loaded with the next one; fl_main's size sets the
	 * rotation pivot.
	 */
	static class AdViewHolder {
		FrameLayout fl_main;
		
		ImageView image;
		ImageView image2;
	}
	
	static class NewsViewHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView subtitle;
		TextView news_item_type;
	}
	
	static class HdViewHolder {
		TextView autoscrollview_title;
		AutoScrollViewPager autoscrollviewpager;
		CirclePageIndicator indicator;
		
	}
	
	static class NewsOnlyPicTitleHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView date;
		
		TextView news_item_type;
	}
	
	static class NewsOnlyTitleHolder {
		TextView news_item_title;
		TextView date;
		
		TextView news_item_type;
	}
	
	/**
	 * Values 0 to 6 must stay below getViewTypeCount; 0 is also BaseAdapter's default type, which
	 * unrecognised rows get.
	 */
	private static final int Type_Hd = 0;
	private static final int Type_News = 1;
	private static final int Type_Ad = 2;
	private static final int Type_Atlas = 3;
	private static final int Type_Yaowen = 4;	// 要闻
	private static final int Type_news_only_pic = 5;	// pic && !des
	private static final int Type_news_only_title = 6;		// !pic && !des

}
