/*
 * Shows one news category in a pull-to-refresh list, filled either from the network twenty groups
 * per page or from rows cached in a local database. Once the activity exists, InitAsyncTask loads
 * the set of read news and builds the adapter. It then either fetches from the network or runs
 * InitFromDb, depending on how old the last fetch is and on a network check. A fresh first page
 * replaces the list, and DbOpt rewrites that category's cached rows on an executor; later pages
 * are appended. Tapping an item marks it read, opens a screen chosen by its label, and on return
 * greys the item's title.
 */
package com.jl.songyuan.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.WomediaConstants;
import com.jl.songyuan.activity.AtlasActivity;
import com.jl.songyuan.activity.LiveActivity;
import com.jl.songyuan.activity.SpecialActivity;
import com.jl.songyuan.activity.WebviewActivity;
import com.jl.songyuan.adapter.NewsAdapter;
import com.jl.songyuan.model.Huodong;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.NewsClassify;
import com.jl.songyuan.model.Newses;
import com.jl.songyuan.model.NewsesSet;
import com.jl.songyuan.model.ReadNews;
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

public class NewsFragment extends Fragment implements OnRefreshListener<ListView>, OnLastItemVisibleListener {

	/**
	 * Matched in onActivityResult so that only returns from a news screen trigger the read-state
	 * update.
	 */
	private static final int START_NEWS_REQUEST_CODE = 1009 ;
	
	private BitmapUtils mBitmapUtils;
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	private ImageView load_failure_image;
	
	private NewsAdapter mNewsAdapter ;
	private NewsClassify newsClassify ;
	private DbUtils db ;
	/**
	 * Maps news id to title for every read item; it is filled from the database by InitAsyncTask,
	 * handed to the adapter, and extended on each click.
	 */
	private Map<String, String> readNewsMap ;
	private InitAsyncTask mInitAsyncTask ;
	private InitFromDb mInitFromDb ;
	
	/**
	 * Paging works as in the list's short-page rule: pagecount drops to pageno once a page returns
	 * fewer than 20 groups.
	 */
	private int pageno = 1 ;
	private int pagecount = Integer.MAX_VALUE;
	
