// Plain stand-in for the video player (a player, not rebuilt): its view is a plain panel naming the video,
// and it reports state codes 2 play, 3 pause, 7 resume and 6 stop to the PlayerStateCallback.
package com.lecloud.skin.vod;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;

public class VODPlayCenter {
    public static final int PLAY = 2;
    public static final int PAUSE = 3;
    public static final int STOP = 6;
    public static final int RESUME = 7;

    private final TextView view;
    private PlayerStateCallback stateCallback;
    private int state;
    private long playedMs;
    private long startedAt;

    public VODPlayCenter(Context context, boolean fullScreen) {
        view = new TextView(context);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
    }

    public View getPlayerView() {
        return view;
    }

    public void setOnClickCallback(final OnClickCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onClick(0);
            }
        });
    }

    public void setPlayerStateCallback(PlayerStateCallback callback) {
        stateCallback = callback;
    }

    public void bindDownload(DownloadCenter center) {
    }

    public void playVideo(String uu, String vu, String key, String checkCode, String title, boolean autoPlay) {
        playVideo(uu, vu, key, checkCode, title);
    }

    public void playVideo(String uu, String vu, String key, String checkCode, String title) {
        view.setText(title + "\nuu=" + uu + " vu=" + vu);
        playedMs = 0;
        startedAt = System.currentTimeMillis();
        report(PLAY);
    }

    public long getCurrentPosition() {
        return state == PLAY || state == RESUME ? playedMs + System.currentTimeMillis() - startedAt : playedMs;
    }

    public int getCurrentPlayState() {
        return state;
    }

    public void pauseVideo() {
        if (state == PLAY || state == RESUME) {
            playedMs = getCurrentPosition();
            report(PAUSE);
        }
    }

    public void resumeVideo() {
        if (state == PAUSE) {
            startedAt = System.currentTimeMillis();
            report(RESUME);
        }
    }

    public void destroyVideo() {
        playedMs = getCurrentPosition();
        report(STOP);
    }

    private void report(int newState) {
        state = newState;
        if (stateCallback != null) {
            stateCallback.onStateChange(newState);
        }
    }
}
