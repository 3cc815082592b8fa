/*
 * Tests for the news home inside FragmentTabs. Channels come from the backend and are stored as
 * NewsClassify rows, and the pager holds one fragment per shown channel (NewsFragment,
 * ZhengwuFragment or NewsAFragment). Further tests cover the channel editor popup, paging and
 * refresh of lists and the grid, cache use by age and connectivity, the ad row's rotation, every
 * row type, and the SDK channel's detail page. openHome sets the shared tabs, controller and pager
 * fields, and a test that calls it again replaces them.
 */
package com.jl.songyuan.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belratix.newssdk.fragment.NewsAFragment;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.BackendTestBase;
import com.jl.songyuan.R;
import com.jl.songyuan.activity.AtlasActivity;
import com.jl.songyuan.activity.FragmentTabs;
import com.jl.songyuan.activity.LiveActivity;
import com.jl.songyuan.activity.SpecialActivity;
import com.jl.songyuan.activity.WebViewContentActivity;
import com.jl.songyuan.activity.WebviewActivity;
import com.jl.songyuan.adapter.DragViewAdapter;
import com.jl.songyuan.adapter.NewsAdapter;
import com.jl.songyuan.adapter.NewsPagerAdapter;
import com.jl.songyuan.adapter.ZhengwuAdapter;
import com.jl.songyuan.model.NewsClassify;
import com.jl.songyuan.view.DragGridView;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The news home, the news list, the government grid and the SDK channels. */
public class NewsHomeTest extends BackendTestBase {
    private FragmentTabs tabs;
    private ActivityController<FragmentTabs> controller;
    private ViewPager pager;

    /**
     * The pager only gets an adapter once the channels have loaded, so the wait and the settle
     * come first; the returned list is indexed by pager position.
     */
    private List<Fragment> openHome() {
        controller = Robolectric.buildActivity(FragmentTabs.class).setup();
        tabs = controller.get();
        pager = tabs.findViewById(R.id.news_viewPager);
        waitFor(() -> pager.getAdapter() != null);
        settle();
        return ((NewsPagerAdapter) pager.getAdapter()).getFragments();
    }

    /**
     * The list is wrapped in a header adapter, so the NewsAdapter is unwrapped from it.
     */
    private static NewsAdapter newsAdapter(Fragment fragment) {
        PullToRefreshListView list = fragment.getView().findViewById(R.id.pull_to_refresh_listview);
        return (NewsAdapter) ((android.widget.HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void homeBuildsAPagePerChannelInStepWithTheNavigation() throws Exception {
        List<Fragment> fragments = openHome();
        // Nine channels are stored but only eight pages are built, so not every stored channel
        // gets a page.
        assertEquals(9, app.getDb().findAll(NewsClassify.class).size());
        Class<?>[] kinds = {NewsFragment.class, NewsFragment.class, ZhengwuFragment.class, NewsFragment.class,
                ZhengwuFragment.class, NewsAFragment.class, NewsAFragment.class, NewsAFragment.class};
        assertEquals(kinds.length, fragments.size());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], fragments.get(i).getClass());
        }
        View navigation = tabs.findViewById(R.id.column);
        // Tapping the channel's label in the navigation moves the pager to page 4 and gives that
        // label the theme colour; the other labels keep a different colour.
        withText(navigation, "部门").performClick();
        advance(1000);
        assertEquals(4, pager.getCurrentItem());
        int theme = tabs.getResources().getColor(R.color.them_color);
        assertEquals(theme, ((TextView) withText(navigation, "部门")).getCurrentTextColor());
        assertNotEquals(theme, ((TextView) withText(navigation, "要闻")).getCurrentTextColor());
    }

