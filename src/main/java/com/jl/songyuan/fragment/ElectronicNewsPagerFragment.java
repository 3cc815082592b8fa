/*
 * Shows a paged grid of electronic newspaper entries loaded from an HTTP JSON endpoint, with
 * pull-down to reload and pull-up to fetch the next page. onViewCreated sets up the bitmap loader,
 * the scroll view and the adapter, then requests page 1. loadElectronicNewspaper builds the
 * request from pageno; its callback replaces the adapter list on page 1 and appends on later
 * pages, keeping only entries whose inner list is non-empty. pageno and pagecount are shared: the
 * pull handlers change pageno before loading, and a short page fixes pagecount so that later
 * pull-ups stop. Tapping the cover image or a grid cell opens ShowElectronicNewspaperActivity with
 * the first News of the chosen entry as JSON.
 */
package com.jl.songyuan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.WomediaApplication;
import com.jl.songyuan.activity.ShowElectronicNewspaperActivity;
import com.jl.songyuan.adapter.ElectronicAdatper;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.Newses;
import com.jl.songyuan.model.NewsesSet;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.utils.DensityUtil;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.jl.songyuan.view.MyGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectronicNewsPagerFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
	
	@ViewInject(R.id.elect_icon)
    private ImageView elect_icon;
    @ViewInject(R.id.elect_name)
    private TextView elect_name;
    private ElectronicAdatper adapter;
    @ViewInject(R.id.pull_to_refresh_gridview)
    private MyGridView pull_to_refresh_gridview;
    /**
     * 1-based page of the latest request; the failure callback steps it back so the next pull-up
     * asks for the same page again.
     */
    private int pageno = 1;
    /**
     * Last page number once a short page has been seen; Integer.MAX_VALUE means not yet known, so
     * pageno < pagecount keeps allowing pull-up.
     */
    private int pagecount = Integer.MAX_VALUE;
    @ViewInject(R.id.electronic_scroll)
    private PullToRefreshScrollView electronic_scroll;

    @ViewInject(R.id.actionbar_title)
    private TextView actionbar_title;
    private static final int NUM_COLUMNS = 2;
    private BitmapUtils mBitmapUtils;
    private String name;
    private ImageView load_failure_image;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_electronic_newspaper, container, false);
        // Fills the @ViewInject fields from the inflated view; onViewCreated relies on them being
        // set.
        ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The field starts null, so the system layout inflater is fetched the first time through.
		if(inflater == null){
			inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        // BOTH makes the scroll view deliver both onPullDownToRefresh and onPullUpToRefresh.
        electronic_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        electronic_scroll.setOnRefreshListener(this);
        
        adapter = new ElectronicAdatper(getActivity(), mBitmapUtils, NUM_COLUMNS, 1.5384616F);
        pull_to_refresh_gridview.setAdapter(adapter);
        
        // pageno is still 1 here, so this first response replaces the adapter list.
        loadElectronicNewspaper();
        
        elect_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Guards the get(0) below while nothing has loaded yet or page 1 came back empty.
				if (adapter.getList() == null || adapter.getList().isEmpty()) {
					return;
				}
				// Entries added by onSuccess always have a non-empty inner list, so the inner
				// get(0) is in range for them.
				News news = adapter.getList().get(0).getList().get(0);
                Intent intent = new Intent(getActivity(), ShowElectronicNewspaperActivity.class);
                intent.putExtra("news", JsonParser.parseBeanToJson(news));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
        
        // Called back by the adapter with a cover image URL and a name, which this listener turns
        // into the large cover image and its caption.
        adapter.setOnSetClickListener(new ElectronicAdatper.UpdateSet() {
			public void onSetClick(String avatar, String name) {
				// Screen metrics are stored in the application first, so the height read below is
				// current.
				DisplayMetrics dm = new DisplayMetrics();
			    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			    Womedia womedia = Womedia.getInstance(getActivity());
		        WomediaApplication application = womedia.getApp();
		        application.setMetric(dm);
		        
		        int height = application.getMetric().heightPixels; //获取屏幕的高
		        // Height fills the screen minus the title bar and 70dp. For example, a 1920 px
		        // screen with a 144 px title, where dp2px gives 210 px, yields 1566 px.
		        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						height - actionbar_title.getHeight() - DensityUtil.dp2px(getActivity(), 70));
		        // Margins are 10dp on the left, top and right, with none at the bottom.
		        layoutParams.setMargins(DensityUtil.dp2px(getActivity(), 10), DensityUtil.dp2px(getActivity(), 10), 
		        		DensityUtil.dp2px(getActivity(), 10), 0);
				elect_icon.setLayoutParams(layoutParams);
				elect_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mBitmapUtils.display(elect_icon, avatar);
				elect_name.setText(name);
			}
		});
	}

	/**
	 * Sends an asynchronous GET for 20 entries of page pageno; pageno must already be set by the
	 * caller, since the callbacks read it again when the response arrives.
	 */
	private void loadElectronicNewspaper() {
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "list");
        params.put("per", 20);
        params.put("page", pageno);
        params.put("db", "songyuan");
        Womedia womedia = Womedia.getInstance(getActivity());
        WomediaApplication application = womedia.getApp();
        String url = application.getUrl("http://news.example/api/epaper/posts.ashx", params);
        
        HttpUtils httpUtils = HttpUtilsClient.getHttpClient(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
        	public void onFailure(HttpException err, String msg) {
        		// Undoes the pull-up increment so a retry asks for the same page; page 1 never
        		// goes below 1.
        		if (pageno > 1) {
        			pageno--;// 下次仍请求这一页
        		}
        		// Ends the pull indicator so the user can pull again.
        		electronic_scroll.onRefreshComplete();
        		Womedia.getInstance(getActivity()).toast(R.string.http_error);
        	}
			public void onSuccess(ResponseInfo<String> info) {
				try {
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(info.result,
							NewsesSet.class);
					// Only the string "0" counts as success; any other error value just ends the
					// refresh in the finally block.
					if (newsesSet != null && "0".equals(newsesSet.getError())) {
						List<Newses> newses = newsesSet.getData();
						// A page shorter than the requested 20 is treated as the last one. For
						// example, if page 3 returns 7 entries, pagecount becomes 3 and the next
						// pull-up shows is_last_page.
						if (newses == null || newses.size() < 20) {
							pagecount = pageno;
						}
						// Page 1 replaces the list and drops entries whose inner list is null or
						// empty, which keeps the get(0) in both click handlers in range.
						if (pageno == 1) {
							List<Newses> list = new ArrayList<Newses>();
							if (newses != null) {
								for (Newses newses2 : newses) {
									if (newses2.getList() != null && newses2.getList().size() > 0) {
										list.add(newses2);
									}
								}
							}
							adapter.setList(list);
						} else if (newses != null) {
							for (Newses newses2 : newses) {
								if (newses2.getList() != null && newses2.getList().size() > 0) {
									adapter.getList().add(newses2);
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					electronic_scroll.onRefreshComplete();
				}
			}
        });
	}
	
	@OnItemClick(R.id.pull_to_refresh_gridview)
	public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
		// The grid has no header, so position indexes the adapter list directly.
		News news = adapter.getList().get(position).getList().get(0);
        Intent intent = new Intent(getActivity(), ShowElectronicNewspaperActivity.class);
        intent.putExtra("news", JsonParser.parseBeanToJson(news));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	 // 下拉刷新

    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Abbreviated current date and time, shown as the last-updated label in the pull header.
        String label = DateUtils.formatDateTime(getActivity()
                .getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resets to page 1 so the reload replaces the list instead of appending to it, and the last
        // page is unknown again.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadElectronicNewspaper();
    }

    // 上拉刷新

    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Loads only while more pages may exist; otherwise no request is sent, so the refresh is
        // ended here.
        if (pageno < pagecount) {
            pageno++;
            loadElectronicNewspaper();
        } else {
            Womedia.getInstance(getActivity()).toast(
                    R.string.is_last_page);
            electronic_scroll.onRefreshComplete();
        }
    }
}
