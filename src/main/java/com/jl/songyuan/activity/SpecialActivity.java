/*
 * Lists the news of the topic passed as "topicid", 20 groups per page, each row showing its
 * group's first news. A pull down reloads page 1, and reaching the last item loads the next page
 * until a short page marks the end. A tap opens the item's screen according to its label, and the
 * bar's right button opens a share board for the topic.
 */
package com.jl.songyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.jl.songyuan.adapter.SpecialAdapter;
import com.jl.songyuan.model.News;
import com.jl.songyuan.model.Newses;
import com.jl.songyuan.model.NewsesSet;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题: the news of the topic "topicid", paged like the other lists; a tap opens the item as the news
 * list does, and the bar's right button shares the topic.
 */
@ContentView(R.layout.pull_to_refresh_listview_layout)
public class SpecialActivity extends ActionBarBaseActivity implements OnRefreshListener<ListView>, OnLastItemVisibleListener {
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	/**
	 * Holds the groups shown; every group it holds has at least one news, which onItemClick needs.
	 */
	private SpecialAdapter adapter;
	private String topicid;
	/**
	 * pageno is the 1-based page last requested, and pagecount stays MAX_VALUE until a short page
	 * reveals the last page.
	 */
	private int pageno = 1;
	private int pagecount = Integer.MAX_VALUE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		topicid = intent.getStringExtra("topicid");
		// Falls back to the app name when no title is passed.
		final String title = TextUtils.isEmpty(intent.getStringExtra("title")) ? getString(R.string.app_name) : intent.getStringExtra("title");
		// Falls back to the default share text.
		final String des = TextUtils.isEmpty(intent.getStringExtra("des")) ? getString(R.string.share_content) : intent.getStringExtra("des");
		// Uses "link" when no separate share link is given.
		final String sharelink = TextUtils.isEmpty(intent.getStringExtra("sharelink")) ? intent.getStringExtra("link") : intent.getStringExtra("sharelink");
		String sharePic = intent.getStringExtra("sharePic");
		// Uses the launcher icon when no share picture is given.
		final UMImage shareImage = TextUtils.isEmpty(sharePic) ? new UMImage(this, R.drawable.ic_launcher) : new UMImage(this, sharePic);

		showBackBar();
		actionBarTitle.setText(title);
		// Success and error are toasted; a cancel does nothing.
		final UMShareListener shareListener = new UMShareListener() {
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(SpecialActivity.this).toast(R.string.share_suc_str);
			}

			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(SpecialActivity.this).toast(R.string.share_fail_str);
			}

			public void onCancel(SHARE_MEDIA platform) {
			}
		};
		// The board offers four platforms, and a tap builds a new share for the chosen one with
		// the text, image, title and link worked out above.
		final ShareAction shareAction = new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
				.setShareboardclickCallback(new ShareBoardlistener() {
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						new ShareAction(SpecialActivity.this).withText(des).withMedia(shareImage).withTitle(title)
								.withTargetUrl(sharelink).setPlatform(share_media).setCallback(shareListener).share();
					}
				});
		// This must run after showBackBar, which hides the right button.
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.news_share_icon_white);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareAction.open();
			}
		});

		BitmapUtils bitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		// Both placeholders are set before the adapter gets bitmapUtils.
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		adapter = new SpecialAdapter(this, bitmapUtils, topicid);
		// Only a pull down refreshes; later pages load from onLastItemVisible.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		load();
	}

	private void load() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("topicid", topicid);
		// The page size here must match the 20 checked for a short page below.
		params.put("page", pageno);
		params.put("per", 20);
		params.put("db", "songyuan");
		String url = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/a/posts_zt.ashx", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
					// Any error other than "0" changes nothing but ends the refresh in finally.
					if (newsesSet != null && "0".equals(newsesSet.getError())) {
						List<Newses> list = new ArrayList<Newses>();
						if (newsesSet.getData() != null) {
							for (Newses ns : newsesSet.getData()) {
								// Groups with no news are dropped.
								if (ns.getList() != null && ns.getList().size() > 0) {
									list.add(ns);
								}
							}
						}
						// The check counts the raw groups before filtering; example: page 3
						// returning 12 groups sets pagecount to 3, so the next scroll to the end
						// only shows the last-page toast.
						if (newsesSet.getData() == null || newsesSet.getData().size() < 20) {
							pagecount = pageno;
						}
						// Page 1 replaces the list, and later pages append to it.
						if (pageno == 1 || adapter.getList() == null) {
							adapter.setList(list);
						} else {
							adapter.getList().addAll(list);
						}
						adapter.notifyDataSetChanged();
						// Hidden once a successful reply arrives, even if it holds no groups.
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Womedia.getInstance(SpecialActivity.this).toast(R.string.json_error);
				} finally {
					// In finally so the refresh indicator stops even when parsing throws.
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Example: a failure on page 3 sets pageno back to 2, so the next scroll to the
				// end asks for page 3 again.
				if (pageno > 1) {
					pageno--;// 下次仍请求这一页
				}
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(SpecialActivity.this).toast(R.string.http_error);
			}
		});
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts one row before the adapter's first item, so position 1 reads index
		// 0.
		News news = adapter.getList().get(position - 1).getList().get(0);
		Intent intent;
		// Label "3" opens live, "2" another topic, "1" with no pics the atlas, and anything else
		// the web view with comments allowed or not.
		if ("3".equals(news.getLabel())) {
			intent = new Intent(this, LiveActivity.class);
			intent.putExtra("category", news.getKeys());
			intent.putExtra("ali_url", news.getAli_url());
		} else if ("2".equals(news.getLabel())) {
			intent = new Intent(this, SpecialActivity.class);
			intent.putExtra("topicid", news.getKeys());
		} else if ("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())) {
			intent = new Intent(this, AtlasActivity.class);
			intent.putExtra("id", news.getId());
		} else {
			intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		}
		// These extras are sent to every target screen.
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the banner's rotation, which would otherwise keep reposting and hold this screen.
		adapter.stopAdRotation();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both are reset so a new last page can be found.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		load();
	}

	@Override
	public void onLastItemVisible() {
		// At the last page, only the toast is shown and the refresh indicator stops.
		if (pageno < pagecount) {
			pageno++;
			load();
		} else {
			Womedia.getInstance(this).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
