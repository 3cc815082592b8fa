/*
 * Lists live entries (LiveHead) as a paged, pull-to-refresh list, 20 per page, and opens
 * LiveActivity for a tapped entry. onViewCreated stores the display metrics on the application and
 * derives a row height from the screen height for LiveNewAdapter, then loads page 1. The pull,
 * end-of-list and response paths share pageno and pagecount. A pull resets both fields, the last
 * visible row requests pageno + 1 while it is below pagecount, and a response shorter than 20
 * marks its page as the last.
 */
package com.jl.songyuan.fragment;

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
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.WomediaApplication;
import com.jl.songyuan.WomediaConstants;
import com.jl.songyuan.activity.LiveActivity;
import com.jl.songyuan.adapter.LiveNewAdapter;
import com.jl.songyuan.model.LiveHead;
import com.jl.songyuan.model.LiveNew;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.utils.DensityUtil;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveFragment extends Fragment implements OnRefreshListener<ListView> ,OnLastItemVisibleListener{

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private ImageView load_failure_image;
	
	private BitmapUtils mBitmapUtils;
	private LiveNewAdapter mNewsAdapter;
	
	private int pageno=1;
	private int pagecount = Integer.MAX_VALUE;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_live_new_layout, null);
		load_failure_image=(ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this,view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		DisplayMetrics dm=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WomediaApplication app=Womedia.getInstance(getActivity()).getApp();
		// The metrics are stored on the application first, so getMetric() on the next line reads
		// back the values just measured.
		app.setMetric(dm);
		// Each row gets a third of the screen height left after subtracting dp2px(80). For
		// example, a height of 1920 px with 80 dp at 240 px gives (1920 - 240) / 3 = 560.
		int mheight=(
				app.getMetric().heightPixels 
				- DensityUtil.dp2px(getActivity(), 80) )/3;
		
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		// In this file mBitmapUtils is passed only to the scroll listener below, not to the
		// adapter.
		mNewsAdapter = new LiveNewAdapter(getActivity(),mheight);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils,false,true));
		
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		
		loadNews();
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Stores the raw list position, header row included, before it is adjusted.
		WomediaConstants.readNewsItem = position;
		// Subtracting one skips the pull-to-refresh header row, so the first entry (position 1)
		// maps to index 0.
		LiveHead liveHead=mNewsAdapter.getList().get(position-1);
		Intent intent = new Intent(getActivity(), LiveActivity.class);
		// The entry's ID is sent as the "category" extra, and its post title serves as both
		// "title" and "des".
		intent.putExtra("category", liveHead.getID());
		intent.putExtra("sharelink", liveHead.getShare_url());
		intent.putExtra("title", liveHead.getPost_title());
		intent.putExtra("articleId", liveHead.getArticle_id());
		intent.putExtra("des", liveHead.getPost_title());
		intent.putExtra("ali_url", liveHead.getAli_url());
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	//加载直播头
	private void loadNews(){
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("category", "1");
		params.put("overid", "6");
		params.put("db", "songyuan");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://app-api.example/api/zhibo/zhibolist.ashx", params);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The whole response body is logged under the tag "live" before parsing.
				Log.e("live", arg0.result);
				try {
					LiveNew live = new Gson().fromJson(arg0.result, LiveNew.class);
					// Only error "0" updates the rows. A null parse result or any other value
					// leaves the rows and pagecount unchanged.
					if (live != null && "0".equals(live.getError())) {
						List<LiveHead> list = live.getData();
						// For example, a page 2 response with 5 entries sets pagecount to 2, so
						// the next onLastItemVisible finds 2 < 2 false and only toasts.
						if (list == null || list.size() < 20) {
							pagecount = pageno;
						}
						if (pageno == 1) {
							if (list != null)
								if (list.size() > 0)
									mNewsAdapter.setList(list);
						} else {
							if (list != null) {
								for (LiveHead artcl : list) {
									// Appending changes the adapter's own list, which therefore
									// must be modifiable.
									mNewsAdapter.getList().add(artcl);
								}
							}
						}

						mNewsAdapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Existing rows stay visible; the failure image shows only while the adapter is
				// empty.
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
		// Reloading page 1 replaces the adapter's rows only when the response is non-empty. The
		// last page is unknown again.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}

	@Override
	public void onLastItemVisible() {
		// pageno is raised before loadNews reads it for the request.
		if(pageno<pagecount){
			pageno++;
			loadNews();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
