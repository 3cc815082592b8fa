/*
 * Shows a paged, pull-to-refresh list of live items for one category, 20 per page, and hands a
 * MediaPlayer to the adapter. onViewCreated sets up the list and a dedicated HttpUtils client,
 * then loads page 1. A pull from the top resets pageno and pagecount and reloads; reaching the
 * last row requests the next page until a short page has marked the last one. The response
 * callback replaces the rows for page 1 and appends them for later pages. onDestroy stops and
 * releases the player.
 */
package com.jl.songyuan.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.adapter.LiveAdapter;
import com.jl.songyuan.model.Live;
import com.jl.songyuan.model.LiveItem;
import com.jl.songyuan.utils.AudioPlayer;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveContentFragment extends Fragment implements OnRefreshListener<ListView> ,OnLastItemVisibleListener{
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	@ViewInject(R.id.pull_fl)
	private FrameLayout pull_fl;
	private ImageView load_failure_image;
	
	private BitmapUtils mBitmapUtils;
	private LiveAdapter adapter;
	
	private int pageno=1;
	private int pagecount = Integer.MAX_VALUE;
	/**
	 * This fragment owns this client rather than using the shared HttpUtilsClient; onViewCreated
	 * configures it with a default cache expiry of 3000.
	 */
	private HttpUtils httputils;
	
	/**
	 * Created in onViewCreated and shared with LiveAdapter. This fragment releases it in
	 * onDestroy, so the adapter cannot use it after that.
	 */
	private MediaPlayer mediaPlayer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.pull_to_refresh_listview_layout,null);
		load_failure_image=(ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pull_fl.setBackgroundColor(getResources().getColor(R.color.live_bg_grey));
		// The empty-state image is hidden from the start; in this fragment only the failure image
		// is ever set as the empty view.
		load_null_image.setVisibility(View.GONE);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		
		
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mediaPlayer=new MediaPlayer();
		adapter = new LiveAdapter(getActivity(),mBitmapUtils,"",mediaPlayer);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils,false,true));
		
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		
		httputils=new HttpUtils();
		httputils.configDefaultHttpCacheExpiry(3000);
		
		loadLive();
	}
	
	@Override
	public void onLastItemVisible() {
		if(pageno<pagecount){
			pageno++;
			loadLive();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadLive();
	}
	
	private void loadLive(){
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("action", "list");
		// getArguments() must be non-null here, so the fragment has to be created with a Bundle.
		// If the "category" key is missing, null is sent.
		params.put("category", getArguments().getString("category"));
		params.put("page",pageno);
		params.put("per",20);
		params.put("db", "songyuan");
		String url= Womedia.getInstance(getActivity()).getApp().getUrl("http://app-api.example/api/zhibo/phone/reply.ashx", params);
		httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					Live live=JsonParser.parseJsonStrToBean(arg0.result, Live.class);
					// Only error 0 updates the rows. Any other value leaves the list as it is, and
					// the finally block still ends the refresh.
					if(live.getError()==0){
						List<LiveItem> list=live.getData();
						// A short page (fewer than 20 items, or none) fixes pagecount at the
						// current page. For example, page 3 with 12 items sets pagecount to 3, so
						// onLastItemVisible stops requesting more.
						if(list==null||list.size()<20){
							pagecount = pageno;
						}
						if(pageno==1){
							// Page 1 hands the response list to the adapter as it is. Later pages
							// call add on the adapter's current list, so that list must be
							// modifiable.
							adapter.setList(list);
						}else{
							if(list!=null){
								for (LiveItem li : list) {
									adapter.getList().add(li);
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				}finally{
					mPullRefreshListView.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The failure image shows only while the adapter has no rows; existing rows stay
				// visible.
				mPullRefreshListView.setEmptyView(load_failure_image);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mediaPlayer!=null){
			// Stops the AudioPlayer instance as well as this fragment's MediaPlayer. release comes
			// last because a released player can no longer be stopped.
			AudioPlayer.newInstance().stop();
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
