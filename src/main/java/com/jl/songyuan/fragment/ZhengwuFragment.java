/*
 * Shows one news category as a pull-to-refresh grid of groups, where each group is a Newses
 * holding a list of items. When the view is created, it either rebuilds the groups from cached
 * database rows or fetches page 1 from the server. Later pages are fetched when the last item
 * becomes visible, and they are appended. A page-1 response replaces the adapter's list and is
 * written back on the app's executor by DbOpt, which also stores the category refresh time that
 * the cache check reads. pageno and pagecount are shared by the scroll, refresh and response paths
 * to decide when paging stops.
 */
package com.jl.songyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.activity.AtlasActivity;
import com.jl.songyuan.activity.LiveActivity;
import com.jl.songyuan.activity.SpecialActivity;
import com.jl.songyuan.activity.WebviewActivity;
import com.jl.songyuan.adapter.ZhengwuAdapter;
import com.jl.songyuan.model.Huodong;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.NewsClassify;
import com.jl.songyuan.model.Newses;
import com.jl.songyuan.model.NewsesSet;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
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

public class ZhengwuFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<GridView>, PullToRefreshBase.OnLastItemVisibleListener {

	private BitmapUtils mBitmapUtils;
	@ViewInject(R.id.pull_to_refresh_gridview)
	private PullToRefreshGridView  mPullRefreshGridView;
	private ZhengwuAdapter adapter;
	private NewsClassify newsClassify;
	/**
	 * Page number of the latest request, starting at 1; it is raised before each next-page request
	 * and reset to 1 by a pull refresh.
	 */
	private int pageno = 1;
	
