/*
 * Shows a web page given by intent extras in a WebView, with a share board, an optional comment
 * bar and a collection toggle kept on a server and in the local DbUtils database. onCreate reads
 * the extras, initActionBar sets the bar from the local collection lookup and from iscomment, and
 * initWebView configures the page before the link loads. Collect and comment taps need a logged-in
 * user; without one they open LoginActivity for a result, and onActivityResult resumes the action.
 * The shared field clickView records which collect button started a request, so the server reply
 * updates that icon. Page file pickers and full-screen custom views go through MyWebChromeClient,
 * and file results come back through onActivityResult.
 */
package com.jl.songyuan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(value = R.layout.filechooser_layout)
public class WebviewActivity extends Activity{
	/**
	 * ActionBar
	 */
	protected ImageView left;
	protected ImageView right;
	private ImageView right2;
	private ImageView clickView;
	/**
	 * Swaps the WebView for a full-screen custom view inside mFrameLayout, and sends page file
	 * inputs to a system picker whose callback is stored for onActivityResult.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		private View mCustomView;
		private WebChromeClient.CustomViewCallback mCustomViewCallback;

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
			super.onShowCustomView(view, customViewCallback);
			// A second custom view is refused at once by reporting it hidden, so mFrameLayout
			// holds at most one custom view.
			if (this.mCustomView!= null){
				customViewCallback.onCustomViewHidden();
			}else{
				this.mCustomView = view;
				mFrameLayout.addView(mCustomView);
				this.mCustomViewCallback = customViewCallback;
				mWebView.setVisibility(View.GONE);
				// Landscape is forced while the custom view is shown; onConfigurationChanged below
				// adds the fullscreen window flag when it sees landscape.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				top_rl.setVisibility(View.GONE);
			}
		}

		@Override
		public void onHideCustomView() {
			// Visibility is restored before the null check, so even a hide call with no stored
			// view brings the page back.
			mWebView.setVisibility(View.VISIBLE);
			if (this.mCustomView==null){
				return;
			}
			this.mCustomView.setVisibility(View.GONE);
			mFrameLayout.removeView(this.mCustomView);
			// The callback is answered before the field is cleared, and clearing it lets a later
			// onShowCustomView be accepted again.
			mCustomViewCallback.onCustomViewHidden();
			this.mCustomView=null;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			top_rl.setVisibility(View.VISIBLE);
			super.onHideCustomView();
		}

		/**
		 * Keeps the single-Uri callback in mUploadMessage; onActivityResult answers it under
		 * FILECHOOSER_RESULTCODE, with null on cancel.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), WebviewActivity.FILECHOOSER_RESULTCODE);
		}

		// For Android 5.0
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// The array callback has its own field and request code 1017, so replies for the two
			// callback types never mix.
			mUploadMessageForAndroid5 = filePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			Intent intentChooser = new Intent(Intent.ACTION_CHOOSER);
			intentChooser.putExtra(Intent.EXTRA_INTENT, intent);
			intentChooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			WebviewActivity.this.startActivityForResult(intentChooser, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
			// Returning true tells the WebView the callback belongs to the app; onActivityResult
			// answers it, with an empty array when nothing was picked.
			return  true;
		}

	}
	/**
	 * These codes must stay distinct from 1005 and 1007, because onActivityResult sends every code
	 * through one switch.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1016;
	private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1017;
	private ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	private String title;
	private DbUtils db;
	/**
	 * URL loaded into the WebView, and the share target whenever sharelink is empty.
	 */
	private String link;
	/**
	 * Item id: the collection key in the local table and on the server, and the post_id of
	 * comments.
	 */
	private String id;

	@ViewInject(R.id.comment_content_et1)
	private EditText comment_content_et;

	@ViewInject(R.id.send_comment_tv)
	private TextView send_comment_tv;

	@ViewInject(R.id.activity_news_webview_layout_bottom_layout)
	private LinearLayout activity_news_webview_layout_bottom_layout;
	@ViewInject(R.id.activity_news_webview_layout_share_ly)
	private LinearLayout activity_news_webview_layout_share_ly;

	@ViewInject(R.id.activity_news_webview_layout_collection_iv)
	private ImageView activity_news_webview_layout_collection_iv;

