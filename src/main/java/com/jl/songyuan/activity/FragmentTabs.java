/*
 * Hosts the app's five main tabs, each built from one entry of three parallel arrays: a fragment
 * class, a title string and an icon. It also holds the hooks that outlive a single tab. On start
 * it opens the article named by a push-notification bundle, if there is one. It asks for the
 * device permissions, then sets up the device id on a background thread before registering it for
 * push on the UI thread. A successful registration starts OnlineService. Results from child
 * screens are routed back to the subscription fragment, and two presses of back within two seconds
 * close the activity.
 */
package com.jl.songyuan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.fragment.ElectronicNewsPagerFragment;
import com.jl.songyuan.fragment.FuwuFragment;
import com.jl.songyuan.fragment.HuodongFragment;
import com.jl.songyuan.fragment.LiveFragment;
import com.jl.songyuan.fragment.PageNewsFragment;
import com.jl.songyuan.fragment.PageSubscribeFragment;
import com.jl.songyuan.service.OnlineService;
import com.jl.songyuan.utils.DeviceIdUtil;
import com.jl.songyuan.utils.SPCommonUtil;
import com.jl.songyuan.view.MyFragmentTabHost;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.fragment_tabs)
public class FragmentTabs extends FragmentActivity implements TabHost.OnTabChangeListener {

    /**
     * Bound once at construction, so the background thread in getPushId can use it without
     * capturing a changing reference.
     */
    private Context mContext = FragmentTabs.this;
    @ViewInject(R.id.mytabhost)
    private MyFragmentTabHost mTabHost;
    private long mExitTime;

    /**
     * Indexed by tab position together with mTxtAry and mImgAry; the tab loop runs to
     * mTxtAry.length, so all three arrays must keep the same length and order.
     */
    private Class<?>[] mFragmentAry = {PageNewsFragment.class,
            LiveFragment.class,
            ElectronicNewsPagerFragment.class,
            HuodongFragment.class,
            FuwuFragment.class};

    private int[] mTxtAry = {R.string.tab_news,
            R.string.tab_subscribe,
            R.string.tab_people_voice,
            R.string.tab_huodong,
            R.string.tab_fuwu
    };

    private int[] mImgAry = {R.drawable.tab_rbtn_news,
            R.drawable.tab_rbtn_subscribe,
            R.drawable.tab_rbtn_activity,
            R.drawable.tab_rbtn_peopel_voice,
            R.drawable.tab_rbtn_service};
    private LayoutInflater mInflater;
    /**
     * Request codes matched in onActivityResult; they must stay distinct from each other.
     */
    private final static int LOGIN_REQUEST = 1010;
    private static final int RELEASE_PEOPLE_VOICE = 1011;
    private static final int ADD_SUBSCRIBE_QEQUEST = 1012;
    private static final int SUBSCRIBE_LIST_REQUEST = 1013;
    private static final int SUBSCRIBE_DETAILS_REQUEST = 1014;
    private static final int REQUEST_CODE_FOR_WONDERFUL = 1015;


