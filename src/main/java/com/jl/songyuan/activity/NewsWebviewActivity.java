/*
 * Shows a news article in a WebView and adds sharing, favouriting and commenting around it.
 * onCreate reads the article id, link, title, share link, share picture, description and comment
 * flag from the launching Intent. It then sets up the action bar and WebView, loads the link and
 * builds the share board. Favouriting and commenting call HTTP endpoints through collection and
 * sendComment; when there is no logged-in user with an id, LoginActivity is started for a result
 * first, and onActivityResult resumes the action on RESULT_OK. Pending WebView file-chooser
 * callbacks are held in uploadMessage or uploadMessageAboveL until the image picker returns, and
 * clickView records which favourite icon started a request.
 */
package com.jl.songyuan.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.model.Collection;
import com.jl.songyuan.model.User;
import com.jl.songyuan.utils.HttpUtilsClient;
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

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_news_webview_layout)
public class NewsWebviewActivity extends ActionBarActivity {

	@ViewInject(R.id.activity_news_webview_layout_WebView)
	private WebView activity_news_webview_layout_WebView;
	/**
	 * Local database of Collection rows; a row holding this article id and the user's id marks the
	 * article as favourited for that user.
	 */
	private DbUtils db;
	private ActionBar mActionBar;
	private String id;// 新闻ID
	protected ImageView left, right;
	/**
	 * link is what the WebView loads; sharelink, when non-empty, replaces it as the share target,
	 * and des is the share text.
	 */
	private String title, link, sharelink, des;
	private UMImage shareImage;
	@ViewInject(R.id.webview_null_iv)
	private ImageView webview_null_iv;
	private ImageView right2;
	/**
	 * Request codes that tell onActivityResult which action to resume once login returns.
	 */
	private static final int COLLECT_LOGIN_REQUEST = 1005;
	private static final int SEND_LOGIN_REQUEST = 1007;

	@ViewInject(R.id.activity_news_webview_layout_bottom_layout)
	private LinearLayout activity_news_webview_layout_bottom_layout;
	@ViewInject(R.id.activity_news_webview_layout_share_ly)
	private LinearLayout activity_news_webview_layout_share_ly;
	@ViewInject(R.id.activity_news_webview_layout_collection_iv)
	private ImageView activity_news_webview_layout_collection_iv;
	@ViewInject(R.id.activity_news_webview_layout_share_iv)
	private ImageView activity_news_webview_layout_share_iv;
	@ViewInject(R.id.send_comment_tv)
	private TextView send_comment_tv;
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;
	protected ProgressDialog progressDialog;
	private User user;
	private WebSettings webSettings;
	/**
	 * True shows the bottom comment bar, hides right2 and turns the right icon into a comment-list
	 * button; false hides the bottom bar and uses the right icon for sharing.
	 */
	private boolean iscomment;
	/**
	 * Swaps the share block for the send button once the comment box holds non-blank text; text of
	 * only spaces trims to length 0 and keeps the share block showing.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (comment_content_et.getText().toString().trim().length() > 0) {
				activity_news_webview_layout_share_ly.setVisibility(View.GONE);
				send_comment_tv.setVisibility(View.VISIBLE);
			} else {
				activity_news_webview_layout_share_ly
						.setVisibility(View.VISIBLE);
				send_comment_tv.setVisibility(View.GONE);
			}

		}
	};
	private ShareAction mShareAction;
	/**
	 * Platforms offered on the share board, in the order they are displayed.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {

	SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any injected view is touched below.
		ViewUtils.inject(this);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		link = intent.getStringExtra("link");
		title = intent.getStringExtra("title");
		// A missing or empty title falls back to the app name, so shares still carry a title.
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_name);
		}
		sharelink = intent.getStringExtra("sharelink");
		String shareimage = intent.getStringExtra("sharePic");
		if (TextUtils.isEmpty(shareimage)) {
			// Without a picture URL the launcher icon is shared instead.
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		} else {
			shareImage = new UMImage(this, shareimage);
		}
		des = intent.getStringExtra("des");
		if (TextUtils.isEmpty(des)) {
			des = getResources().getString(R.string.share_content);
		}
		iscomment = intent.getBooleanExtra("iscomment", false);
		// initActionBar returns early when this is null, leaving left, right and right2 unset and
		// their listeners unattached.
		mActionBar = getActionBar();
		// db must be assigned before initActionBar, which queries it for an existing favourite.
		db = Womedia.getInstance(this).getApp().getDb();
		initActionBar(mActionBar);

		setWebView();
		// Loaded after setWebView so the settings and clients apply to the first page.
		activity_news_webview_layout_WebView.loadUrl(link);
		comment_content_et.addTextChangedListener(mTextWatcher);

		// Assigned before the share board is built; it is read only when a platform is picked and
		// its share finishes.
		mUMShareListener = new UMShareListener() {

			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.share_suc_str);

			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.share_fail_str);

			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}
		};
		mShareAction = new ShareAction(this)
				.setDisplayList(displaylist)
				.setShareboardclickCallback(new ShareBoardlistener() {

					@Override
					public void onclick(SnsPlatform snsPlatform,
							SHARE_MEDIA share_media) {
						// Picking a platform builds a fresh ShareAction for that platform alone;
						// the target URL is sharelink, or link when sharelink is empty.
						new ShareAction(NewsWebviewActivity.this)
								.withText(des)
								.withMedia(shareImage)
								.withTitle(title)
								.withTargetUrl(
										TextUtils.isEmpty(sharelink) ? link
												: sharelink)
								.setPlatform(share_media)
								.setCallback(mUMShareListener).share();

					}
				});

	}

	/**
	 * Inflates the custom action bar view, marks both favourite icons as selected when the
	 * logged-in user already has a Collection row for this id, then applies the comment flag and
	 * wires the back, right and right2 buttons.
	 */
	private void initActionBar(ActionBar mActionBar2) {
		if (mActionBar2 == null) {
			return;
		}
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_news_webview_layout);

