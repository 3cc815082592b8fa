/*
 * Shows a photo gallery fetched from the server for the id passed in the launching intent. The
 * gallery pages through a ViewPager with a one-based counter and a per-image caption. The same id
 * drives favoriting, which the server toggles and which is mirrored into a local Collection table,
 * and comment posting. The current image can be downloaded and the gallery shared through a share
 * board. Favoriting and commenting need a logged-in user: without one they start LoginActivity
 * with a request code and resume in onActivityResult. Every request shares one lazily created
 * ProgressDialog, which is shown in each onStart and dismissed through progressDialogDismiss.
 */
package com.jl.songyuan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.WomediaConstants;
import com.jl.songyuan.model.Atlas;
import com.jl.songyuan.model.Atlases;
import com.jl.songyuan.model.Collection;
import com.jl.songyuan.model.User;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.jl.songyuan.view.WomediaPhotoPreview;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The layout named here is applied by ViewUtils.inject in onCreate; every ViewInject field stays
 * null until that call.
 */
@ContentView(R.layout.activity_atlas_layout)
public class AtlasActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Kept so the anonymous callbacks and listeners can pass the activity as a context without
	 * qualifying this.
	 */
	private Activity mActivity = this;

	@ViewInject(R.id.top_rl)
	private RelativeLayout top_rl;

	@ViewInject(R.id.total_image_textview)
	private TextView total_image_textview;

	@ViewInject(R.id.bottom_ly)
	private LinearLayout bottom_ly;

	@ViewInject(R.id.current_image_textview)
	private TextView current_image_textview;
	/**
	 * 评论编辑框
	 */
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;

	/**
	 * 图集图片
	 */
	@ViewInject(R.id.image_viewPager)
	private ViewPager image_viewPager;
	/**
	 * 图集标题
	 */
	@ViewInject(R.id.image_title_tv)
	private TextView image_title_tv;
	/**
	 * 当前图片标题
	 */
	@ViewInject(R.id.image_connect_tv)
	private TextView image_connect_tv;

	/**
	 * 图集为空时显示
	 */
	@ViewInject(R.id.atlas_null_image)
	private ImageView atlas_null_image;

	/**
	 * 收藏
	 */
	@ViewInject(R.id.collection_iv)
	private ImageView collection_iv;

	/**
	 * 评论发表
	 */
	@ViewInject(R.id.atlas_send_comment_tv)
	private TextView atlas_send_comment_tv;

	/**
	 * 发送评论图片
	 */
	@ViewInject(R.id.atlas_send_comment_imageview)
	private ImageView atlas_send_comment_imageview;
	/**
	 * 收藏登录请求码
	 */
	private static final int COLLECT_LOGIN_REQUEST = 1000;

	/**
	 * 分享登录请求码
	 */
	private static final int SHARE_LOGIN_REQUEST = 1001;

	/**
	 * 发表评论登录请求码
	 */
	private static final int SEND_LOGIN_REQUEST = 1002;

	/**
	 * One dialog serves every request: the first onStart creates it, and later ones reuse it with
	 * a new message, so overlapping requests show and dismiss the same instance.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 当前图集id,新闻id
	 */
	private String category;
	/**
	 * 当前标题
	 */
	private String title;
	/**
	 * 分享图片
	 */
	private UMImage shareImage;
	/**
	 * 分享的链接
	 */
	private String link;
	/**
	 * 优先使用的分享链接
	 */
	private String sharelink;

	/**
	 * 新闻描述
	 */
	private String des;

	/**
	 * Local store of Collection rows keyed by collectionid and userid; it sets the initial
	 * favorite icon and is updated after each server toggle.
	 */
	private DbUtils db;
	/**
	 * 当前登录的用户
	 */
	private User user;
	/**
	 * Image count from the last successful load, shown as the "/N" part of the counter.
	 */
	private int total;

	/**
	 * Null until a load succeeds; until then the adapter reports zero pages and downloadImage
	 * returns early.
	 */
	private List<Atlas> list;

	/**
	 * Hidden until loadAtlas succeeds, when it is shown and atlas_null_image is hidden.
	 */
	@ViewInject(R.id.atlas_framelayout)
	private FrameLayout atlas_framelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any view field is touched, since it both sets the content view and fills
		// the ViewInject fields.
		ViewUtils.inject(this);

		Intent intent = getIntent();
		// The "id" extra is the gallery category for loading and also the item id for favorites
		// and comments.
		category = intent.getStringExtra("id");
		link = intent.getStringExtra("link");

		title = intent.getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_name);
		}

		sharelink = intent.getStringExtra("sharelink");

		// A missing picture URL falls back to the launcher icon, so the share always carries an
		// image.
		String sharePic = intent.getStringExtra("sharePic");
		if (TextUtils.isEmpty(sharePic)) {
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		} else {
			shareImage = new UMImage(this, sharePic);
		}

		des = intent.getStringExtra("des");
		if (TextUtils.isEmpty(des)) {
			des = getResources().getString(R.string.share_content);
		}


		// Drives onPageSelected, which keeps the counter and caption in step with the visible
		// page.
		image_viewPager.setOnPageChangeListener(this);

		/**
		 * 设置顶部和底部透明度
		 */
		bottom_ly.getBackground().setAlpha(51);
		// An alpha of 51 out of 255 makes both bar backgrounds about 20% opaque so the photo shows
		// through.
		top_rl.getBackground().setAlpha(51);

		/**
		 * 添加评论变化监听
		 */
		comment_content_et.addTextChangedListener(mTextWatcher);

		db = Womedia.getInstance(this).getApp().getDb();
		/**
		 * 当前用户
		 */

		user = Womedia.getInstance(this).getApp().getLoginUser();
		// The favorite state is only looked up for a user with a non-empty id; otherwise the icon
		// keeps its layout default.
		if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
			try {
				/**
				 * 查询收藏
				 */
				List<Collection> collections = db.findAll(Selector.from(Collection.class).where(WhereBuilder.b("collectionid", "=", category).and("userid", "=", user.getUser_id())));
				// Any matching row, even a duplicate, marks the item as favorited.
				if (collections != null && collections.size() > 0) {
					collection_iv.setImageResource(R.drawable.news_collection_select_icon);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// Runs after the local favorite check; the gallery itself arrives asynchronously.
		loadAtlas();

		// Success and failure each show a toast; a cancel is silent.
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(mActivity).toast(R.string.share_suc_str);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(mActivity).toast(R.string.share_fail_str);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		};


		// The board offers the five platforms in displaylist. Tapping one builds a fresh share of
		// des, shareImage and title, targeting sharelink when it is non-empty and link otherwise.
		// displaylist is a field initializer, so it is already set when this runs.
		mShareAction = new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				new ShareAction(mActivity).withText(des)
						.withMedia(shareImage)
						.withTitle(title)
						.withTargetUrl(TextUtils.isEmpty(sharelink) ? link : sharelink).setPlatform(share_media).setCallback(mUMShareListener).share();
			}
		});
	}

	private ShareAction mShareAction;

	private UMShareListener mUMShareListener;

	/**
	 * 图标显示在分享面板上
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
			{
					SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
			};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog only exists once some request has started.
		if (progressDialog != null) {
			progressDialogDismiss();
		}
	}

	/**
	 * Issues a GET with action=list, the category id and the db name, then fills the pager from
	 * the parsed Atlases data.
	 */
	private void loadAtlas() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("category", category);
		params.put("db", "songyuan");
		/**
		 * 获取图集
		 */
		String url = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/a/posts_tuji.ashx", params);

		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					// Any exception while parsing or filling the views, such as a null data list,
					// ends in the JSON error toast. The finally block dismisses the dialog either
					// way.
					Atlases news = JsonParser.parseJsonStrToBean(responseInfo.result, Atlases.class);
					list = news.getData();
					total = list.size();
					/**
					 * 设置适配器
					 */
					image_viewPager.setAdapter(new MyPagerAdapter());
					atlas_null_image.setVisibility(View.GONE);
					atlas_framelayout.setVisibility(View.VISIBLE);
					image_title_tv.setText(title);
					// The counter is one-based: with 5 images the first page reads "1" and "/5".
					current_image_textview.setText("1");
					total_image_textview.setText("/" + total);
					image_connect_tv.setText(list.get(0).getTitle());

				} catch (Exception e) {
					Womedia.getInstance(mActivity).toast(R.string.json_error);
				} finally {
					progressDialogDismiss();

				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Womedia.getInstance(mActivity).toast(R.string.http_error);
				progressDialogDismiss();
			}

			@Override
			public void onStart() {
				// Lazily creates the shared dialog on first use; afterwards it only swaps the
				// message and shows it again.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.loading_image));
				} else {
					progressDialog.setMessage(getString(R.string.loading_image));
					progressDialog.show();
				}
			}
		});
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {
		// i is zero-based, so selecting i=2 of 5 shows "3" and "/5", with the caption taken from
		// list item 2.
		image_title_tv.setText(title);
		current_image_textview.setText(i + 1 + "");
		total_image_textview.setText("/" + total);
		image_connect_tv.setText(list.get(i).getTitle());
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	/**
	 * Builds one WomediaPhotoPreview per page and returns that view as the page key.
	 * isViewFromObject is therefore an identity check, and destroyItem simply removes the view.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (list == null) {
				return 0;
			}
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Created with the application context and loaded from the page's picurl each time the
			// pager instantiates the page.
			WomediaPhotoPreview photoPreview = new WomediaPhotoPreview(getApplicationContext());
			container.addView(photoPreview);

			String imageUrl = list.get(position).getPicurl();
			photoPreview.loadImage(imageUrl);
			return photoPreview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Download and share need no login. Favorite and comment check the cached user first and fall
	 * back to LoginActivity.
	 */
	@OnClick({R.id.back_iv, R.id.share_iv, R.id.download_iv, R.id.collection_iv, R.id.atlas_send_comment_imageview, R.id.atlas_send_comment_tv})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_iv:// 返回键
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
				break;
			case R.id.download_iv:// 下载图片
				downloadImage();
				break;
			case R.id.collection_iv:// 收藏
				// Disabled to block repeat taps; it is re-enabled when the server answers, or when
				// login returns without RESULT_OK.
				collection_iv.setClickable(false);
				if (user == null || TextUtils.isEmpty(user.getUser_id())) {
					// The favorite resumes in onActivityResult under COLLECT_LOGIN_REQUEST.
					startActivityForResult(new Intent(mActivity, LoginActivity.class), COLLECT_LOGIN_REQUEST);
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				} else {
					collection(user.getUser_id());
				}
				break;
			case R.id.share_iv:// 分享
				mShareAction.open();
				break;
			case R.id.atlas_send_comment_tv:// 评论发送
				if (user == null || TextUtils.isEmpty(user.getUser_id())) {
					// The comment is sent from onActivityResult once a user is present.
					startActivityForResult(new Intent(mActivity, LoginActivity.class), SEND_LOGIN_REQUEST);
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				} else {
					sendComment(user.getUser_id());
				}
				break;
			default:
				break;

		}
	}

	/**
	 * 图片下载
	 */
	private void downloadImage() {
		if (list == null || list.isEmpty()) {
			return;
		}
		// Uses the page currently shown in the pager.
		final Atlas atlas = list.get(image_viewPager.getCurrentItem());
		String picurl = atlas.getPicurl();
		final String name = picurl.substring(picurl.lastIndexOf("/") == -1 ? 0 : picurl.lastIndexOf("/"));
		File imageFile = new File(WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
		// An existing file is not fetched again; the toast just reports where it already is.
		if (imageFile.exists()) {
			Womedia.getInstance(mActivity).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
			return;
		}
		HttpUtilsClient.getHttpClient(mActivity).download(atlas.getPicurl(), WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name, true,
				/**
				 * true:根据http信息支持断点续传
				 */
				true,
				/**
				 * true:根据请求返回头重命名下载文件
				 */
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						progressDialogDismiss();
						Womedia.getInstance(mActivity).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Womedia.getInstance(mActivity).toast(R.string.http_error);
						progressDialogDismiss();
					}

					@Override
					public void onStart() {
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.downloading_image));
						} else {
							progressDialog.setMessage(getString(R.string.downloading_image));
							progressDialog.show();
						}
					}
				});
	}

	/**
	 * 收藏
	 */
	private void collection(String userid) {
		// Always sends action=add; the server decides the direction and reports it in "data",
		// where 0 means the favorite was removed.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		params.put("user_id", userid);
		params.put("inf_id", category);
		params.put("db", "songyuan");
		/**
		 * 点击收藏
		 */
		String url = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/a/user_collection.ashx", params);

		// A separate client with a default cache expiry of 100 keeps a repeat toggle, which uses
		// the same URL, from being answered by a cached earlier reply.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(100L);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Re-enabled before parsing, so the button works again even when the reply is
				// malformed.
				collection_iv.setClickable(true);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int dataresult = jsonObject.getInt("data");
					// The local table follows the server's answer: 0 deletes the user's rows for
					// this item, and anything else saves a new row.
					if (dataresult == 0) {

						/**
						 * 取消收藏
						 */
						db.delete(Collection.class, WhereBuilder.b("collectionid", "=", category).and("userid", "=", user.getUser_id()));

						Womedia.getInstance(mActivity).toast(R.string.cancel_collection_suc);
						collection_iv.setImageResource(R.drawable.news_collection_icon_white);
					} else {
						/**
						 * 收藏
						 */
						db.save(new Collection(category, user.getUser_id()));

						Womedia.getInstance(mActivity).toast(R.string.collection_suc);
						collection_iv.setImageResource(R.drawable.news_collection_select_icon);
					}

				} catch (Exception e) {
					Womedia.getInstance(mActivity).toast(R.string.json_error);
				} finally {
					progressDialogDismiss();

				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Womedia.getInstance(mActivity).toast(R.string.http_error);
				collection_iv.setClickable(true);
				progressDialogDismiss();
			}

			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.collectioning));
				} else {
					progressDialog.setMessage(getString(R.string.collectioning));
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * 发表评论
	 *
	 * @param user_id
	 */
	private void sendComment(String user_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		// Sends the trimmed text of the comment box.
		params.put("comment_content", comment_content_et.getText().toString().trim());
		params.put("post_id", category);
		params.put("user_id", user_id);
		params.put("db", "songyuan");
		/**
		 * 发表评论
		 */
		String url = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/a/comments.ashx", params);

		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int sendCommentresult = jsonObject.getInt("error");

					// An "error" of 0 means success. Clearing the box then makes the text watcher
					// swap back to the send icon.
					if (sendCommentresult == 0) {
						comment_content_et.setText("");
						Womedia.getInstance(mActivity).toast(R.string.comment_suc);
					} else {
						Womedia.getInstance(mActivity).toast(R.string.comment_fail);
					}

				} catch (Exception e) {
					Womedia.getInstance(mActivity).toast(R.string.json_error);
				} finally {
					progressDialogDismiss();

				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Womedia.getInstance(mActivity).toast(R.string.http_error);
				progressDialogDismiss();
			}

			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.sending));
				} else {
					progressDialog.setMessage(getString(R.string.sending));
					progressDialog.show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to the share SDK first so its login and share callbacks complete. The user is
		// then reread, since LoginActivity may have changed it.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		user = Womedia.getInstance(mActivity).getApp().getLoginUser();
		switch (requestCode) {
			case COLLECT_LOGIN_REQUEST:
				// A favorite is retried only on RESULT_OK; any other result just re-enables the
				// button that onClick disabled.
				if (resultCode == RESULT_OK) {
					collection(user.getUser_id());
				} else {
					collection_iv.setClickable(true);
				}
				break;
			case SEND_LOGIN_REQUEST:
				// The comment is retried whenever a user with an id is now present, whatever the
				// result code.
				if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
					sendComment(user.getUser_id());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the text send button while the trimmed comment is non-empty and the send icon
	 * otherwise, so whitespace-only input counts as empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if (comment_content_et.getText().toString().trim().length() > 0) {
				atlas_send_comment_tv.setVisibility(View.VISIBLE);
				atlas_send_comment_imageview.setVisibility(View.GONE);
			} else {
				atlas_send_comment_tv.setVisibility(View.GONE);
				atlas_send_comment_imageview.setVisibility(View.VISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with RESULT_CANCELED and the same slide-out animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 屏蔽系统字体大小调整
	 *
	 * @return
	 */
	@Override
	public Resources getResources() {
		// Every call resets the Resources to a default Configuration, so text is measured at the
		// default font scale whatever the system setting. The reset applies to each lookup through
		// this activity, including getString.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	private void progressDialogDismiss() {
		// The dismiss is skipped while the activity is finishing.
		if (mActivity != null && !mActivity.isFinishing()) {
			progressDialog.dismiss();
		}
	}
}
