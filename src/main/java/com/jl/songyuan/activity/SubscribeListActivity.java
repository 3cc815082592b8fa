/*
 * Lists articles from one subscription source, page by page, from a remote JSON endpoint. Pulling
 * down refreshes the list, and the next page loads when the last row becomes visible. The source
 * comes from the "subscribe" extra. The right action-bar button adds or removes a Gzh row for that
 * source in the local database, and `change` reports this to the caller as "dataChange" on back.
 * pageno and pagecount drive paging: onLastItemVisible advances pageno, loadWonderfulSubscribe
 * fetches that page, and a short page sets pagecount so no further page is asked for; onRefresh
 * resets both. Tapping a row opens SubscribeDetailsActivity with last=true.
 */
package com.jl.songyuan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.adapter.WonderfulSubscribeAdapter;
import com.jl.songyuan.model.Gzh;
import com.jl.songyuan.model.Subscribe;
import com.jl.songyuan.model.Subscribes;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信推荐显示的列表
 * 
 */
@ContentView(R.layout.pull_to_refresh_listview_layout)
public class SubscribeListActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	/**
	 * Taken from the app object; settingActionBar reads and writes Gzh rows through it.
	 */
	private DbUtils db;// 数据库操作对象

	/**
	 * Non-null when this source is stored locally; the delete branch of the right button uses its
	 * gzhid.
	 */
	private Gzh gzh;
	
	private Subscribe mSubscribe;

	private BitmapUtils mBitmapUtils;// 组件--执行图片查看 下载 缓冲功能

	private WonderfulSubscribeAdapter adapter;

	/**
	 * Starts at 1; when a request fails it is stepped back, so the same page is asked for again.
	 */
	private int pageno = 1;// 当前页数

	/**
	 * MAX_VALUE means the last page is not yet known; it is set to a page number once that page
	 * returns fewer than 20 items.
	 */
	private int pagecount = Integer.MAX_VALUE;// 总页数

	/**
	 * Inflated with no parent and made the list's empty view only after a network failure.
	 */
	private ImageView load_failure_image;

	private boolean change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		load_failure_image = (ImageView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.load_failure_image_layout, null);
		// loadWonderfulSubscribe reads the source id from mSubscribe, so this screen expects the
		// extra to be present.
		mSubscribe = JsonParser.parseJsonStrToBean(getIntent().getStringExtra("subscribe"), Subscribe.class);
		// db must be set before settingActionBar, which queries it for the saved source.
		db = Womedia.getInstance(this).getApp().getDb();
		settingActionBar(); // 设置ActionBar
		// 注意这两行代码是显示图片核心部分
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);

		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image); // 正在加载默认图像
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image); // 加载失败默认图像
		// Allows up to 20 image loads to run at once.
		mBitmapUtils.configThreadPoolSize(20);

		// 设置上拉刷新或下拉刷新
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置可以超过顶部、底部
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new WonderfulSubscribeAdapter(this, mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		// 创建自定义的OnScrollListener，
		// 负责在onScrollStateChanged方法中判断当前的状态是否是SCROLL_STATE_FLING，
		// 并根据是否在快速滚动而决定暂停或恢复图片加载
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		// The first load asks for page 1, and that response replaces the adapter's list.
		loadWonderfulSubscribe();// 加载微信推荐
	}

	/**
	 * 设置ActionBar
	 */
	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});

		right.setVisibility(View.VISIBLE);
		// Looks up the stored row by gzhid; a DbException leaves gzh null, so the add icon is
		// shown.
		if (mSubscribe != null && mSubscribe.getGzhid() != null) {
			try {
				gzh = db.findById(Gzh.class, mSubscribe.getGzhid());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if (gzh != null) {
			right.setImageResource(R.drawable.reduce);
			// The tag holds the drawable id now shown, and the click handler chooses add or delete
			// from the tag, not from gzh.
			right.setTag(R.drawable.reduce);
		} else {
			right.setImageResource(R.drawable.add_subscribe_icon);
			right.setTag(R.drawable.add_subscribe_icon);
		}
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// change flips on every tap that saves or deletes, so add then remove leaves it false
				// and the caller sees no change. A failed save or delete flips it back.
				change = !change;
				int id = (Integer) v.getTag();
				if (id == R.drawable.add_subscribe_icon) {
					try {
						// A new Gzh is built from the entry's id, image link and source name; gzh
						// keeps it so a later delete uses its id.
						gzh = new Gzh();
						gzh.setGzhid(mSubscribe.getGzhid());
						gzh.setHeadimage(mSubscribe.getImglink());
						gzh.setSourcename(mSubscribe.getSourcename());
						db.save(gzh);
						right.setImageResource(R.drawable.reduce);
						right.setTag(R.drawable.reduce);
					} catch (Exception e) {
						change = !change;
						Womedia.getInstance(SubscribeListActivity.this).toast(R.string.add_subscribe_fail);
						return;
					}
					Womedia.getInstance(SubscribeListActivity.this).toast(R.string.add_subscribe_suc);
				} else if (id == R.drawable.reduce) {
					try {
						// Deletes by the held gzh's id; gzh itself is kept, and a later add
						// replaces it with a new object.
						db.deleteById(Gzh.class, gzh.getGzhid());
						right.setImageResource(R.drawable.add_subscribe_icon);
						right.setTag(R.drawable.add_subscribe_icon);
					} catch (Exception e) {
						change = !change;
						Womedia.getInstance(SubscribeListActivity.this).toast(R.string.cancel_subscribe_fail);
						return;
					}
					Womedia.getInstance(SubscribeListActivity.this).toast(R.string.cancel_subscribe_suc);
				}
			}

		});

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(mSubscribe == null ? "" : mSubscribe.getSourcename());
	}

	/**
	 * 加载微信推荐
	 */
	private void loadWonderfulSubscribe() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "list");// 接口方法
		// Page size 20 is also the limit below which a response counts as the last page.
		map.put("per", 20);// 每页的条目数
		map.put("page", pageno);// 请求的页码
		map.put("gzhid", mSubscribe.getGzhid());
		map.put("db", "songyuan");
		String serverUrl = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/dy/wx_con.ashx",
				map);// 服务器地址
		final int page = pageno;// 本次请求的页码，刷新后迟到的回复仍按它处理
		// 发送HttpClient请求
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, serverUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Subscribes list = JsonParser.parseJsonStrToBean(responseInfo.result, Subscribes.class);
					// A non-zero error leaves the list untouched and steps back the page it asked
					// for.
					if (list.getError() == 0) {
						List<Subscribe> mlist = list.getData();
						// Example: page 3 returns 7 items, so pagecount becomes 3, and the next
						// onLastItemVisible at pageno 3 shows is_last_page instead of fetching. A
						// null data list also ends paging.
						if (mlist == null || mlist.size() < 20) {
							pagecount = page;// 已经是最后一页
						}
						// Page 1 replaces the adapter's list, which may be null; later pages
						// append to getList(), so they rely on a list set by an earlier page-1
						// response.
						if (page == 1) {
							adapter.setList(mlist);
						} else {
							if (mlist != null) {
								for (Subscribe t : mlist) {
									adapter.getList().add(t);
								}
							}
						}
						adapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					} else if (pageno > 1) {
						--pageno;// 下次仍请求这一页
					}
				} catch (Exception e) {
					// A parse failure or missing body only shows a toast; the finally block ends
					// the refresh indicator on every path.
					Womedia.getInstance(SubscribeListActivity.this).toast(R.string.json_error);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure steps back the page the same way as an error response, and
				// switches the empty view to the failure image.
				if (pageno > 1) {
					--pageno;// 下次仍请求这一页
				}
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(SubscribeListActivity.this).toast(R.string.http_error);
			}
		});
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one for the header row that PullToRefreshListView adds, so
		// position 1 maps to item 0.
		Subscribe t = adapter.getList().get(position - 1);
		Intent intent = new Intent(this, SubscribeDetailsActivity.class);
		intent.putExtra("subscribe", JsonParser.parseBeanToJson(t));
		// last=true hides the detail screen's button that would open this list again.
		intent.putExtra("last", true);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// Example: with pageno 2 and pagecount still MAX_VALUE, pageno becomes 3 and page 3 is
		// fetched.
		if (pageno < pagecount) {
			++pageno;
			loadWonderfulSubscribe();
		} else {
			Womedia.getInstance(this).toast(R.string.is_last_page);
			// No request is sent on this path, so the refresh indicator is ended here directly.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Builds the abbreviated date-and-time label shown as the last-updated text in the pull
		// header.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Restarting at page 1 makes the response replace the whole list, and the last page is
		// unknown again.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadWonderfulSubscribe();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns the same result as the back icon, so the caller sees dataChange whichever
			// way the user leaves.
			setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