	/**
	 * Created in the first request's onStart, then reused by both sendComment and collection with
	 * its message replaced.
	 */
	protected ProgressDialog progressDialog;
	private static final int COLLECT_LOGIN_REQUEST = 1005;
	private static final int SEND_LOGIN_REQUEST = 1007;
	private User user;

	@ViewInject(R.id.top_rl)
	private RelativeLayout top_rl;

	private FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: initActionBar and the text watcher below use injected views.
		ViewUtils.inject(this);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		link = intent.getStringExtra("link");
		title = intent.getStringExtra("title");
		// A missing title falls back to the app name, which also becomes the share title.
		if (TextUtils.isEmpty(title)){
			title = getResources().getString(R.string.app_name);
		}
		sharelink = intent.getStringExtra("sharelink");
		String sharePic = intent.getStringExtra("sharePic");
		// The share image is the remote sharePic when given, else the launcher icon.
		if (TextUtils.isEmpty(sharePic)){
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		}else{
			shareImage = new UMImage(this, sharePic);
		}

		des = intent.getStringExtra("des");
		if (TextUtils.isEmpty(des)){
			des = getResources().getString(R.string.share_content);
		}
		// iscomment and db must be set before initActionBar, which picks the bar layout from the
		// flag and queries db.
		iscomment = intent.getBooleanExtra("iscomment",false);

		 db = Womedia.getInstance(this).getApp().getDb();

		initActionBar();

		mFrameLayout = (FrameLayout)findViewById(R.id.mFrameLayout);

