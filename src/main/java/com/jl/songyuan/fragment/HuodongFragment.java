/*
 * Shows a paged, pull-to-refresh list of activity entries fetched as JSON, 20 per page.
 * onViewCreated builds the adapter and listeners, then loads page 1. After that, a pull from the
 * top resets paging and reloads page 1, reaching the last row requests the next page, and a tap
 * opens the row's first News in NewsWebviewActivity. pageno and pagecount are shared by these
 * paths and by the request callback. The callback replaces the rows for page 1, appends them for
 * later pages, and marks the last page when a response comes back short.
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
import com.jl.songyuan.activity.NewsWebviewActivity;
import com.jl.songyuan.adapter.HuodongAdapter;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.Newses;
import com.jl.songyuan.model.NewsesSet;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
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

public class HuodongFragment extends Fragment implements OnRefreshListener<ListView> ,OnLastItemVisibleListener{

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Inflated without a parent in onCreateView and used only as the list's empty view once a
	 * request fails, so it appears only while the adapter holds no rows.
	 */
	private ImageView load_failure_image;
	
	private BitmapUtils mBitmapUtils;
	private HuodongAdapter mHuodongAdapter;
	
	/**
	 * pageno is the page last requested; a failed request steps it back. pagecount stays at
	 * Integer.MAX_VALUE until a response returns fewer than 20 entries. That page number then
	 * becomes the last page, until a refresh sets it back.
	 */
	private int pageno=1;
	private int pagecount = Integer.MAX_VALUE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_huodong_layout, container, false);
		load_failure_image=(ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Injection must run after inflation. It fills the @ViewInject fields from this view and
		// binds the @OnItemClick handler, and onViewCreated relies on both.
		ViewUtils.inject(this,view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mHuodongAdapter = new HuodongAdapter(getActivity(),mBitmapUtils);
		mPullRefreshListView.setAdapter(mHuodongAdapter);
		// Image loading continues during a normal scroll and pauses only while the list flings.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils,false,true));
		
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		
		loadHuodong();
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions count the pull-to-refresh header row, so the adapter index is position - 1:
		// tapping the first entry gives 1, which is index 0. get(0) always finds an element
		// because loading drops every Newses whose inner list is null or empty.
		News news=mHuodongAdapter.getList().get(position-1).getList().get(0);
		Intent intent = new Intent(getActivity(), NewsWebviewActivity.class);
		intent.putExtra("id", news.getId());
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());
		intent.putExtra("iscomment", news.isIscomment());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	
	
	
	
	private void loadHuodong(){
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", "songyuan");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://app-api.example/api/a/hd.ashx", params);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					NewsesSet newsesSet=JsonParser.parseJsonStrToBean(arg0.result, NewsesSet.class);
					
					// Only an error value of "0" changes the list. Any other value leaves the rows
					// as they are and steps back the page, and the finally block still ends the
					// refresh.
					if(newsesSet!=null && "0".equals(newsesSet.getError())){
						List<Newses> list=newsesSet.getData();
						// A page shorter than 20 means there are no more pages. For example, page
						// 1 returning 20 keeps pagecount at MAX_VALUE, page 2 returning 7 sets it
						// to 2, and the next onLastItemVisible then finds 2 < 2 false.
						if(list==null||list.size()<20){
							pagecount = pageno;
						}
						if(pageno==1){
							// Page 1 builds a fresh list, so rows from before a refresh are
							// dropped rather than kept underneath.
							List<Newses> list2=new ArrayList<Newses>();
							if(list!=null){
								for(Newses art:list){
									if(art.getList()!=null&&art.getList().size()>0){
										list2.add(art);
									}
								}
							}
							mHuodongAdapter.setList(list2);
						}else{
							if(list!=null){
								for(Newses art:list){
									if(art.getList()!=null&&art.getList().size()>0){
										mHuodongAdapter.getList().add(art);
									}
								}
							}
						}
						
						mHuodongAdapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}else if(pageno>1){
						pageno--;// 下次仍请求这一页
					}
				} catch (Exception e) {
					// Any exception thrown while parsing the body or updating the list ends up
					// here and is reported with a toast.
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				}finally{
					mPullRefreshListView.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(pageno>1){
					pageno--;// 下次仍请求这一页
				}
				// The failure image shows only when the adapter is empty, such as after a failed
				// first load; rows already loaded stay visible.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting both fields makes a pull from the top load page 1 again and reopens paging
		// past a previously found last page.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadHuodong();
	}
	
	@Override
	public void onLastItemVisible() {
		// pageno is raised before loadHuodong reads it for the request. Once pageno reaches
		// pagecount, further scrolling only toasts, and onRefreshComplete clears any indicator
		// still showing.
		if(pageno<pagecount){
			pageno++;
			loadHuodong();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
}
