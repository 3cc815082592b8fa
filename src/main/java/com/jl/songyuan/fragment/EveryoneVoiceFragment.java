/*
 * Lists reader-submitted items in a pull-to-refresh list, loading 20 per page from an HTTP JSON
 * endpoint. onViewCreated configures the bitmap loader, the list and its listeners, then loads
 * page 1. Scrolling to the last item fetches the next page, and pulling from the top reloads from
 * page 1. pageno and pagecount are shared between the listeners and the response callback, as in
 * the newspaper grid. Tapping an item opens either a detail screen or a live screen, depending on
 * its zhibo_id.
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.WomediaApplication;
import com.jl.songyuan.activity.LiveActivity;
import com.jl.songyuan.activity.PeopleVoiceDetailsActivity;
import com.jl.songyuan.adapter.EveryoneVoiceAdapter;
import com.jl.songyuan.model.PeopleVoice;
import com.jl.songyuan.model.PeopleVoices;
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

public class EveryoneVoiceFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	private EveryoneVoiceAdapter adapter;
	/**
	 * Integer.MAX_VALUE until a page with fewer than 20 items reveals the last page.
	 */
	private int pagecount = Integer.MAX_VALUE;
	private BitmapUtils mBitmapUtils;
	private ImageView load_failure_image;
	/**
	 * 1-based page of the latest request; the failure callback steps it back so the same page is
	 * asked for again.
	 */
	private int pageno = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		// Kept aside and set as the list's empty view only after a failed request.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Must run before onViewCreated touches the injected list and image.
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
        // Only the top pull is enabled; further pages come from onLastItemVisible instead.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
        mPullRefreshListView.setAdapter(adapter);
        // Image loading pauses while the list flings but not during ordinary scrolling.
        mPullRefreshListView
                .setOnScrollListener(new PauseOnScrollListener(mBitmapUtils,
                        false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        loadWonderfulSubscribe();
	}

	/**
	 * Requests page pageno with 20 per page; the callbacks read pageno again when the response
	 * arrives.
	 */
	private void loadWonderfulSubscribe() {
		 Map<String, Object> map = new HashMap<String, Object>();
	        map.put("action", "list");
	        map.put("per", 20);
	        map.put("page", pageno);
	        map.put("db", "songyuan");
	        WomediaApplication womeiApp = Womedia.getInstance(getActivity()).getApp();
	        String url = womeiApp.getUrl("http://news.example/api/a/baoliao.ashx", map);
	        HttpUtils httpUtils = new HttpUtils();
	        // Cached GET responses expire after 500 milliseconds, so a quick repeat of the same
	        // URL may reuse the cached reply.
	        httpUtils.configDefaultHttpCacheExpiry(500);
	        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

	            public void onSuccess(ResponseInfo<String> info) {
	                try {
	                	PeopleVoices voice = JsonParser.parseJsonStrToBean(info.result, PeopleVoices.class);
	                	// The error code is numeric and 0 means success; if parsing yields null,
	                	// this call throws and the catch shows json_error.
	                	if(voice.getError() == 0){
	                		List<PeopleVoice> voices = voice.getData();
	                		// Fewer than the requested 20 items marks the last page; for example,
	                		// 5 items on page 2 sets pagecount to 2.
	                		if (voices == null || voices.size() < 20) {
	                            pagecount = pageno;
	                        }
	                		if (pageno == 1) {
		                         // Page 1 replaces the list as received; unlike the newspaper
		                         // grid, items are not filtered.
		                         adapter.setList(voices);
		                     } else if (voices != null) {
		                         for (PeopleVoice audios : voices) {
		                             adapter.getList().add(audios);
		                         }
		                     }
	                		 adapter.notifyDataSetChanged();
		                     // Hides the placeholder image after any successful page.
		                     load_null_image.setVisibility(View.GONE);
	                	}
	                } catch (Exception e) {
	                	Womedia.getInstance(getActivity()).toast(R.string.json_error);
	                } finally {
	                    mPullRefreshListView.onRefreshComplete();
	                }
	            }

	            public void onFailure(HttpException error, String msg) {
	                if (pageno > 1) {
	                    pageno--;// 下次仍请求这一页
	                }
	                // Switches the empty view to the failure image, so a list left empty shows the
	                // failure image instead.
	                mPullRefreshListView.setEmptyView(load_failure_image);
	                load_null_image.setVisibility(View.GONE);
	                mPullRefreshListView.onRefreshComplete();
	                Womedia.getInstance(getActivity()).toast(R.string.http_error);
	            }
	        });

	}

	@OnItemClick({R.id.pull_to_refresh_listview})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list puts its own header row at position 0, so item positions are
		// offset by one.
		PeopleVoice peopleVoice = adapter.getList().get(position - 1);
		Intent intent = null;
		// A zhibo_id of "0" opens the details screen with the item as JSON; any other value opens
		// LiveActivity with that id and the ali_url.
		if("0".equals(peopleVoice.getZhibo_id())) {
			intent = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
			intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(peopleVoice));
		} else {
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", peopleVoice.getZhibo_id());
			intent.putExtra("ali_url", peopleVoice.getAli_url());
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	/**
	 * Fires each time the last row becomes visible; past the last page it only shows a toast and
	 * ends any running refresh.
	 */
	public void onLastItemVisible() {
		if (pageno < pagecount) {
            pageno++;
            loadWonderfulSubscribe();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity()
		                .getApplicationContext(), System.currentTimeMillis(),
		                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
		                        | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resets paging so the response replaces the list, and so paging is allowed again after an
        // earlier short page.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadWonderfulSubscribe();
	}

}
