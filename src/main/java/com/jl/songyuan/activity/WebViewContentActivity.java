/*
 * Shows a news item on the SDK's ContentViewActivity screen, with its own title bar and a share
 * icon. onCreate sets the layout, finds the back button, title view and share icon, then gives the
 * parent's getJson() result to onLoaded. onLoaded parses title, itemid and uri, sets the title,
 * and connects the share icon through shareClickListener. mUMShareListener is assigned after
 * onLoaded, but it is only read when a board platform is picked, which happens later.
 */
package com.jl.songyuan.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.belratix.newssdk.activity.ContentViewActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewContentActivity extends ContentViewActivity {

	private Context ctx;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private SQLiteDatabase db;
	private WebView webView;
	private String url,fmedia;
	private TextView linearLayout;
	private ImageView img;
	private TextView tv,tv_after;
	private ImageView miv_searchcontent_back,right_image;
	private UMShareListener mUMShareListener;
	private ShareAction mShareAction;
	private UMImage shareImage;
	/**
	 * Every share uses this fixed image address, because onLoaded passes this field rather than
	 * the item's images value.
	 */
	String imagesUrl = "https://ss0.baidu.com/6ONWsjip0QIZ8tyhnq/it/u=3167342739,1112637923&fm=58&s=0806ED13CDE45C010C5488D40000C0B3&bpow=121&bpoh=75";
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
			{
					SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.SINA,
					SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE,
			};


	/**
	 * Android creates activities through this no-argument constructor, which passes an empty id to
	 * the parent.
	 */
	public WebViewContentActivity() {
		super("");
	}

	public WebViewContentActivity(String openid) {
		super(openid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		//调用自定义布局
		setContentView(R.layout.belratix_app_content);
		//初始化控件
		initView();
		//设置监听
		initListener();
		// This must come after initView, because onLoaded writes to tv and right_image.
		onLoaded(super.getJson());
		super.showView();
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(WebViewContentActivity.this).toast(R.string.share_suc_str);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(WebViewContentActivity.this).toast(R.string.share_fail_str);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		};
	}

	private void initView() {

		miv_searchcontent_back = (ImageView) findViewById(R.id.iv_searchcontent_back);

		tv = (TextView) findViewById(R.id.tv_content_title);
		right_image = (ImageView) findViewById(R.id.right_image);
	}

	private void initListener() {
		miv_searchcontent_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewContentActivity.this.finish();
			}
		});
	}

	public void onLoaded(String json) {

		Log.e("onLoaded","onLoadedjson==========="+json);

		// With null JSON the title stays blank and the share icon gets no click listener.
		if (json != null) {
		try {
			JSONObject jsonobj = new JSONObject(json);
			// A missing title, itemid or uri throws here. The title text and the share button then
			// stay unset, and the parse error is shown.
			String title = jsonobj.getString("title");
			String id = jsonobj.getString("itemid");
			// optString returns an empty string when images is missing, so this field never makes
			// parsing fail. Its value is only logged.
			String image = jsonobj.optString("images");
			String url = jsonobj.getString("uri");
			Log.e("TAG", "images===="+image);
			shareClickListener(title,imagesUrl,id,url);

			// Sets the same finish-on-click listener on the back button again.
			initListener();

			tv.setText(title);
		}catch (JSONException e) {
			e.printStackTrace();
			Womedia.getInstance(this).toast(R.string.json_error);
		}}
	}
	/**分享事件*/

	public void shareClickListener(String title,String imagesUrl,String itemid,String urlString) {
		// The board only picks a platform. Each pick builds a new ShareAction with the fixed
		// share_content text, the given title, image and target URL, and mUMShareListener for
		// toasts. Calling this method again replaces mShareAction and the icon's listener.
		mShareAction = new ShareAction(this)
				.setDisplayList(displaylist)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						new ShareAction(WebViewContentActivity.this).withText(getString(R.string.share_content))
								.withMedia(new UMImage(WebViewContentActivity.this,imagesUrl))
								.withTitle(title)
								.withTargetUrl(urlString)
								.setPlatform(share_media)
								.setCallback(mUMShareListener)
								.share();

					}
				});
		// If the layout has no right_image, the share action is built but nothing can open it.
		if (right_image != null) {
			right_image.setClickable(true);
			right_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("onLoaded","shareClickListener shareClickListener!!");
					mShareAction.open();
				}
			});
		}
	}
}
