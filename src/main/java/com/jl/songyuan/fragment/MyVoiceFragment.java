/*
 * Shows the logged-in user's own posts in a pull-to-refresh list, fetched from an HTTP endpoint
 * twenty items per page. onViewCreated sets up the list, adapter and listeners, then requests page
 * one. The fields pageno and pagecount are shared by the request callback and the two listeners. A
 * pull-down resets paging to the first page, and reaching the last row asks for the next page
 * until a short page has been seen. Tapping a row opens either a detail screen or a live screen,
 * depending on the item.
 */
package com.jl.songyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.activity.LiveActivity;
import com.jl.songyuan.activity.PeopleVoiceDetailsActivity;
import com.jl.songyuan.adapter.EveryoneVoiceAdapter;
import com.jl.songyuan.model.PeopleVoice;
import com.jl.songyuan.model.PeopleVoices;
import com.jl.songyuan.model.User;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the refresh listener and the last-item listener of its own list, so paging state
 * stays inside this instance.
 */
public class MyVoiceFragment extends Fragment implements OnRefreshListener<ListView>, OnLastItemVisibleListener {

	private BitmapUtils mBitmapUtils;
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	/**
	 * Inflated on its own rather than injected; it becomes the list's empty view only after a
	 * network failure.
	 */
	private ImageView load_failure_image;
	private EveryoneVoiceAdapter adapter;
	
	/**
	 * One-based page most recently requested; page 1 replaces the adapter list and any higher page
	 * appends to it.
	 */
	private int pageno = 1 ;
	/**
	 * Stays at MAX_VALUE until a response holds fewer than 20 items; it then equals pageno, which
	 * stops further page requests.
	 */
	private int pagecount = Integer.MAX_VALUE;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		
		// Must run after inflation so that the @ViewInject fields and the @OnItemClick handler are
		// bound before onViewCreated uses them.
		ViewUtils.inject(this, view);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		
		// Only pull-down is enabled; the next page is requested by the last-item listener instead
		// of a pull-up gesture.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		
		adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		
		// With pauseOnScroll false and pauseOnFling true, image loading pauses only while the list
		// is flinging.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		
		loadWonderfulSubscribe();
	}
	
	/**
	 * Requests page pageno for the logged-in user and merges the result into the adapter on the
	 * callback.
	 */
	private void loadWonderfulSubscribe(){
		User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
		// With no user or a blank id, no request is made; the spinner is stopped so a pull-down
		// does not hang.
		if(user == null || "".equals(user.getUser_id().trim())){
			mPullRefreshListView.onRefreshComplete();
			return ;
		}
			
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		// The page size must match the 20 used in the short-page test in onSuccess.
		params.put("per", 20);
		params.put("page", pageno);
		params.put("user_id", user.getUser_id());
		params.put("db", "songyuan");
		String ImageFoucsUrl = Womedia.getInstance(getActivity()).getApp().getUrl("http://api.example/api/a/baoliao.ashx",params);
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(500);
		http.send(HttpRequest.HttpMethod.GET, ImageFoucsUrl, new RequestCallBack<String>() {

			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(responseInfo.result, PeopleVoices.class);
					if (peopleVoices.getError() == 0) {
						List<PeopleVoice> list = peopleVoices.getData();
						
						// Example: page 3 returns 12 items, so pagecount becomes 3; the next
						// last-item event sees 3 < 3 as false and shows the last-page toast.
						if(null == list || list.size() < 20){
							pagecount = pageno ;
						}
						
						// On page 1 the list is replaced even when it is null; on later pages a
						// null list adds nothing.
						if(pageno == 1){
							adapter.setList(list);
						}else if(null != list){
							for(PeopleVoice news : list ){
								adapter.getList().add(news);
							}
						}
						
						adapter.notifyDataSetChanged();
						
						load_null_image.setVisibility(View.GONE);
						
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					// Runs on every success path, including a nonzero error code, so the refresh
					// spinner always stops.
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException arg0,  String arg1) {
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}

		});
	} 
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Subtracts one because the pull-to-refresh ListView counts its header as position 0;
		// tapping position 1 opens adapter item 0.
		PeopleVoice pv = adapter.getList().get(position - 1);
		Intent intent =  null ;
		// Only the string "0" opens the detail screen; any other value, including null, opens the
		// live screen.
		if("0".equals(pv.getZhibo_id())){
			intent = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
			intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(pv));
		} else {
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", pv.getZhibo_id());
			intent.putExtra("ali_url", pv.getAli_url());
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	@Override
	public void onLastItemVisible() {
		// Example: with pageno 2 and pagecount still MAX_VALUE, pageno becomes 3 and page 3 is
		// requested.
		if(pageno < pagecount){
			pageno = pageno + 1 ;
			loadWonderfulSubscribe();	
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting to page 1 makes onSuccess replace the adapter list instead of appending to it,
		// and the last page is unknown again.
		pageno = 1 ;
		pagecount = Integer.MAX_VALUE;
		loadWonderfulSubscribe();
	}
}