	/**
	 * pagecount stays Integer.MAX_VALUE until a short page reveals the last page number, so paging
	 * has no limit before that.
	 */
	private int numColumns,pagecount=Integer.MAX_VALUE;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private DbUtils db ;
	/**
	 * Inflated in onCreateView but used only after a failed request, as the grid's empty view.
	 */
	private ImageView load_failure_image;
	/**
	 * The category travels as JSON in the arguments and is parsed back in onViewCreated, so the
	 * fragment can be rebuilt from its Bundle.
	 */
	public static ZhengwuFragment newInstance(NewsClassify newsClassify,int numColumns){
		ZhengwuFragment fragment=new ZhengwuFragment();
		Bundle args = new Bundle();
		args.putString("newsClassify", JsonParser.parseBeanToJson(newsClassify));
		args.putInt("numColumns", numColumns);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_gridview_layout, null);
		load_failure_image=(ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Injection must run on the inflated view before onViewCreated touches
		// mPullRefreshGridView or load_null_image.
		ViewUtils.inject(this, view);
		db=Womedia.getInstance(getActivity()).getApp().getDb();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils=BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);//设置加载中的图片
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);//加载失败的图片
		mBitmapUtils.configThreadPoolSize(20);//线程数目
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(true);//启用溢出
		// The same column count sets the grid's columns and is passed to the adapter.
		numColumns=getArguments().getInt("numColumns");
		mPullRefreshGridView.getRefreshableView().setNumColumns(numColumns);
		adapter=new ZhengwuAdapter(getActivity(), mBitmapUtils, numColumns,0.75f);
		mPullRefreshGridView.setAdapter(adapter);
		mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshGridView.setOnLastItemVisibleListener(this);
		mPullRefreshGridView.setOnRefreshListener(this);
		String jsonStr=getArguments().getString("newsClassify");
		newsClassify=JsonParser.parseJsonStrToBean(jsonStr, NewsClassify.class);
		//判断是否读数据库，刷新要超过10分钟，或者没网的情况下，读数据库
		if(System.currentTimeMillis()-newsClassify.getLastTime()<600000
				||Womedia.getInstance(getActivity()).getApp().checkNetworkInfo()==1){
			try {
				// The cache is used when the last refresh is under 600000 ms (10 minutes) old, or
				// when the app's network check returns 1. Rows come back ordered by postion, and
				// consecutive rows with the same postion become one Newses whose type comes from
				// its first row; for example, postions 0,0,1 give two groups of two and one items.
				List<Huodong> huodongs=db.findAll(Selector.from(Huodong.class).where("category", "=", newsClassify.getId()).orderBy("postion"));
				if(huodongs!=null){
					List<Newses> listNewses=new ArrayList<Newses>(); 
					// -1 never equals a stored postion because DbOpt numbers from 0, so the first
					// row always opens a group.
					int postion=-1;
					List<Huodong> listHuodong=null;
					for(Huodong huodong:huodongs){
						if(postion!=huodong.getPostion()){
							postion=huodong.getPostion();
							Newses newses=new Newses();
							listHuodong=new ArrayList<Huodong>();
							newses.setType(huodong.getType());
							newses.setList(listHuodong);
							listNewses.add(newses);
						}
						listHuodong.add(huodong);
					}
					// The cached path leaves pagecount unknown, so scrolling to the end still
					// requests page 2 from the server.
					adapter.setList(listNewses);
					load_null_image.setVisibility(View.GONE);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			loadNews();
		}
	}

	private void loadNews() {
		// Asks for 20 groups per page for this category; the 20 must match the size test in
		// onSuccess.
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("category",newsClassify.getId() );
		params.put("db", "songyuan");
		String url=Womedia.getInstance(getActivity()).getApp().getUrl("http://news.example/api/a/posts.ashx", params);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					NewsesSet  newsesSet=JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
					if(newsesSet!=null && "0".equals(newsesSet.getError())){
						List<Newses> listNews=newsesSet.getData();
						// A reply with no list is an empty page, which empties the grid and the cache.
						if(listNews==null){
							listNews=new ArrayList<Newses>();
						}
						// A page with fewer than 20 groups is the last one: if page 3 returns 12,
						// pagecount becomes 3, and the next onLastItemVisible finds 3<3 false and
						// only shows the last-page toast.
						if(listNews==null||listNews.size()<20){
							//代表最后一页，并且最后一页为0，也算最后一页，
							pagecount=pageno;
						}
						if(pageno==1){
							// Only page 1 stamps the refresh time; DbOpt then writes this field to
							// the database along with the rows.
							newsClassify.setLastTime(System.currentTimeMillis());
							//跳过没有内容的分组
							List<Newses> newseses=new ArrayList<Newses>();
							for(Newses newses:listNews){
								if(newses.getList()!=null && newses.getList().size()>0){
									newseses.add(newses);
								}
							}
							// The adapter gets only non-empty groups, but DbOpt receives the full
							// list and filters it itself.
							adapter.setList(newseses);
							//写数据库
							Womedia.getInstance(getActivity()).getApp().getExecutor().execute(new DbOpt(newsClassify, listNews));
						}else{
							if(listNews!=null){
								for(Newses newses:listNews ){
									if(newses.getList()!=null && newses.getList().size()>0){
										// Later pages append to the adapter's existing list in
										// place, and a single notify follows below.
										adapter.getList().add(newses);
										}
								}
							}
						}
						adapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				}finally {
					// Stops the refresh indicator even when parsing throws.
					mPullRefreshGridView.onRefreshComplete();
				}
				
			}

			@Override
			public void onFailure(HttpException e, String info) {
				// The failure image becomes the grid's empty view, so it appears only while the
				// adapter has no items.
				mPullRefreshGridView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshGridView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
			
		});
		
	}

	/**
	 * Replaces the cached rows for one category: it stores the refresh time, deletes the
	 * category's Huodong rows, then saves each non-empty group's items tagged with category, type
	 * and a position. It runs on the app executor, and a DbException stops the remaining writes
	 * and is only printed.
	 */
	class DbOpt implements Runnable{
		private DbUtils db;
		private NewsClassify mNewsClassify;
		private List<Newses> listNewses;
		public DbOpt(NewsClassify newsClassify,List<Newses> listNewses) {
			mNewsClassify=newsClassify;
			this.listNewses=listNewses;
			db=Womedia.getInstance(getActivity()).getApp().getDb();
		}

		@Override
		public void run() {
			try {
				// Only the lastTime column of the category row is updated.
				db.update(mNewsClassify, "lastTime");
				db.delete(Huodong.class, WhereBuilder.b("category", "=", mNewsClassify.getId()));
				//只给非空分组连续编号
				int postion=0;
				for(Newses newses:listNewses){
					if(newses.getList()!=null && newses.getList().size()>0){
						for(News news:newses.getList()){
							news.setCategory(newsClassify.getId());
							news.setType(newses.getType());
							// For example, groups of 2, 0 and 1 items store postion 0 on the first
							// two items and 1 on the last, which matches the groups the adapter
							// shows.
							news.setPostion(postion);
						}
						db.saveAll(newses.getList());
						postion++;
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
	}

	@OnItemClick(R.id.pull_to_refresh_gridview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  // A tap opens the first item of the tapped group, and that item's label chooses the
		  // target screen.
		  Newses newses=adapter.getList().get(position);
		  News news=newses.getList().get(0);
	      Intent intent;
		 if("4".equals(news.getLabel())){
			 intent = new Intent(getActivity(),WebviewActivity.class);  
			 intent.putExtra("id", news.getId());
			 intent.putExtra("iscomment", news.isIscomment());
		 }else if("3".equals(news.getLabel())){
			 intent = new Intent(getActivity(),LiveActivity.class);  
			 intent.putExtra("category", news.getKeys());
			 intent.putExtra("ali_url", news.getAli_url());
		 }else if("2".equals(news.getLabel())){
			 intent = new Intent(getActivity(),SpecialActivity.class);
			 intent.putExtra("topicid", news.getKeys());
		 }else if("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())){
			 intent = new Intent(getActivity(),AtlasActivity.class); 
			 intent.putExtra("id", news.getId());
		 }else{
			 intent = new Intent(getActivity(),WebviewActivity.class);  
			 intent.putExtra("id", news.getId());
			 intent.putExtra("iscomment", news.isIscomment());
		 }
		 // These extras are added for every target, on top of the per-screen extras above.
		 intent.putExtra("link", news.getLink());
		 intent.putExtra("sharelink", news.getShare_url());
		 intent.putExtra("title", news.getTitle());
		 intent.putExtra("sharePic", news.getPic());
		 intent.putExtra("des", news.getDes());
	      getActivity().startActivity(intent);
	      getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	@Override
	public void onLastItemVisible() {
		// pageno is raised before the request so that onSuccess appends. Once pageno reaches
		// pagecount, no request is sent and the pull indicator is stopped here instead.
		if(pageno<pagecount){
			pageno++;
			loadNews();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshGridView.onRefreshComplete();
		}
		
	}
	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// The pull header shows when this refresh began, as an abbreviated date and time.
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting to page 1 makes the response replace the list rather than append to it, and
		// the last page is unknown again.
		pageno=1;
		pagecount=Integer.MAX_VALUE;
		loadNews();
		
	}
	
}