	/**
	 * The category is stored as JSON in the arguments, which the framework keeps across
	 * re-creation; it is parsed back in InitAsyncTask.onPostExecute.
	 */
	public static synchronized NewsFragment newInstance(NewsClassify newsClassify){
		NewsFragment newsFragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putString("newsClassify", JsonParser.parseBeanToJson(newsClassify));
		newsFragment.setArguments(args);
		return newsFragment ;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		
		ViewUtils.inject(this, view);
		
		// Set here because InitAsyncTask reads it on a background thread, and onCreateView runs
		// before onActivityCreated starts that task.
		db = Womedia.getInstance(getActivity()).getApp().getDb();
		
		// A static field shared by every NewsFragment; it is reset to -1 whenever a view is
		// created, so a position from an earlier view is not reused.
		WomediaConstants.readNewsItem = -1 ;
		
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
		
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Started only once the activity exists, because its onPostExecute sets the adapter on the
		// injected list.
		mInitAsyncTask = new InitAsyncTask();
		mInitAsyncTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mInitFromDb != null){
			mInitFromDb.cancel(true);
		}
		if(mInitAsyncTask != null){
			mInitAsyncTask.cancel(true);
		}
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The ad row's rotation would otherwise keep reposting, holding the adapter and activity.
		if(mNewsAdapter != null){
			mNewsAdapter.stopAdRotation();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return of either RESULT_OK or RESULT_CANCELED greys the title; any other result code
		// is ignored.
		if (resultCode == getActivity().RESULT_OK && requestCode == START_NEWS_REQUEST_CODE) {
			changeNewsReadState();
		}
		if (resultCode == getActivity().RESULT_CANCELED && requestCode == START_NEWS_REQUEST_CODE) {
			changeNewsReadState();
		}
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Stores the raw list position, header included, which changeNewsReadState later uses for
		// both the adapter index and the child index.
		WomediaConstants.readNewsItem = position ;
		
		// Each adapter entry is a group, and a tap always acts on that group's first News; the
		// minus one skips the header row.
		final News news = mNewsAdapter.getList().get(position - 1).getList().get(0);

		final ReadNews readNews = new ReadNews();
		readNews.setId(news.getId());
		readNews.setTitle(news.getTitle());
		// The adapter reads this map on the UI thread, so it is written here, not by the executor.
		readNewsMap.put(news.getId(), news.getTitle());
		// The database write runs on the shared executor so the click does not block the UI
		// thread.
		Womedia.getInstance(getActivity()).getApp().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					db.saveOrUpdate(readNews);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		
		Intent intent = null ;
		if("4".equals(news.getLabel())){//投票组件
			intent = new Intent(getActivity(), WebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		}else if("3".equals(news.getLabel())){//直播组件 
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", news.getKeys());
			intent.putExtra("ali_url", news.getAli_url());
		}else if("2".equals(news.getLabel())){//专题组件
			intent = new Intent(getActivity(), SpecialActivity.class);
			intent.putExtra("topicid", news.getKeys());
		}else if("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())){//图集
			intent = new Intent(getActivity(), AtlasActivity.class);
			intent.putExtra("id", news.getId());
		}else{
			intent = new Intent(getActivity(), WebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		}
		
		// These extras are added for every branch, whichever activity was chosen.
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());
		
		startActivityForResult(intent, START_NEWS_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	/**
	 * Fetches page pageno of this category and either replaces or appends to the adapter list, as
	 * in the paging rule above.
	 */
	@SuppressWarnings("unchecked")
	private void loadNews(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("category", newsClassify.getId());
		params.put("db", "songyuan");
		String ImageFoucsUrl = Womedia.getInstance(getActivity()).getApp().getUrl("http://api.example/api/a/posts.ashx",params);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, ImageFoucsUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
					// Here the error code is compared as a string, and a null parse result is
					// treated the same as an error.
					if (newsesSet != null && "0".equals(newsesSet.getError())) {
						List<Newses> list = newsesSet.getData();
						
						if(null == list || list.size() < 20){
							pagecount = pageno ;
						}
						
						if(pageno == 1){
							// Only the in-memory copy is stamped here; DbOpt saves lastTime, which
							// InitAsyncTask later compares against ten minutes.
							newsClassify.setLastTime(System.currentTimeMillis());
							
							/**加载正常新闻*/
							List<Newses> listnews = new ArrayList<Newses>();
							for(Newses ns : list){
								if(ns.getList() != null && ns.getList().size() > 0){
									listnews.add(ns);
								}
							}
							mNewsAdapter.setList(listnews);
							
							// DbOpt receives the unfiltered list and skips empty groups itself, so
							// the cached positions line up with the adapter entries.
							Womedia.getInstance(getActivity()).getApp().getExecutor().execute(new DbOpt(newsClassify, list));
						}else if(null != list){
							for(Newses news : list ){
								/**加载正常新闻*/
								if(news.getList() != null && news.getList().size() > 0){
									mNewsAdapter.getList().add(news);
								}
							}
						}
						
						mNewsAdapter.notifyDataSetChanged();
						
						load_null_image.setVisibility(View.GONE);
					}
				}catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException arg0,  String arg1) {
				// Example: if the request for page 4 fails, pageno drops to 3, and the next
				// last-item event asks for page 4 again.
				if(pageno > 1){
					pageno = pageno - 1 ;// 下次仍请求这一页
				}
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}

		});		
	}
	
	class InitAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Built on the background thread and handed to the adapter only in onPostExecute, on
			// the UI thread.
			readNewsMap = new HashMap<String, String>();
			List<ReadNews> readNewses = null;
			try {
				readNewses = db.findAll(ReadNews.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (readNewses != null) {
				for (ReadNews readNews : readNewses) {
					readNewsMap.put(readNews.getId(), readNews.getTitle());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may already be detached when the task finishes, and getActivity or
			// getArguments would then fail.
			if(!isAdded()){
				return ;
			}
			
			// newsClassify is first set here, so loadNews and InitFromDb must not run before this
			// point.
			newsClassify = JsonParser.parseJsonStrToBean(getArguments().getString("newsClassify"),NewsClassify.class);
			mNewsAdapter = new NewsAdapter(getActivity(), mBitmapUtils, readNewsMap,newsClassify);
			mPullRefreshListView.setAdapter(mNewsAdapter);

			// Example: if the last fetch was 4 minutes ago, 240000 < 600000, so the cached rows
			// are shown instead of fetching.
			if(System.currentTimeMillis() - newsClassify.getLastTime() >= 10 * 60 * 1000
					&& Womedia.getInstance(getActivity()).getApp().checkNetworkInfo() != 1){
				loadNews();
			}else{
				mInitFromDb = new InitFromDb();
				mInitFromDb.execute();
			}
		}

	}
	
	/**
	 * Rebuilds the groups from cached rows sorted by postion; each run of rows sharing one postion
	 * becomes a single Newses whose type comes from the run's first row.
	 */
	class InitFromDb extends AsyncTask<Void, Void, List<Newses>> {
		
		@Override
		protected List<Newses> doInBackground(Void... params) {
			List<Newses> listNews = new ArrayList<Newses>();
			try {
				List<Huodong> listhuodong = db.findAll(Selector
						.from(Huodong.class)
						.where("category", "=", newsClassify.getId())
						.orderBy("postion"));
				// Returns null rather than an empty list to signal that nothing is cached; on a
				// DbException, whatever was built so far is returned and shown.
				if(listhuodong == null || listhuodong.size() < 1){
					return null;// loadNews() runs on the UI thread, in onPostExecute
				}else {
					int postion = -1 ;
					List<Huodong> listhuodongs = null ;
					Newses newses ;
					for(Huodong hd : listhuodong){
						// Example: postions 0, 0, 1 produce two groups of sizes 2 and 1; this
						// grouping relies on the orderBy above.
						if(postion != hd.getPostion()){
							postion = hd.getPostion();
							newses = new Newses();
							listhuodongs = new ArrayList<Huodong>();
							newses.setType(hd.getType());
							newses.setList(listhuodongs);
							listNews.add(newses);
						}
						
						listhuodongs.add(hd);
					}
				}	 
			} catch (DbException e) {
				e.printStackTrace();
			}

			return listNews;
		}

		@Override
		protected void onPostExecute(List<Newses> result) {
			if(!isAdded()){
				return ;
			}
			if(result == null){
				loadNews();
				return ;
			}
			// The cached groups replace the list while pageno stays 1, so the next last-item event
			// requests page 2 from the network.
			mNewsAdapter.setList(result);
			mNewsAdapter.notifyDataSetChanged();
			load_null_image.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageno = 1 ;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}
	
	@Override
	public void onLastItemVisible() {
		if(pageno < pagecount){
			pageno = pageno + 1 ;
			loadNews();	
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	/**
	 * Greys the title of the last clicked row, but only when that row is on screen and its view
	 * type is 1, 5 or 6.
	 */
	public void changeNewsReadState(){
		if(mNewsAdapter == null){
			return ;
		}
		int type = mNewsAdapter.getItemViewType(WomediaConstants.readNewsItem - 1);
		if(type == 1 || type == 5 || type == 6){
			ListView listView = mPullRefreshListView.getRefreshableView();
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			if(listView != null){
				// Both numbers count the header row, so the difference is the child index;
				// clicking position 7 with position 3 first visible gives child 4.
				View view = mPullRefreshListView.getRefreshableView().getChildAt(WomediaConstants.readNewsItem - firstVisiblePosition);
				if(view != null){
					TextView mTitleTextView = (TextView) view.findViewById(R.id.news_item_title);
					mTitleTextView.setTextColor(getResources().getColor(R.color.darker_gray));
					mNewsAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Replaces the cached rows for one category: it saves lastTime, deletes the category's rows,
	 * then saves the items of each non-empty group.
	 */
	class DbOpt implements Runnable{
		private NewsClassify mNewsClassify ;
		private List<Newses> listNewses ;
		private DbUtils db ;
		
		public DbOpt(NewsClassify mNewsClassify,List<Newses> listNewses){
			this.mNewsClassify = mNewsClassify ;
			this.listNewses = listNewses ;
			// The database handle is resolved in the constructor, on the calling thread, and not
			// inside run.
			db = Womedia.getInstance(getActivity()).getApp().getDb();
		}
		@Override
		public void run() {
			try {
				db.update(this.mNewsClassify, "lastTime");
				db.delete(Huodong.class, WhereBuilder.b("category", "=", mNewsClassify.getId()));
				// Counts only non-empty groups, so group sizes 3, 0 and 2 give postions 0 and 1,
				// matching the adapter's indexes.
				int postion = 0 ;
				for(Newses ns : listNewses){
					if(ns.getList() != null && ns.getList().size() > 0){
						for(News n : ns.getList()){
							n.setCategory(newsClassify.getId());
							n.setType(ns.getType());
							n.setPostion(postion);
						}
						
						db.saveAll(ns.getList());
						postion++;
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
}
