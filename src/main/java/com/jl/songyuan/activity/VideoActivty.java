/*
 * Plays an on-demand video with the LeCloud player and lets the user share it. onCreate reads the
 * link, title, share link, picture and description from the launching Intent, takes the uu and vu
 * query parameters out of the link, and starts playback inside layout_player. If either parameter
 * is missing, it only shows a toast and no player is created. Later, onPause pauses the video,
 * onResume resumes or replays it, and onDestroy tears it down; each of these first checks that
 * mPlayerView is non-null. Sharing uses one ShareAction built in settingShare, which the action
 * bar's right icon opens.
 */
package com.jl.songyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.common.cde.LeCloud;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_video_layout)
public class VideoActivty extends Activity {
    @ViewInject(R.id.actionbar)
    private RelativeLayout actionbar;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;
    @ViewInject(R.id.layout_player)
    private RelativeLayout layout_player;
    private String link;
    private String title, sharelink, des;
    /**
     * onPause sets this once a player exists, so onResume acts only after a real pause and not on
     * the first resume that follows onCreate.
     */
    private boolean isBackgroud = false;
    /**
     * uu and vu hold the identifiers parsed from link. They are fields so that onResume can
     * request the video again.
     */
    String uu = "";
    String vu = "";
    private VODPlayCenter mPlayerView;
    private ShareAction mShareAction;
    private UMImage shareImage;
    private UMShareListener mUMShareListener;
    /**
     * The platforms offered on the share board, in display order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
            {
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.SINA,
                    SHARE_MEDIA.QQ,
                    SHARE_MEDIA.QZONE,
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before settingActionBar, because that method uses the injected views.
        ViewUtils.inject(this);
        settingActionBar();
        Intent intent = getIntent();
        link = intent.getStringExtra("link");
        // Keeps only the text after the first '?', so "p?uu=a&vu=b" becomes "uu=a&vu=b". A link
        // whose '?' is its first character is left as it is.
        if(link!=null&& link.indexOf("?")>0) {
            link = link.substring(link.indexOf("?") + 1);
        }
        title = intent.getStringExtra("title");
        sharelink = intent.getStringExtra("sharelink");
        String share = intent.getStringExtra("sharePic");
        // Without a share picture URL, the launcher icon is used as the share image.
        if(TextUtils.isEmpty(share)){
            shareImage=new UMImage(this, R.drawable.ic_launcher);
        }else{
            shareImage=new UMImage(this, share);
        }
        des = intent.getStringExtra("des");
        if(TextUtils.isEmpty(title)){
            title = getResources().getString(R.string.app_name);
        }
        if(TextUtils.isEmpty(des)){
            des = getResources().getString(R.string.share_content);
        }
        // This is only a substring check, so "xuu=1&vu=2" passes it and the later lookup of uu
        // still returns null.
        if(!TextUtils.isEmpty(link) && link.indexOf("uu=")>=0 && link.indexOf("vu=")>=0)
        {
            LeCloud.init(getApplicationContext());
            Map<String, String> linkmap = new HashMap<String, String>();
            String split[] = link.split("&");
            for(String s : split){
                // Pieces with no '=' after their first character are skipped. The -1 limit keeps a
                // trailing empty value, so "vu=" maps to an empty string instead of failing on
                // split2[1]. For "a=b=c" the key a gets "b". A repeated key keeps its last value.
                if(s.indexOf("=")>0){
                    String split2[] = s.split("=", -1);
                    linkmap.put(split2[0], split2[1]);
                }}
            uu = linkmap.get("uu");
            vu = linkmap.get("vu");
            mPlayerView = new VODPlayCenter(this, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout_player.addView(mPlayerView.getPlayerView(), params);
            // Player clicks are ignored.
            mPlayerView.setOnClickCallback(new OnClickCallback() {
                @Override
                public void onClick(int type) {
                }
            });
            // This only logs state changes. The codes are matched to the labels written in each
            // log message.
            mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {
                boolean lastSeek = true;
                @Override
                public void onStateChange(int statecode, Object... msg) {
                    if(statecode == 3)
                    {
                        Logger.e("onStateChange", "PLAYER_VIDEO_PAUSE position:"+mPlayerView.getCurrentPosition());

                    } else if(statecode == 2)
                    {
                        Logger.e("onStateChange", "PLAYER_VIDEO_PLAY");

                    } else if(statecode == 7)
                    {
                        Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");

                    } else if(statecode == 6)
                    {
                        Logger.e("onStateChange", "PLAYER_STOP position:"+mPlayerView.getCurrentPosition());
                    }
                    else if( statecode == -1)
                    {
                        Logger.e("onStateChange", "PLAYER_ERROR");
                    }
                }
            });
            // Connects the player to the download center instance and turns off its messages.
            mPlayerView.bindDownload(DownloadCenter.getInstances(this));
            DownloadCenter.getInstances(this).allowShowMsg(false);
            // The first start passes a fixed third argument and a sixth argument of true. The
            // replay in onResume uses the five-argument form with empty strings.
            mPlayerView.playVideo(uu, vu, "151398", "",title,true);
        } else {
            // On this path mPlayerView stays null, so every lifecycle method skips playback.
            Womedia.getInstance(this).toast("视频网络地址不正确！");
        }

        // This runs on both paths, so the share icon works even without a player. The icon's click
        // dereferences mShareAction, which is set here.
        settingShare();
    }

    private void settingShare() {
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(VideoActivty.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(VideoActivty.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        // When no sharelink was passed, the target URL is link, which by now may hold only the
        // query part. Choosing a platform on the board builds a second ShareAction with the same
        // content for that platform, and its mUMShareListener shows a toast for success or
        // failure.
        mShareAction = new ShareAction(this)
                .setDisplayList(displaylist)
                .withText(des)
                .withMedia(shareImage)
                .withTitle(title)
                .withTargetUrl(TextUtils.isEmpty(sharelink)?link:sharelink)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        new ShareAction(VideoActivty.this).withText(des)
                                .withMedia(shareImage)
                                .withTitle(title)
                                .withTargetUrl(TextUtils.isEmpty(sharelink)?link:sharelink)
                                .setPlatform(share_media)
                                .setCallback(mUMShareListener)
                                .share();
                    }
                });
    }

    /**
     * The back icon finishes the activity with a slide-out-to-right animation. The title text is
     * hidden.
     */
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setImageResource(R.drawable.news_share_icon_white);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShareAction.open();
            }
        });
        actionBarTitle.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            if(isBackgroud){
                // 3: paused
                if(mPlayerView.getCurrentPlayState() == 3){
                    // State 3 resumes from the paused position. Any other state means the video
                    // was released, so it is requested again with the stored uu and vu.
                    mPlayerView.resumeVideo();
                } else {
                    Logger.e("VODActivity", "已回收，重新请求播放");
                    mPlayerView.playVideo(uu, vu, "", "",title);
                }
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            mPlayerView.pauseVideo();
            // This flag tells the next onResume to restore playback.
            isBackgroud = true;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerView != null) {
            mPlayerView.destroyVideo();
            layout_player.removeAllViews();
            // Nulling the field makes any later lifecycle call skip player work.
            mPlayerView = null;
            Logger.e("VODActivity", "onDestroy");
            isBackgroud = false;
            LogUtils.clearLog();
        }
        // This runs whether or not a player was created.
        LeCloud.destory();
    }
    @Override
    public Resources getResources() {
        // Every call applies a fresh default Configuration, with fontScale 1.0 among its defaults.
        // Strings and dimensions read through this activity therefore ignore settings such as an
        // enlarged system font.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Umeng share API so that platform share screens opened from the
        // board can deliver their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