		mWebView = (WebView) findViewById(R.id.web_filechooser);
		initWebView();
		mWebView.loadUrl(link);
		comment_content_et.addTextChangedListener(mTextWatcher);
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA share_media) {
				Womedia.getInstance(WebviewActivity.this).toast(R.string.share_suc_str);
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				Womedia.getInstance(WebviewActivity.this).toast(R.string.share_fail_str);
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {

			}
		};

		// The board offers only the four platforms in displaylist; each pick builds a new
		// ShareAction from the current des, shareImage, title and target, and mUMShareListener
		// toasts the outcome, while cancel shows nothing.
		mShareAction = new ShareAction(this).setDisplayList(displaylist)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						new ShareAction(WebviewActivity.this).withText(des)
								.withMedia(shareImage).withTitle(title)
								.withTargetUrl(TextUtils.isEmpty(sharelink) ?link : sharelink).setPlatform(share_media)
								.setCallback(mUMShareListener).share();
					}
				});

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}
	private boolean iscomment;
	private String des;
	private String sharelink;
	private ShareAction mShareAction;
	private UMShareListener mUMShareListener;
	private UMImage shareImage;

	/**
	 * A field initializer runs when the object is built, so this array exists before onCreate
	 * builds the ShareAction.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,  SHARE_MEDIA.QZONE
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed text decides the bottom button: "  " trims to length 0 and keeps share,
			// while "ok" hides share and shows send.
			if(comment_content_et.getText().toString().trim().length()>0){
				activity_news_webview_layout_share_ly.setVisibility(View.GONE);
				send_comment_tv.setVisibility(View.VISIBLE);
			}else{
				activity_news_webview_layout_share_ly.setVisibility(View.VISIBLE);
				send_comment_tv.setVisibility(View.GONE);
			}
		}
	};
	WebView mWebView;
	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		//新增对HTML5的存储功能支持（Web Storage、Web SQL Database）
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);//支持插件
		//允许加载本地文件html    file协议
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);  //内容缩放至屏幕宽度
		settings.setUseWideViewPort(true); // 支持 viewport 标签
		settings.setSupportZoom(true);  // 支持缩放

		// Overridden two lines below.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);   //不使用缓存

		// The later call wins, so the cache mode in effect is LOAD_DEFAULT.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		mMyWebChromeClient=new MyWebChromeClient();
		mWebView.setWebChromeClient(mMyWebChromeClient);

		// setMixedContentMode exists only from API 21, hence the version guard.
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load each clicked link itself.
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}
		});


	}

	private void initActionBar() {
		left = (ImageView) findViewById(R.id.left_image);
		right = (ImageView) findViewById(R.id.right_image);
		right2 = (ImageView) findViewById(R.id.right2_image);

		user = Womedia.getInstance(this).getApp().getLoginUser();

		// Only a user with a non-empty id gets a lookup; a matching row for this id and user shows
		// both collect icons as collected.
		if (null!=user&& null!=user.getUser_id()&&!TextUtils.isEmpty(user.getUser_id())){
			List<Collection> collections = null;
			try {
				collections = db.findAll(Selector.from(Collection.class).where(WhereBuilder.b("collectionid", "=", id).and("userid", "=", user.getUser_id())));
				if (null!=collections&&collections.size()>0){
					right2.setImageResource(R.drawable.news_collection_icon);
					activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
				}
			} catch (DbException e) {
				// A database error is only printed, and the icons stay in the uncollected state.
				e.printStackTrace();
			}
		}

		// In comment mode the right button opens the comment list and right2 is hidden; otherwise
		// the bottom bar is hidden and the right button opens the share board.
		if (iscomment){
			right2.setVisibility(View.GONE);
			right.setImageResource(R.drawable.comment_icon);
		}else{
			activity_news_webview_layout_bottom_layout.setVisibility(View.GONE);
		}
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports RESULT_OK to the caller before closing.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!iscomment){
					mShareAction.open();
				}else{
					Intent intent = new Intent(WebviewActivity.this, CommentListActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}

			}
		});
		right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickView tells the server reply which icon to update; disabling the button
				// blocks repeat taps until the reply comes or login is cancelled.
				clickView = right2;
				right2.setClickable(false);
				if (null!=user&& !TextUtils.isEmpty(user.getUser_id())){
					collection(user.getUser_id());
				}else{
					// Without a user, login comes first; onActivityResult with
					// COLLECT_LOGIN_REQUEST then calls collection.
					startActivityForResult(new Intent(WebviewActivity.this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
					WebviewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			}
		});
	}
	/**
	 * ViewUtils binds this handler to the three bottom-bar views.
	 */
	@OnClick({R.id.activity_news_webview_layout_share_iv, R.id.send_comment_tv,R.id.activity_news_webview_layout_collection_iv})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.activity_news_webview_layout_share_iv:
			mShareAction.open();
			break;
		case R.id.activity_news_webview_layout_collection_iv:
			clickView = activity_news_webview_layout_collection_iv;
			clickView.setClickable(false);
			if (null!=user&& !TextUtils.isEmpty(user.getUser_id())){
				collection(user.getUser_id());
			}else{
				startActivityForResult(new Intent(WebviewActivity.this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
				WebviewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}

			break;
		case R.id.send_comment_tv:
			if (null!=user&& !TextUtils.isEmpty(user.getUser_id())){
				sendComment(user.getUser_id());
			}else{
				// After a successful login, onActivityResult with SEND_LOGIN_REQUEST sends the
				// comment.
				startActivityForResult(new Intent(WebviewActivity.this, LoginActivity.class), SEND_LOGIN_REQUEST);
				WebviewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}

			break;

		default:
			break;
		}

	}
	/**
	 * Sends the trimmed input as a GET request; "error" equal to 0 clears the box, any other value
	 * toasts failure, a parse error toasts json_error, and the dialog is closed in finally.
	 */
	private void sendComment(String userId) {
		Map<String, Object> hashMap = new HashMap<>();
		hashMap.put("action", "add");
		hashMap.put("comment_content", comment_content_et.getText().toString().trim());
		hashMap.put("post_id", id);
		hashMap.put("user_id", userId);
		hashMap.put("db", "songyuan");
		String geturl = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/a/comments.ashx", hashMap);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, geturl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    int error = jsonObject.getInt("error");
                    if (error == 0) {
                        // Clearing the text fires mTextWatcher, which shows share again and hides
                        // send.
                        comment_content_et.setText("");
                        Womedia.getInstance(WebviewActivity.this).toast(R.string.comment_suc);
                    } else {
                    	Womedia.getInstance(WebviewActivity.this).toast(R.string.comment_fail);
                    }
                } catch (Exception e) {
                	Womedia.getInstance(WebviewActivity.this).toast(R.string.json_error);
                } finally {
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            	Womedia.getInstance(WebviewActivity.this).toast(R.string.http_error);
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                if (null == progressDialog) {
                    progressDialog = ProgressDialog.show(WebviewActivity.this, null, getString(R.string.sending));
                } else {
                    progressDialog.setMessage(getString(R.string.sending));
                    progressDialog.show();
                }
            }
        });
	}



	/**
	 * The server decides the toggle: "data" 0 deletes the local row and toasts cancellation, and
	 * any other value saves a new row for this id and user.
	 */
	private void collection(String userId) {
		Map<String,Object> hashMap = new HashMap<>();
		hashMap.put("action", "add");
		hashMap.put("user_id", userId);
		hashMap.put("inf_id", id);
		hashMap.put("db", "songyuan");
		String geturl = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/a/user_collection.ashx", hashMap);
		// A separate HttpUtils with default cache expiry 100, not the shared client that
		// sendComment uses.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(100L); // 设置缓存
		httpUtils.send(HttpRequest.HttpMethod.GET, geturl, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject jsonObject = new JSONObject(info.result);
					int data = jsonObject.getInt("data");
					if (data == 0){//取消收藏
						db.delete(Collection.class, WhereBuilder.b("collectionid", "=", id).and("userid", "=", user.getUser_id()));
						Womedia.getInstance(WebviewActivity.this).toast(R.string.cancel_collection_suc);
						// Icons differ per button: for right2 uncollected is
						// news_collection_icon_white, while for the bottom icon it is
						// news_collection_icon.
						if (clickView == right2) {
							right2.setImageResource(R.drawable.news_collection_icon_white);
						}else if (clickView == activity_news_webview_layout_collection_iv){
							activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_icon);
						}

					}else{
						//收藏成功
						db.save(new Collection(id, user.getUser_id()));
						Womedia.getInstance(WebviewActivity.this).toast(R.string.collection_suc);
						if (clickView == right2) {
							right2.setImageResource(R.drawable.news_collection_icon);
						}else if (clickView == activity_news_webview_layout_collection_iv){
							activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
						}
					}

				} catch (Exception e) {
					Womedia.getInstance(WebviewActivity.this).toast(R.string.json_error);
				} finally {
					progressDialog.dismiss();
					// Re-enabling in finally frees the tapped view on success and on a parse error
					// alike.
					clickView.setClickable(true);
				}

			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(WebviewActivity.this).toast(R.string.http_error);
				clickView.setClickable(true);
				progressDialog.dismiss();
			}

			@Override
			public void onStart() {
				if (null == progressDialog) {
					progressDialog = ProgressDialog.show(WebviewActivity.this, null, getString(R.string.collectioning));
				} else {
					progressDialog.setMessage(getString(R.string.collectioning));
					progressDialog.show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent intent) {
		// Share results go to the share SDK first; user is re-read because a finished login may
		// have just stored one.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
		user = Womedia.getInstance(WebviewActivity.this).getApp().getLoginUser();
		switch (requestCode) {
			case COLLECT_LOGIN_REQUEST:
				if (resultCode == RESULT_OK){
					collection(user.getUser_id());
				}else {
					// Login cancelled: re-enable the view that was disabled at tap time.
					clickView.setClickable(true);
				}
				break;
			case SEND_LOGIN_REQUEST:
				if (resultCode == RESULT_OK){
					sendComment(user.getUser_id());
				}
			break;
			case FILECHOOSER_RESULTCODE:
				if (null == mUploadMessage) {
					return;
				}
				// Cancel or missing data gives null, which the page receives as no file.
				Uri result = intent == null || resultCode != RESULT_OK ? null
						: intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
				break;
			case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
				if (null == mUploadMessageForAndroid5) {
					return;
				}
				Uri result2 = (intent == null || resultCode != RESULT_OK) ? null
						: intent.getData();
				if (result2 != null) {
					mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result2});
				} else {
					// An empty array stands for nothing picked.
					mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
				}
				// Callbacks are cleared after use so each one is answered once.
				mUploadMessageForAndroid5 = null;
				break;
			default:
				break;
		}
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape switches the window to fullscreen and portrait restores the status bar,
		// matching the custom view's orientation requests.
		switch (newConfig.orientation) {     //根据屏幕方向切换全屏
			case Configuration.ORIENTATION_LANDSCAPE:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				break;
		}
	}
	private MyWebChromeClient mMyWebChromeClient;

	@Override
	public void onPause() {   //应该在Activity中的 onPause 方法中执行 mWebView.onPause() ,以暂停网页中正在执行的动画等操作。
		super.onPause();
		mWebView.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();  //先激活 WebView 。
	}
	@Override
	public void onBackPressed() {
		// Back steps through page history first and closes the activity only when none is left.
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else{
		super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the WebView is released when the activity goes away.
		mWebView.destroy();
	}



}
