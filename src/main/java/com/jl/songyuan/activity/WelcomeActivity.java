/*
 * Shows a splash screen, asks for consent on first launch and then opens FragmentTabs. While no
 * "first" value is stored, a consent dialog is shown. Accepting stores the value and loads the
 * splash image; declining closes the screen. On later launches, onCreate loads the image and
 * onPostCreate also schedules a 5000 ms jump. Every jump goes through delayedStartHome, which
 * posts to mGoHomeHandler. The last good image URL is kept under "welcome_url" and reused when a
 * load fails.
 */
package com.jl.songyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.WomediaConstants;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.jl.songyuan.view.CommonDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_welcome_layout)
public class WelcomeActivity extends Activity {
	@ViewInject(R.id.activity_welcome_layout_welcome_ImageView)
	ImageView activity_welcome_layout_welcome_ImageView;
	/**
	 * Read once in onCreate and again in onPostCreate. Null or empty means consent has not been
	 * given yet. The field is never updated after onCreate, even when the dialog is accepted.
	 */
	private String first;
	private BitmapUtils mBitmapUtils;
	/** 上一次点击back键的时间 */
	private long mExitTime;
	/**
	 * Holds every pending jump to the home screen. onKeyDown clears all of them at once with
	 * removeCallbacksAndMessages(null).
	 */
	Handler mGoHomeHandler = new Handler();
	
	Runnable mGoHomeRunnable = new Runnable() {
		@Override
		public void run() {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout named in @ContentView and fills the @ViewInject ImageView. It must run
		// before loadImg touches that view.
		ViewUtils.inject(this);
		first = Womedia.getInstance(this).getApp().getObject("first", String.class);
		// 统计应用启动数据
		StatService.trackCustomEvent(this, "onCreate", "");
		
		// 初始化图片加载帮助类 自定制路径设置缓存
		mBitmapUtils = new BitmapUtils(this, WomediaConstants.SAVE_DIR);
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha.
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		mBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this).scaleDown(3));
		mBitmapUtils.configDiskCacheEnabled(true);
		// 保持原图片大小
		mBitmapUtils.configDefaultShowOriginal(true);
		
		// TextUtils.isEmpty is true for both null and "". On first launch, the image load and the
		// jump wait for the dialog's positive button.
		if(TextUtils.isEmpty(first)){
			this.initDialog();
		}else{
			loadImg();	
		}
	}
	/**
	 * 加载互联网上传过来的启动图
	 * */
	private void loadImg(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("category", "1-24-");
		params.put("db", "songyuan");
		params.put("action", "list");
		
		String url = Womedia.getInstance(this).getApp().getUrl("http://startup.example/api/a/start.ashx", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					JSONObject json = new JSONObject(responseInfo.result);
					// A missing "ad" or "pic" key throws JSONException. Control then goes to the
					// catch, which shows the last stored URL instead.
					JSONObject object = new JSONObject(json.getString("ad"));
					
					mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, object.getString("pic"));
					
					// The picture's URL is stored here, and both failure paths read "welcome_url"
					// back.
					Womedia.getInstance(WelcomeActivity.this).getApp().setObject("welcome_url", object.getString("pic"));
					//启动页停留时间加载
					
					if (object.optString("time", null) != null) {
						
						// "time" is in seconds, so "3" waits 3000 ms. A missing key waits 5000 ms;
						// a non-numeric value throws and lands in the catch, which does the same.
						delayedStartHome(Integer.valueOf(object.getString("time")) * 1000);
					} else {
						
						delayedStartHome(5000);
					}
				}catch(Exception e){
					// Falls back to the URL saved by the last successful load and still leaves
					// after 5000 ms.
					String result = Womedia.getInstance(WelcomeActivity.this).getApp().getObject("welcome_url", String.class);
					
					mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, result);
					delayedStartHome(5000);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure takes the same fallback as a bad response.
				String result = Womedia.getInstance(WelcomeActivity.this).getApp().getObject("welcome_url", String.class);
				mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, result);
				delayedStartHome(5000);
			}
			
		});
	}
	/** 初始化权限对话框 */
	private void initDialog() {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
			
			@Override
			public void onPositiveClick() {
				// Storing the value first means later launches skip the dialog. onPostCreate has
				// already run with an empty field, so loadImg's timer is this launch's only jump.
				Womedia.getInstance(WelcomeActivity.this).getApp().setObject("first", "firstOpen");
				
				loadImg();	
				
				dialog.dismiss();
			}
			
			@Override
			public void onNegtiveClick() {
				dialog.dismiss();
				// Nothing is stored, so the dialog appears again on the next launch.
				WelcomeActivity.this.finish();
			}

			@Override
			public void onTextViewClick() {
				// Opens the privacy screen on top without dismissing the dialog, so the user comes
				// back to it.
				WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this,SecretActivity.class));
				
			}

			@Override
			public void onUserAgreementViewClick() {
				WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this,UserAgreementActivity.class));
				
			}
		}).show();
	}
	// 首次启动时不在此处跳转，由权限对话框确认后再加载
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Adds a fixed 5000 ms jump alongside the one scheduled by loadImg.
		if(!TextUtils.isEmpty(first)){
			delayedStartHome(5000);
		}
	}

	/**
	 * 延迟指定毫秒后启动主界面
	 * */
	private void delayedStartHome(long delayed) {
		// Each call posts a new runnable; no call cancels or replaces an earlier one.
		mGoHomeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// On later launches both onPostCreate and loadImg schedule a jump. The first one
				// finishes this screen, so the other does nothing.
				if (!isFinishing()) {
					startActivity(FragmentTabs.class);
				}
			}
		}, delayed);
	}

	// finish当前页面，再启动目标页面
	private void startActivity(Class<?> target) {
		this.finish();
		overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
		Intent intent = new Intent(this, target);
		// Passes on any "extra_bundle" this screen received, so FragmentTabs gets the same data.
		if (this.getIntent().getBundleExtra("extra_bundle") != null) {
			intent.putExtra("extra_bundle", this.getIntent().getBundleExtra(
					"extra_bundle"));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	// 拦截back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows a toast and records the time. A second press within 2000 ms
			// exits. Example: presses at 0 ms and 1500 ms exit; a press at 2500 ms toasts again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {

				Womedia.getInstance(this).toast(R.string.press_an_exit);
				mExitTime = System.currentTimeMillis();
			} else {
				// 移除所有待执行的跳转，避免退出后仍打开主界面
				mGoHomeHandler.removeCallbacksAndMessages(null);
				this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
			// Consumes every back press, so the default finish never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 根据页面路径统计页面访问信息
		StatService.onResume(this);
		// umeng的统计接口
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 根据页面路径统计页面访问信息
		StatService.onPause(this);
		// umeng的统计接口
		MobclickAgent.onPause(this);
	}

	@Override
	public Resources getResources() {
		// Every call resets a fresh Configuration to defaults, fontScale 1 among them, and applies
		// it. The system font-size setting therefore does not change this screen's text.
		Resources res = super.getResources();

		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