    @Test
    public void failedChannelRequestToastsAndUsesTheStoredChannels() throws Exception {
        // Only this channel is stored before the launch, and with the backend down the home builds
        // one page from it after the http_error toast.
        NewsClassify stored = com.jl.songyuan.utils.JsonParser.parseJsonStrToBean(
                "{\"id\":\"2121\",\"cart\":\"本地\",\"isshow\":\"1\",\"subscription\":true}", NewsClassify.class);
        app.getDb().save(stored);
        backend.stop();
        tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        pager = tabs.findViewById(R.id.news_viewPager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(tabs.getString(R.string.http_error), lastToast());
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void channelEditorMovesChannelsKeepsTheFirstTwoAndSavesTheOrder() throws Exception {
        openHome();
        tabs.findViewById(R.id.add_column).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        DragGridView mine = popup.getContentView().findViewById(R.id.have_channel_gridview);
        DragGridView others = popup.getContentView().findViewById(R.id.no_have_channel_gridview);
        DragViewAdapter mineAdapter = (DragViewAdapter) mine.getAdapter();
        // Each tap moves one channel out of the user's grid, leaving 8 and then 7, and the other
        // grid then starts with 2133.
        mine.performItemClick(null, 1, 1);
        assertEquals(8, mineAdapter.getCount());
        mine.performItemClick(null, 3, 3);
        assertEquals(7, mineAdapter.getCount());
        assertEquals("2133", ((NewsClassify) others.getAdapter().getItem(0)).getId());

        // The grid is measured and laid out so its children have positions that the touch
        // coordinates below can hit.
        mine.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        mine.layout(0, 0, 720, 600);
        // A long press starts dragging item 2, and the move and up events drop it on child 4; the
        // resulting order is checked next.
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(2), 2, 2);
        View target = mine.getChildAt(4);
        mine.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE,
                target.getLeft() + 5, target.getTop() + 5, 0));
        mine.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
                target.getLeft() + 5, target.getTop() + 5, 0));
        List<String> order = new ArrayList<>();
        for (NewsClassify c : mineAdapter.getChannelLst()) {
            order.add(c.getId());
        }
        assertEquals(List.of("2120", "2121", "2151", "10000", "2130", "10001", "10002"), order);

        // Dismissing the popup applies the edit: seven pages, with an SDK page now at position 3.
        popup.dismiss();
        advance(100);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(NewsAFragment.class, ((NewsPagerAdapter) pager.getAdapter()).getFragments().get(3).getClass());
        // Saving happens later, so the test waits until the last channel carries order 6; the
        // catch is there because findById declares exceptions.
        waitFor(() -> {
            try {
                return app.getDb().findById(NewsClassify.class, "10002") != null
                        && app.getDb().findById(NewsClassify.class, "10002").getOrderId() == 6;
            } catch (Exception e) {
                return false;
            }
        });
        // Every kept channel is stored with its list index as its order.
        for (int i = 0; i < order.size(); i++) {
            assertEquals(i, app.getDb().findById(NewsClassify.class, order.get(i)).getOrderId());
        }
    }

    @Test
    public void newsListPagesRefreshesAndStopsAtTheLastPage() throws Exception {
        NewsFragment local = (NewsFragment) openHome().get(1);
        NewsAdapter adapter = newsAdapter(local);
        // The list opens with 20 rows; the next page adds 11 to reach 31, and the following call
        // only toasts is_last_page.
        assertEquals(20, adapter.getCount());
        local.onLastItemVisible();
        waitFor(() -> adapter.getCount() == 31);
        local.onLastItemVisible();
        assertEquals(tabs.getString(R.string.is_last_page), lastToast());
        // A refresh brings the list back to the first page's 20 rows.
        local.onRefresh(local.getView().<PullToRefreshListView>findViewById(R.id.pull_to_refresh_listview));
        waitFor(() -> adapter.getCount() == 20);
    }

    @Test
    public void newsListAsksAFailedPageAgainAndPagesOnAfterARefresh() throws Exception {
        NewsFragment local = (NewsFragment) openHome().get(1);
        failedPageIsAskedAgain("/api/a/posts.ashx", local::onLastItemVisible);
        PullToRefreshListView list = local.getView().findViewById(R.id.pull_to_refresh_listview);
        refreshFindsPagesPastTheOldEnd("news/2121", "/api/a/posts.ashx", local::onLastItemVisible, () -> local.onRefresh(list));
    }

    @Test
    public void adRowOpensTheAdItShowsAndStopsTurningWhenTheScreenGoes() throws Exception {
        NewsFragment headlines = (NewsFragment) openHome().get(0);
        NewsAdapter shown = newsAdapter(headlines);
        int ad = 0;
        // Ad rows have view type 2; the loop finds the first one.
        while (shown.getItemViewType(ad) != 2) {
            ad++;
        }
        List<com.jl.songyuan.model.Huodong> ads = shown.getList().get(ad).getList();
        // A new adapter over the same list starts rotating from the first ad, so the next click
        // can be matched to ads 0.
        NewsAdapter fresh = new NewsAdapter(tabs, new com.lidroid.xutils.BitmapUtils(tabs));
        fresh.setList(shown.getList());
        View row = fresh.getView(ad, null, new ListView(tabs));
        advance(10);
        row.findViewById(R.id.image).performClick();
        assertEquals(ads.get(0).getId(), nextStarted(tabs).getStringExtra("id"));
        // After 6000 the same image opens the second ad.
        advance(6000);
        row.findViewById(R.id.image).performClick();
        assertEquals(ads.get(1).getId(), nextStarted(tabs).getStringExtra("id"));

        View listed = shown.getView(ad, null, new ListView(tabs)).findViewById(R.id.image);
        advance(6000);
        // Two reads 6000 apart return different listeners while the screen lives.
        View.OnClickListener turning = shadowOf(listed).getOnClickListener();
        advance(6000);
        assertNotSame(turning, shadowOf(listed).getOnClickListener());
        // Once the activity is destroyed the listener stays the same across 12000, so the rotation
        // has stopped.
        controller.pause().stop().destroy();
        View.OnClickListener last = shadowOf(listed).getOnClickListener();
        advance(12000);
        assertSame(last, shadowOf(listed).getOnClickListener());
    }

    @Test
    public void newsListIsRebuiltFromTheCacheWithinTenMinutesAndOffline() throws Exception {
        openHome();
        // The wait is for the channel's lastTime to be set, which shows its list was cached.
        waitFor(() -> {
            try {
                return app.getDb().findById(NewsClassify.class, "2121").getLastTime() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        settle();
        backend.stop();
        // Offline, the list is rebuilt from the cache, and the first row is of type "hd".
        NewsFragment cached = (NewsFragment) openHome().get(1);
        waitFor(() -> newsAdapter(cached).getCount() == 20);
        assertEquals("hd", newsAdapter(cached).getList().get(0).getType());

        NewsClassify local = app.getDb().findById(NewsClassify.class, "2121");
        // Eleven minutes is past the ten-minute limit, so with the HTTP cache cleared the list
        // must be fetched again for category 2121.
        local.setLastTime(System.currentTimeMillis() - 11 * 60 * 1000);
        app.getDb().update(local, "lastTime");
        backend = backend.start();
        clearHttpCache();
        NewsFragment stale = (NewsFragment) openHome().get(1);
        waitFor(() -> newsAdapter(stale).getCount() == 20);
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("posts.ashx") && r.contains("category=2121")));

        // The stale time is stored again, but with no active network the list comes from the cache
        // and no list request is sent.
        app.getDb().update(local, "lastTime");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        backend.stop();
        backend = backend.start();
        NewsFragment offline = (NewsFragment) openHome().get(1);
        waitFor(() -> newsAdapter(offline).getCount() == 20);
        assertFalse(backend.requests().stream().anyMatch(r -> r.contains("posts.ashx")));
    }

    @Test
    public void everyRowTypeRendersAndATapOpensByLabel() throws Exception {
        NewsFragment headlines = (NewsFragment) openHome().get(0);
        NewsAdapter adapter = newsAdapter(headlines);
        Set<Integer> types = new HashSet<>();
        ListView list = new ListView(tabs);
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            types.add(type);
            View row = adapter.getView(i, null, list);
            String title = adapter.getList().get(i).getList().get(0).getTitle();
            // Rows of type 4 are checked by their picture, a bitmap 48 pixels high, and ad rows
            // are skipped; every other row must show its first item's title.
            if (type == 4) { // a yaowen row shows its picture alone
                ImageView picture = row.findViewById(R.id.imageView);
                waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 48);
            } else if (type != 2) { // the ad row turns its pictures in the list's own row
                assertNotNull(title, withText(row, title));
            }
        }
        // The headlines list covers all seven row types.
        assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6), types);

        List<String> opened = new ArrayList<>();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (!"news".equals(adapter.getList().get(i).getType())) {
                continue;
            }
            // The click position is i + 1 because of the header row; only "news" items are
            // collected, pairing each label with the screen it opened.
            headlines.onItemClick(null, null, i + 1, 0);
            Intent intent = shadowOf(tabs).getNextStartedActivityForResult().intent;
            opened.add(adapter.getList().get(i).getList().get(0).getLabel() + ":" + intent.getComponent().getShortClassName());
        }
        // Label 1 opens both an atlas and a web page, so the label alone does not pick the screen.
        assertTrue(opened.contains("1:.activity.AtlasActivity"));
        assertTrue(opened.contains("1:.activity.WebviewActivity"));
        assertTrue(opened.contains("2:.activity.SpecialActivity"));
        assertTrue(opened.contains("3:.activity.LiveActivity"));
        assertTrue(opened.contains("4:.activity.WebviewActivity"));
        assertTrue(opened.contains("7:.activity.WebviewActivity"));
    }

    @Test
    public void openedNewsIsGreyedOnReturn() throws Exception {
        NewsFragment local = (NewsFragment) openHome().get(1);
        pager.setCurrentItem(1, false);
        advance(100);
        ListView list = local.getView().<PullToRefreshListView>findViewById(R.id.pull_to_refresh_listview).getRefreshableView();
        View row = list.getChildAt(2);
        list.performItemClick(row, 2, 0);
        ShadowActivity.IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(AtlasActivity.class, classOf(started.intent));
        // After the opened screen returns, even cancelled, the row's title turns darker_gray.
        shadowOf(tabs).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        int grey = tabs.getResources().getColor(R.color.darker_gray);
        assertEquals(grey, ((TextView) list.getChildAt(2).findViewById(R.id.news_item_title)).getCurrentTextColor());
    }

    @Test
    public void governmentGridOpensByLabelAndEndsAtItsOnlyPage() throws Exception {
        ZhengwuFragment grid = (ZhengwuFragment) openHome().get(2);
        PullToRefreshGridView view = grid.getView().findViewById(R.id.pull_to_refresh_gridview);
        ZhengwuAdapter adapter = (ZhengwuAdapter) view.getRefreshableView().getAdapter();
        // The grid has six items in four columns, each mapped by index to its target screen below.
        assertEquals(6, adapter.getCount());
        assertEquals(4, view.getRefreshableView().getNumColumns());
        Class<?>[] targets = {WebviewActivity.class, AtlasActivity.class, SpecialActivity.class, LiveActivity.class,
                WebviewActivity.class, WebviewActivity.class};
        for (int i = 0; i < targets.length; i++) {
            grid.onItemClick(null, null, i, 0);
            assertEquals(targets[i], classOf(nextStarted(tabs)));
        }
        // With a single page, reaching the end only toasts is_last_page.
        grid.onLastItemVisible();
        assertEquals(tabs.getString(R.string.is_last_page), lastToast());
    }

    @Test
    public void governmentGridPagesOnAfterARefresh() throws Exception {
        // Page 4 is the second government channel, 2151, which is used to check paging past the
        // old end after a refresh.
        ZhengwuFragment grid = (ZhengwuFragment) openHome().get(4);
        PullToRefreshGridView view = grid.getView().findViewById(R.id.pull_to_refresh_gridview);
        refreshFindsPagesPastTheOldEnd("news/2151", "/api/a/posts.ashx", grid::onLastItemVisible, () -> grid.onRefresh(view));
    }

    @Test
    public void sdkChannelListsItsFeedAndOpensTheDetailPage() throws Exception {
        NewsAFragment sports = (NewsAFragment) openHome().get(5);
        ListView list = (ListView) sports.getView();
        // The SDK feed has five items, and the first one's text is used as the expected title of
        // the detail page.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("体育资讯1", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent detail = nextStarted(tabs);
        assertEquals(WebViewContentActivity.class, classOf(detail));
        WebViewContentActivity page = Robolectric.buildActivity(WebViewContentActivity.class, detail).setup().get();
        assertEquals("体育资讯1", ((TextView) page.findViewById(R.id.tv_content_title)).getText().toString());
        // The web view is the second child of the title's grandparent.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.tv_content_title).getParent().getParent()).getChildAt(1);
        assertEquals("http://news.example/sdk/songyuanwangshitiyu/1.html", shadowOf(web).getLastLoadedUrl());
        // Share opens a list dialog, and its first option must end with the share_suc_str toast.
        page.findViewById(R.id.right_image).performClick();
        android.app.AlertDialog board = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        board.getListView().performItemClick(null, 0, 0);
        waitFor(() -> page.getString(R.string.share_suc_str).equals(lastToast()));
    }
}
