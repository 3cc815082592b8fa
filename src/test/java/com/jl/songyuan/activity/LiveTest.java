/*
 * Robolectric tests for the live tab in FragmentTabs, the LiveActivity it opens, and the
 * VideoActivty player. openLive walks from the tab list to a set-up LiveActivity controller and is
 * shared by three tests. The live screen's pager holds a reply list at index 0 and a comment page
 * at index 1. Those tests cover paging, audio playback, the full-screen video view, tab colouring,
 * sharing, and commenting after login. The video tests read player states back from the
 * "onStateChange" log tag in call order.
 */
package com.jl.songyuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.BackendTestBase;
import com.jl.songyuan.R;
import com.jl.songyuan.adapter.ApplyPagerAdapter;
import com.jl.songyuan.fragment.CommentFragment;
import com.jl.songyuan.fragment.LiveContentFragment;
import com.jl.songyuan.fragment.LiveFragment;
import com.jl.songyuan.utils.AudioPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The live list and live screen, and the video player. */
public class LiveTest extends BackendTestBase {

    /**
     * Returns the adapter wrapped inside the list's HeaderViewListAdapter, so counts cover data
     * rows only, without header or footer views.
     */
    private static ListAdapter rows(View fragmentView) {
        ListView list = fragmentView.<PullToRefreshListView>findViewById(R.id.pull_to_refresh_listview).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Switches to the tab_subscribe tab and runs pending fragment transactions so LiveFragment can
     * be found by its tag. It waits for the first page of 20 rows, then clicks row 1. That row
     * must open LiveActivity with category 501 and articleId 1007, and the returned controller
     * lets callers drive the lifecycle.
     */
    private ActivityController<LiveActivity> openLive() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        TabHost host = tabs.findViewById(R.id.mytabhost);
        host.setCurrentTabByTag(tabs.getString(R.string.tab_subscribe));
        tabs.getSupportFragmentManager().executePendingTransactions();
        LiveFragment lives = (LiveFragment) tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_subscribe));
        waitFor(() -> rows(lives.getView()).getCount() == 20);
        settle();
        lives.onItemClick(null, null, 1, 0);
        Intent intent = nextStarted(tabs);
        assertEquals(LiveActivity.class, classOf(intent));
        assertEquals("501", intent.getStringExtra("category"));
        assertEquals("1007", intent.getStringExtra("articleId"));
        return Robolectric.buildActivity(LiveActivity.class, intent).setup();
    }

    @Test
    public void liveListOpensTheLiveScreenWithItsRepliesVideoPageAndShare() throws Exception {
        ActivityController<LiveActivity> controller = openLive();
        LiveActivity live = controller.get();
        assertEquals("直播1：松原新闻现场", ((TextView) live.findViewById(R.id.actionbar_title)).getText().toString());
        WebView video = live.findViewById(R.id.webview);
        assertEquals("http://media.example/live/501.html", shadowOf(video).getLastLoadedUrl());
        // The header image height is expected to be 720 * 9 / 20 = 324.
        assertEquals(720 * 9 / 20, live.findViewById(R.id.top_img).getLayoutParams().height);

        ViewPager pager = live.findViewById(R.id.viewpager);
        List<?> pages = ((ApplyPagerAdapter) pager.getAdapter()).getFragments();
        LiveContentFragment replies = (LiveContentFragment) pages.get(0);
        // The reply page loads 20 rows; one more load adds 3 to reach 23, after which a further
        // load only shows is_last_page.
        waitFor(() -> rows(replies.getView()).getCount() == 20);
        replies.onLastItemVisible();
        waitFor(() -> rows(replies.getView()).getCount() == 23);
        replies.onLastItemVisible();
        assertEquals(live.getString(R.string.is_last_page), lastToast());
        // Registers a 3000 ms clip for the audio URL so ShadowMediaPlayer can prepare it when row
        // 4's audio button is clicked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/5.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        rows(replies.getView()).getView(4, null, new ListView(live)).findViewById(R.id.live_item_audio).performClick();
        assertEquals("http://media.example/audio/5.mp3", AudioPlayer.newInstance().getPlaying());

        int theme = live.getResources().getColor(R.color.them_color);
        // The comment tab moves the pager to index 1 and takes the theme colour, while the live
        // tab loses it.
        live.findViewById(R.id.ping_lun_tv).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(theme, ((TextView) live.findViewById(R.id.ping_lun_tv)).getCurrentTextColor());
        assertNotEquals(theme, ((TextView) live.findViewById(R.id.live_tv)).getCurrentTextColor());

        WebChromeClient chrome = shadowOf(video).getWebChromeClient();
        View player = new View(live);
        // Showing a custom view puts it in flVideoContainer and hides the WebView; hiding it
        // empties the container and shows the WebView again.
        chrome.onShowCustomView(player, () -> { });
        ViewGroup full = live.findViewById(R.id.flVideoContainer);
        assertEquals(player, full.getChildAt(0));
        assertEquals(View.GONE, video.getVisibility());
        chrome.onHideCustomView();
        assertEquals(0, full.getChildCount());
        assertEquals(View.VISIBLE, video.getVisibility());

        live.findViewById(R.id.right_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> live.getString(R.string.share_suc_str).equals(lastToast()));
        // Destroying the screen stops the audio, so nothing is left playing.
        controller.pause().stop().destroy();
        assertNull(AudioPlayer.newInstance().getPlaying());
    }

    @Test
    public void liveListKeepsItsPageAcrossAPauseAndListsPageOnAfterARefresh() throws Exception {
        ActivityController<FragmentTabs> controller = Robolectric.buildActivity(FragmentTabs.class).setup();
        FragmentTabs tabs = controller.get();
        ((TabHost) tabs.findViewById(R.id.mytabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_subscribe));
        tabs.getSupportFragmentManager().executePendingTransactions();
        LiveFragment lives = (LiveFragment) tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_subscribe));
        waitFor(() -> rows(lives.getView()).getCount() == 20);
        lives.onLastItemVisible();
        // A second page takes the live list from 20 to 22 rows. After a pause and resume the list
        // keeps its place, so the next load reports is_last_page and the count stays at 22.
        waitFor(() -> rows(lives.getView()).getCount() == 22);
        controller.pause().resume();
        lives.onLastItemVisible();
        settle();
        assertEquals(tabs.getString(R.string.is_last_page), lastToast());
        assertEquals(22, rows(lives.getView()).getCount());
        PullToRefreshListView list = lives.getView().findViewById(R.id.pull_to_refresh_listview);
        // The same refresh-then-page check is run for the live list and then for the replies of
        // live 501, each with its own path and load and refresh actions.
        refreshFindsPagesPastTheOldEnd("lives", "/api/zhibo/zhibolist.ashx", lives::onLastItemVisible, () -> lives.onRefresh(list));

        LiveActivity live = openLive().get();
        LiveContentFragment replies = (LiveContentFragment) ((ApplyPagerAdapter) ((ViewPager) live.findViewById(R.id.viewpager))
                .getAdapter()).getFragments().get(0);
        waitFor(() -> rows(replies.getView()).getCount() == 20);
        PullToRefreshListView replyList = replies.getView().findViewById(R.id.pull_to_refresh_listview);
        refreshFindsPagesPastTheOldEnd("replies/501", "/api/zhibo/phone/reply.ashx", replies::onLastItemVisible,
                () -> replies.onRefresh(replyList));
    }

    @Test
    public void commentAfterLoginIsSentFromTheCommentPage() throws Exception {
        LiveActivity live = openLive().get();
        CommentFragment comments = (CommentFragment) ((ApplyPagerAdapter) ((ViewPager) live.findViewById(R.id.viewpager))
                .getAdapter()).getFragments().get(1);
        live.findViewById(R.id.ping_lun_tv).performClick();
        ((EditText) comments.getView().findViewById(R.id.comment_content_et)).setText("现场真热闹");
        // Sending from the comment page while logged out starts LoginActivity with request code
        // 1003.
        comments.getView().findViewById(R.id.send_comment_tv).performClick();
        ShadowActivity.IntentForResult login = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class, classOf(login.intent));
        assertEquals(1003, login.requestCode);
        logIn();
        shadowOf(live).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "u1"));
        waitFor(() -> live.getString(R.string.comment_suc).equals(lastToast()));
        // The comment request uses action=add and post_id 1007, the articleId, not the category
        // 501.
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("action=add") && r.contains("post_id=1007")));
    }

    /**
     * Collects the first word of each "onStateChange" log message, in logging order.
     */
    private static List<String> states() {
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onStateChange")) {
            states.add(item.msg.split(" ")[0]);
        }
        return states;
    }

    @Test
    public void videoPlaysPausesResumesAndIsDestroyed() {
        Intent intent = new Intent().putExtra("link", "http://media.example/video?uu=ab12&vu=cd34").putExtra("title", "冬捕视频");
        ActivityController<VideoActivty> controller = Robolectric.buildActivity(VideoActivty.class, intent).setup();
        ViewGroup player = controller.get().findViewById(R.id.layout_player);
        // The player's first child shows the uu and vu values read from the link's query string.
        assertTrue(((TextView) player.getChildAt(0)).getText().toString().contains("uu=ab12 vu=cd34"));
        controller.pause();
        controller.resume();
        // One pause and resume after setup must log exactly play, pause and resume, in that order.
        assertEquals(List.of("PLAYER_VIDEO_PLAY", "PLAYER_VIDEO_PAUSE", "PLAYER_VIDEO_RESUME"), states());
        controller.get().findViewById(R.id.right_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> controller.get().getString(R.string.share_suc_str).equals(lastToast()));
        controller.pause().stop().destroy();
        // Destroying the screen logs PLAYER_STOP last and removes the player view from its layout.
        assertEquals("PLAYER_STOP", states().get(states().size() - 1));
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void videoLinkWithAnEmptyValueStillPlays() {
        // A trailing parameter with an empty value (from=) must not stop the uu and vu values from
        // being read.
        VideoActivty video = Robolectric.buildActivity(VideoActivty.class,
                new Intent().putExtra("link", "http://media.example/video?uu=ab12&vu=cd34&from=")).setup().get();
        ViewGroup player = video.findViewById(R.id.layout_player);
        assertTrue(((TextView) player.getChildAt(0)).getText().toString().contains("uu=ab12 vu=cd34"));
    }

    @Test
    public void videoLinkWithoutIdsShowsItsToastAndNoPlayer() {
        // A link without uu and vu shows the error toast and adds no player view.
        VideoActivty video = Robolectric.buildActivity(VideoActivty.class,
                new Intent().putExtra("link", "http://media.example/video?id=9")).setup().get();
        assertEquals("视频网络地址不正确！", lastToast());
        assertEquals(0, ((ViewGroup) video.findViewById(R.id.layout_player)).getChildCount());
    }
}