    /**
     * 动态获取设备信息
     */
    private static final int REQUEST_READ_PHONE_STATE = 0x00000080;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; the three entries
     * below are read by fixed index 0 to 2 in runtimePermissionsDevices.
     */
    private static final int REQUEST_PERMISSION_DEVICES = 1;
    private static String[] PERMISSIONS_DEVICES = {
            Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this); //注入view和事件
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric); 
        // Stores the screen metrics in the shared app object so other code can read them.
        Womedia.getInstance(this).getApp().setMetric(metric);
        /**得到fragment的管理器*/
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        /**添加tab签*/
        for (int i = 0; i < mTxtAry.length; i++) {
            // The localized title doubles as the tab tag, which is what onSaveInstanceState stores
            // and onActivityResult looks up.
            TabHost.TabSpec spec = mTabHost.newTabSpec(getString(mTxtAry[i])).setIndicator(getTabItemView(i));
            mTabHost.addTab(spec, mFragmentAry[i], null);
        }

        // Restoring runs after every tab has been added, so the saved tag can be found; on a fresh
        // start the first tab stays selected.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        mTabHost.setOnTabChangedListener(this);
        
        runtimePermissionsDevices();
       
        /** 消息推送Intent解析 **/
    	Intent intent = getIntent();
    	Bundle bundle = intent.getBundleExtra("extra_bundle");
    	if (bundle != null) {
			String id = bundle.getString("id");
			String tag = bundle.getString("tag");
			String title = bundle.getString("title");
			// The bundle's tag must be a decimal integer string, or Integer.valueOf throws. For
			// example, tag "2" with id "88" opens SpecialActivity with topicid "88".
			startActivity(setPendingIntent(id, Integer.valueOf(tag), title));
		}
    }
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_PERMISSION_DEVICES:
			// The push id is fetched whatever the user granted, because grantResults is never
			// read.
			getPushId();
			break;
		}
	}

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        // The inflater is created lazily on first use and then reused for every later tab.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(this);
        }
        // The view is inflated with no parent, so the tab host sets its layout when it adds the
        // indicator.
        View view = mInflater.inflate(R.layout.activity_tabhost_layout_indicator, null);
        TextView textView = (TextView) view.findViewById(R.id.activity_tabhost_layout_indicator_title);
        textView.setText(mTxtAry[index]);
        ImageView im = ((ImageView) view.findViewById(R.id.activity_tabhost_layout_indicator_icon));
        im.setImageResource(mImgAry[index]);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate by the same "tab" key.
        outState.putString("tab", mTabHost.getCurrentTabTag()); //保存当前页面
    }

    /**
     * 再按一次退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the toast. If that press is
            // at t=10000 ms and the next at t=11500 ms, the gap of 1500 is not over 2000, so the
            // activity finishes. A press at t=12500 would instead show the toast again and restart
            // the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Womedia.getInstance(this).toast(R.string.press_an_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
            // The back key is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * A no-argument overload, called only after a successful push registration, that sends
     * OnlineService the RESET command.
     */
    private void startService() {
		Intent intent=new Intent(this, OnlineService.class);
		intent.putExtra("CMD", "RESET");
		startService(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_REQUEST:
                if (Activity.RESULT_OK == resultCode) {
                    startActivity(new Intent(FragmentTabs.this, PersionNewActivity.class));
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }

                break;

            case REQUEST_CODE_FOR_WONDERFUL:
            case ADD_SUBSCRIBE_QEQUEST:
            case SUBSCRIBE_LIST_REQUEST:
            case SUBSCRIBE_DETAILS_REQUEST:
                // A missing intent or a false "dataChange" flag means nothing changed, so no
                // reload is triggered.
                if (data != null && data.getBooleanExtra("dataChange", false)) {
                    if (Activity.RESULT_OK == resultCode) {
                        // The tab under that tag may hold another fragment, which has nothing to reload.
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_subscribe));
                        if (fragment instanceof PageSubscribeFragment) {
                            ((PageSubscribeFragment) fragment).dataChange();
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A fresh default Configuration replaces the current one each time resources are fetched.
        // This resets values such as font scale to their defaults, so text size ignores the system
        // setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
    
    /**
     * 消息推送通知栏Intent传值
     */
    private Intent setPendingIntent(String id, int category, String title) {
		Intent intent = null;

		// Categories 0, 4, 6 and any unlisted value all open NewsWebviewActivity with the same
		// detail links. Category 1 opens AtlasActivity, 2 opens SpecialActivity keyed by
		// "topicid", 3 opens LiveActivity keyed by "category", and 7 opens a vote page.
		switch (category) {
		case 0: // 新闻
			intent = new Intent(this, NewsWebviewActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("iscomment", "false");
			intent.putExtra("link",
					"http://media.example/api/detail.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("sharelink",
					"http://media.example/m/detail.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("title", title);
			break;
		case 1://图集
			intent = new Intent(this, AtlasActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("iscomment", "false");
			intent.putExtra("sharelink",
					"http://media.example/m/detail.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("title", title);
			break;
		case 2://专题
			intent = new Intent(this, SpecialActivity.class);
			intent.putExtra("topicid", id);
			intent.putExtra("sharelink",
					"http://media.example//m/detail_zt.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("iscomment", "false");
			intent.putExtra("title", title);
			break;
		case 3://直播
			intent = new Intent(this, LiveActivity.class);
			intent.putExtra("category", id);
			intent.putExtra("sharelink",
					"http://media.example//m/zhibo.aspx?category=" + id
							+ "&db=songyuan");
			intent.putExtra("iscomment", "false");
			intent.putExtra("title", title);
			break;
		case 4:
			intent = new Intent(this, NewsWebviewActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("iscomment", "false");
			intent.putExtra("link",
					"http://media.example/api/detail.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("sharelink",
					"http://media.example/m/detail.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("title", title);
			break;
		case 6:
			intent = new Intent(this, NewsWebviewActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("iscomment", "false");
			intent.putExtra("link",
					"http://media.example/api/detail.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("sharelink",
					"http://media.example/m/detail.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("title", title);
			break;
		case 7://投票
			intent = new Intent(this, NewsWebviewActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("iscomment", "false");
			intent.putExtra("link",
					"http://media.example/cms/news/vote/v.aspx?i=" + id
							+ "&db=songyuan");
			intent.putExtra("sharelink",
					"http://media.example/cms/news/vote/v.aspx?i=" + id
							+ "&db=songyuan");
			intent.putExtra("title", title);
			break;
		default:
			intent = new Intent(this, NewsWebviewActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("iscomment", "false");
			intent.putExtra("link",
					"http://media.example/api/detail.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("sharelink",
					"http://media.example/m/detail.aspx?id=" + id
							+ "&db=songyuan");
			intent.putExtra("title", title);
			break;
		}
		return intent;
	}
    
    /**********************************************************************************************************************
	 * 动态获取设备相关信息权限
	 *********************************************************************************************************************/
    @SuppressLint("NewApi")
	private void runtimePermissionsDevices(){
		// Below API 23 permissions are granted at install, so the push id is fetched at once. On
		// newer systems it is fetched here only when all three are already granted; otherwise it
		// is fetched from onRequestPermissionsResult after the user answers.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int hasReadDeviceStatePermission = ActivityCompat.checkSelfPermission(mContext,PERMISSIONS_DEVICES[0]);
            int hasReadSdCardStatePermission = ActivityCompat.checkSelfPermission(mContext,PERMISSIONS_DEVICES[1]);
            int hasWriteSdCardStatePermission = ActivityCompat.checkSelfPermission(mContext,PERMISSIONS_DEVICES[2]);
            if (hasReadDeviceStatePermission == PackageManager.PERMISSION_GRANTED
            		&& hasReadSdCardStatePermission == PackageManager.PERMISSION_GRANTED
            		&& hasWriteSdCardStatePermission == PackageManager.PERMISSION_GRANTED) {
                getPushId();
            } else {
            	ActivityCompat.requestPermissions(FragmentTabs.this, PERMISSIONS_DEVICES, REQUEST_PERMISSION_DEVICES);
            }
        }else{
        	getPushId();
        }
	}
	
	/**
	 * 获取消息推送 pushId
	 */
	private void getPushId() {
		// Reading and writing the two id stores runs off the UI thread; registration is posted
		// back to the UI thread only once the preference value is settled.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				String spDeviceId = SPCommonUtil.getDeviceId(mContext);
				String tempDeviceId = DeviceIdUtil.readDeviceId(mContext);
				String deviceId;
				
				// The preference value wins. When it is empty, the id from DeviceIdUtil is used,
				// or a newly generated one if that is empty too, and it is saved to preferences.
				// When it is set, DeviceIdUtil's copy is overwritten unless it already matches.
				if (TextUtils.isEmpty(spDeviceId)) {
					deviceId = TextUtils.isEmpty(tempDeviceId) ? DeviceIdUtil
							.getDeviceId(mContext) : tempDeviceId;
					SPCommonUtil.saveDeviceId(mContext, deviceId);
				} else {
					if (!TextUtils.isEmpty(tempDeviceId) && tempDeviceId.equals(spDeviceId)) {
						
					} else {
						DeviceIdUtil.saveDeviceId(mContext, spDeviceId);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						registerDevice();
					}
				});
			}
		}).start();
	}
	
	private final void registerDevice(){
        // Reads the id from preferences again, which relies on getPushId having saved it first.
        String token = SPCommonUtil.getDeviceId(mContext);
        RequestParams params = new RequestParams();
        params.addBodyParameter("action","regdevice");
        params.addBodyParameter("appid","YOUR_PUSH_APP_ID");
        params.addBodyParameter("token",token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,"http://push.example/1/b.ashx", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean hasError = obj.getBoolean("HasError");
                    // The server reports errors in the JSON body, so a successful HTTP response
                    // can still carry HasError=true. That error message is toasted, and
                    // OnlineService starts only when there is no error.
                    if(hasError){
                        Toast.makeText(FragmentTabs.this,""+obj.getString("ErrorMessage"),Toast.LENGTH_SHORT).show();
                    }else{
                    	startService();
					}
                } catch (JSONException e) {
                    // A body that is not valid JSON, or lacks these fields, is only logged, and
                    // the service is not started.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