		View view = mActionBar.getCustomView();
		left = (ImageView) view.findViewById(R.id.left_image);
		right = (ImageView) view.findViewById(R.id.right_image);
		right2 = (ImageView) view.findViewById(R.id.right2_image);
		user = Womedia.getInstance(this).getApp().getLoginUser();
		// Only a user with a non-empty id can own favourites; otherwise the icons keep their
		// layout defaults.
		if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
			List<Collection> items;
			try {
				items = db.findAll(Selector.from(Collection.class)
						.where(WhereBuilder.b("collectionid", "=", id).and(
								"userid", "=", user.getUser_id())));
				if (items != null && items.size() > 0) {
					right2.setImageResource(R.drawable.news_collection_icon);
					activity_news_webview_layout_collection_iv
							.setImageResource(R.drawable.news_collection_select_icon);
				}
			} catch (DbException e) {
				// A failed query only leaves the icons unmarked.
				e.printStackTrace();
			}

		}
		if (iscomment) {
			right2.setVisibility(View.GONE);
			right.setImageResource(R.drawable.comment_icon);
		} else {
			activity_news_webview_layout_bottom_layout.setVisibility(View.GONE);
		}
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The back arrow reports RESULT_OK, while the hardware back key in onKeyDown
				// reports RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);

			}
		});

		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!iscomment) {
					mShareAction.open();
				} else {
					Intent intent = new Intent(NewsWebviewActivity.this,
							CommentListActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.no_change);
				}

			}
		});

		right2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickView = right2;
				// Stays disabled until the favourite request ends or login is cancelled, so a
				// second tap cannot send a second toggle meanwhile.
				right2.setClickable(false);
				if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
					collection(user.getUser_id());
				} else {
					startActivityForResult(new Intent(NewsWebviewActivity.this,
							LoginActivity.class), COLLECT_LOGIN_REQUEST);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.no_change);
				}
			}
		});
	}

	/**
	 * Configures JavaScript, zoom, layout and DOM storage, attaches the page and chrome clients,
	 * and clears cached data before anything loads.
	 */
	private void setWebView() {
		webSettings = activity_news_webview_layout_WebView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings
					.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Images wait until onPageFinished turns automatic loading back on, letting text appear
		// before pictures.
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setBlockNetworkImage(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		activity_news_webview_layout_WebView
				.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						webSettings.setLoadsImagesAutomatically(true);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Every link followed keeps loading inside this WebView rather than being
						// handed to another app.
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						// Cancelling stops loading any page whose certificate check fails instead
						// of proceeding.
						handler.cancel();
					}
				});
		// Clearing cache, history and form data means each article opens from fresh network
		// content with no back stack inside the WebView.
		activity_news_webview_layout_WebView.clearCache(true);
		activity_news_webview_layout_WebView.clearHistory();
		activity_news_webview_layout_WebView.clearFormData();

		activity_news_webview_layout_WebView
				.setWebChromeClient(new MyWebChromeClient());

	}

	/**
	 * Reveals the page once loading completes and routes every file-upload request from the page
	 * to the image picker.
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only at 100 is the page shown and the placeholder image hidden; lower progress
			// values change nothing.
			if (100 == newProgress) {
				activity_news_webview_layout_WebView.setVisibility(View.VISIBLE);
				webview_null_iv.setVisibility(View.GONE);
			}
		}

		/**
		 * Single-Uri callbacks used by older WebViews go to uploadMessage and are answered in
		 * onActivityResult.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			uploadMessage = uploadMsg;
			openImageChooserActivity();
		}

		public void openFileChooser(ValueCallback uploadMsg,
				String acceptType) {
			uploadMessage = uploadMsg;
			openImageChooserActivity();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			uploadMessage = uploadMsg;
			openImageChooserActivity();
		}

		/**
		 * Returning true takes ownership of filePathCallback, which must later receive a value;
		 * onActivityResultAboveL delivers it, null on cancel.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			uploadMessageAboveL = filePathCallback;
			openImageChooserActivity();
			return true;
		}
	}

	/**
	 * Handles the bottom bar: the favourite icon mirrors right2, the share icon opens the board,
	 * and the send button posts the comment after any needed login.
	 */
	@OnClick({ R.id.activity_news_webview_layout_collection_iv,
			R.id.activity_news_webview_layout_share_iv,
			R.id.send_comment_tv })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_news_webview_layout_collection_iv:
			// clickView is set before the request or login starts so the reply, or a cancelled
			// login, updates and re-enables this icon.
			clickView = activity_news_webview_layout_collection_iv;
			clickView.setClickable(false);
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				collection(user.getUser_id());
			} else {
				startActivityForResult(new Intent(NewsWebviewActivity.this,
						LoginActivity.class), COLLECT_LOGIN_REQUEST);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			}
			break;
		case R.id.activity_news_webview_layout_share_iv:
			mShareAction.open();

			break;
		case R.id.send_comment_tv:
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				sendComment(user.getUser_id());
			} else {
				startActivityForResult(new Intent(NewsWebviewActivity.this,
						LoginActivity.class), SEND_LOGIN_REQUEST);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Forwarded to the share library first so share flows that returned through this activity can
	 * finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// Re-read because a login that just finished may have stored a new user.
		user = Womedia.getInstance(this).getApp().getLoginUser();
		switch (requestCode) {
		case COLLECT_LOGIN_REQUEST:
			if (resultCode == RESULT_OK) {
				collection(user.getUser_id());
			} else {
				// Login cancelled: re-enable the icon that was disabled when tapped.
				clickView.setClickable(true);
			}
			break;
		case SEND_LOGIN_REQUEST:
			if (resultCode == RESULT_OK) {
				sendComment(user.getUser_id());
			}
			break;
		case FILE_CHOOSER_RESULT_CODE:
			// Nothing to answer when neither upload callback is waiting.
			if (null == uploadMessage && null == uploadMessageAboveL)
				return;
			// A cancel or missing data gives null, which is still passed on so the page's chooser
			// completes.
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, data);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
			break;
		}

	}

	/**
	 * Sends the trimmed comment, article id and user id as GET query parameters built by getUrl; a
	 * JSON reply with error 0 clears the box, any other value shows a failure toast, and an
	 * unparsable body shows the JSON error toast.
	 */
	private void sendComment(String userid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		params.put("comment_content", comment_content_et.getText().toString()
				.trim());
		params.put("post_id", id);
		params.put("user_id", userid);
		params.put("db", "songyuan");
		final String url = Womedia.getInstance(this).getApp().getUrl(
				"http://news-app.example/api/a/comments.ashx", params);
		HttpUtils httpUtils = HttpUtilsClient.getHttpClient(this);

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getInt("error") == 0) {

								comment_content_et.setText("");
								Womedia.getInstance(NewsWebviewActivity.this)
										.toast(R.string.comment_suc);
							} else {
								Womedia.getInstance(NewsWebviewActivity.this)
										.toast(R.string.comment_fail);
							}
						} catch (Exception e) {
							Womedia.getInstance(NewsWebviewActivity.this)
									.toast(R.string.json_error);
						} finally {
							// Dismissed in finally so the dialog closes whether or not the reply
							// parses; onStart created or reshowed it.
							progressDialog.dismiss();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.http_error);
						progressDialog.dismiss();
					}

					@Override
					public void onStart() {
						// One dialog is created on the first request and reused afterwards, with
						// only its message changed.
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(
									NewsWebviewActivity.this, null,
									getString(R.string.sending));
						} else {
							progressDialog.setMessage(getString(R.string.sending));
							progressDialog.show();
						}
					}
				});

	}

	/**
	 * The server toggles the favourite with one identical request: a data value of 0 means it was
	 * removed, so the local row is deleted; any other value means it was added, so a row is saved.
	 * Only the icon held in clickView is then redrawn to match.
	 */
	private void collection(String userid) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		params.put("user_id", userid);
		params.put("inf_id", id);
		params.put("db", "songyuan");
		final String url = Womedia.getInstance(this).getApp().getUrl(
				"http://news-app.example/api/a/user_collection.ashx", params);
		HttpUtils httpUtils = new HttpUtils();
		// With a 100 ms cache expiry, a second toggle sent moments later with the same URL is not
		// answered from the cached reply of the first.
		httpUtils.configDefaultHttpCacheExpiry(100);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							int data = jo.getInt("data");
							if (data == 0) {
								db.delete(
										Collection.class,
										WhereBuilder.b("collectionid", "=", id)
												.and("userid", "=",
														user.getUser_id()));
								Womedia.getInstance(NewsWebviewActivity.this)
										.toast(R.string.cancel_collection_suc);
								// The two icons use different artwork for the unfavourited state:
								// right2 the white icon, the bottom bar the plain one.
								if (clickView == right2) {
									right2.setImageResource(R.drawable.news_collection_icon_white);
								} else if (clickView == activity_news_webview_layout_collection_iv) {
									activity_news_webview_layout_collection_iv
											.setImageResource(R.drawable.news_collection_icon);
								}
							} else {
								Collection items = new Collection(id,
										user.getUser_id());
								db.save(items);
								Womedia.getInstance(NewsWebviewActivity.this)
										.toast(R.string.collection_suc);
								if (clickView == right2) {
									right2.setImageResource(R.drawable.news_collection_icon);
								} else if (clickView == activity_news_webview_layout_collection_iv) {
									activity_news_webview_layout_collection_iv
											.setImageResource(R.drawable.news_collection_select_icon);
								}
							}
						} catch (Exception e) {
							Womedia.getInstance(NewsWebviewActivity.this)
									.toast(R.string.json_error);
						}
						finally{
							progressDialog.dismiss();
							// Re-enabled whatever the outcome, so the icon can be tapped again.
							clickView.setClickable(true);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Womedia.getInstance(NewsWebviewActivity.this)
								.toast(R.string.http_error);
						clickView.setClickable(true);
						progressDialog.dismiss();

					}

					@Override
					public void onStart() {
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(
									NewsWebviewActivity.this, null,
									getString(R.string.collectioning));
						} else {
							progressDialog
									.setMessage(getString(R.string.collectioning));
							progressDialog.show();
						}
					}
				});

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pauses the WebView through reflection; a missing or failing method is only logged
			// and the activity still pauses.
			activity_news_webview_layout_WebView.getClass()
					.getMethod("onPause")
					.invoke(activity_news_webview_layout_WebView,
							(Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Resumes the WebView the same way; any reflection error is logged and ignored.
			activity_news_webview_layout_WebView.getClass()
					.getMethod("onResume")
					.invoke(activity_news_webview_layout_WebView,
							(Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercepts back to finish with RESULT_CANCELED and the slide-out animation instead of
		// going back through page history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens a chooser limited to openable images; its result comes back to onActivityResult under
	 * FILE_CHOOSER_RESULT_CODE.
	 */
	private void openImageChooserActivity() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"),
				FILE_CHOOSER_RESULT_CODE);
	}

	private static final int FILE_CHOOSER_RESULT_CODE = 10000;
	private static final int FILECHOOSER_RESULTCODE = 1016;

	/**
	 * Exactly one of these is normally set while a chooser is open, depending on which WebView
	 * callback asked; each is cleared after it is answered.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;
	/**
	 * The favourite icon last tapped, right2 or the bottom-bar icon.
	 */
	private ImageView clickView;

	/**
	 * Builds the Uri array for the newer callback: several picks come from ClipData, and a
	 * non-null data string then replaces the array with that single Uri. For example, two images
	 * picked with no data string give a two-element array; a cancel gives null.
	 */
	private void onActivityResultAboveL(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
			return;
		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[] { Uri.parse(dataString) };
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		// Cleared so the callback is answered once and the next chooser request starts fresh.
		uploadMessageAboveL = null;
	}

	/**
	 * Toasts share success or failure and ignores cancel; set in onCreate and attached to each
	 * platform share.
	 */
	private UMShareListener mUMShareListener;

}
