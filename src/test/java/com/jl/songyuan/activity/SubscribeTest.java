/*
 * Tests for a public account's article list (SubscribeListActivity), its article page
 * (SubscribeDetailsActivity) and AddSubscribeConnectAdapter. Whether an account is subscribed is
 * read from a Gzh row in app.getDb(), keyed by gzhid. The list reports a change through a
 * "dataChange" result extra, and the article page passes that value back to its own caller.
 */
package com.jl.songyuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.BackendTestBase;
import com.jl.songyuan.R;
import com.jl.songyuan.adapter.AddSubscribeConnectAdapter;
import com.jl.songyuan.model.Gzh;
import com.jl.songyuan.utils.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Public-account subscriptions. */
public class SubscribeTest extends BackendTestBase {
    /**
     * The account is passed as this JSON under the "subscribe" extra; its gzhid "g1" is the key
     * the database checks use.
     */
    private static final String ACCOUNT = "{\"gzhid\":\"g1\",\"sourcename\":\"松原发布\",\"imglink\":\"http://img.example/gzh/g1.png\","
            + "\"url\":\"http://news.example/wx/g1/1.html\",\"title\":\"松原发布第1篇\"}";

    private SubscribeListActivity list() {
        return Robolectric.buildActivity(SubscribeListActivity.class, new Intent().putExtra("subscribe", ACCOUNT)).setup().get();
    }

    /**
     * The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter; unwrapping it makes
     * counts include only data rows.
     */
    private static ListAdapter rows(Activity activity) {
        ListView list = activity.<PullToRefreshListView>findViewById(R.id.pull_to_refresh_listview).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The right image of the action bar is the subscribe toggle on the list and the button that
     * opens the account on the article page.
     */
    private static ImageView barButton(Activity activity) {
        return activity.getActionBar().getCustomView().findViewById(R.id.right_image);
    }

    @Test
    public void accountArticlesPageSubscribeAndOpenTheArticle() throws Exception {
        SubscribeListActivity account = list();
        assertEquals("松原发布", account.getActionBar().getCustomView().<TextView>findViewById(R.id.actionbar_title).getText().toString());
        // The first page fills 20 rows and the next adds only 3, making 23. The call after that
        // only toasts is_last_page.
        waitFor(() -> rows(account).getCount() == 20);
        account.onLastItemVisible();
        waitFor(() -> rows(account).getCount() == 23);
        account.onLastItemVisible();
        assertEquals(account.getString(R.string.is_last_page), lastToast());

        // Subscribing saves the account row and switches the icon to reduce, which is the state a
        // subscribed account opens with.
        barButton(account).performClick();
        assertEquals(account.getString(R.string.add_subscribe_suc), lastToast());
        assertEquals("松原发布", app.getDb().findById(Gzh.class, "g1").getSourcename());
        assertEquals(R.drawable.reduce, shadowOf(barButton(account).getDrawable()).getCreatedFromResId());

        // Position 2 opens the article whose page ends in 2.html, the second one, so positions
        // count one row ahead of the data.
        account.onItemClick(null, null, 2, 0);
        Intent opened = nextStarted(account);
        assertEquals(SubscribeDetailsActivity.class, classOf(opened));
        // The list marks the page it opens with "last", and the article page then hides its
        // account button.
        assertTrue(opened.getBooleanExtra("last", false));
        SubscribeDetailsActivity article = Robolectric.buildActivity(SubscribeDetailsActivity.class, opened).setup().get();
        assertEquals("http://news.example/wx/g1/2.html",
                shadowOf((WebView) article.findViewById(R.id.activity_subscribe_details_layout_WebView)).getLastLoadedUrl());
        assertEquals(View.GONE, barButton(article).getVisibility());

        // Back after a subscribe returns RESULT_OK with dataChange true.
        account.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(shadowOf(account).getResultIntent().getBooleanExtra("dataChange", false));
    }

    @Test
    public void accountArticlesAskAFailedPageAgainAndPageOnAfterARefresh() throws Exception {
        SubscribeListActivity account = list();
        waitFor(() -> rows(account).getCount() == 20);
        // The inherited helpers check that a failed page request is sent again, and that a refresh
        // lets paging go past the former last page.
        failedPageIsAskedAgain("/api/dy/wx_con.ashx", account::onLastItemVisible);
        PullToRefreshListView list = account.findViewById(R.id.pull_to_refresh_listview);
        refreshFindsPagesPastTheOldEnd("articles/g1", "/api/dy/wx_con.ashx", account::onLastItemVisible, () -> account.onRefresh(list));
    }

    @Test
    public void subscribedAccountOpensSubscribedAndUnsubscribeThenSubscribeLeavesNoChange() throws Exception {
        // The account is saved before the list opens, so it starts in the subscribed state.
        Gzh saved = JsonParser.parseJsonStrToBean("{\"gzhid\":\"g1\",\"sourcename\":\"松原发布\"}", Gzh.class);
        app.getDb().save(saved);
        SubscribeListActivity account = list();
        assertEquals(R.drawable.reduce, shadowOf(barButton(account).getDrawable()).getCreatedFromResId());
        barButton(account).performClick();
        assertEquals(account.getString(R.string.cancel_subscribe_suc), lastToast());
        assertNull(app.getDb().findById(Gzh.class, "g1"));
        // Subscribing again restores the row removed just before.
        barButton(account).performClick();
        assertNotNull(app.getDb().findById(Gzh.class, "g1"));
        account.getActionBar().getCustomView().findViewById(R.id.left_image).performClick();
        // The default of true makes this check pass only if dataChange is present and false, so
        // two toggles that cancel out report no change.
        assertFalse(shadowOf(account).getResultIntent().getBooleanExtra("dataChange", true));
    }

    @Test
    public void articlePageOpensTheAccountListAndPassesItsChangeBack() throws Exception {
        // Opened directly, without "last", the article page shows the button that opens the
        // account list for a result.
        SubscribeDetailsActivity article = Robolectric.buildActivity(SubscribeDetailsActivity.class,
                new Intent().putExtra("subscribe", ACCOUNT)).setup().get();
        barButton(article).performClick();
        ShadowActivity.IntentForResult started = shadowOf(article).getNextStartedActivityForResult();
        assertEquals(SubscribeListActivity.class, classOf(started.intent));
        assertEquals(ACCOUNT, started.intent.getStringExtra("subscribe"));
        // The list's result is delivered by hand, and back must pass its dataChange on to the
        // page's own result.
        shadowOf(article).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("dataChange", true));
        article.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(article).getResultIntent().getBooleanExtra("dataChange", false));
    }

    @Test
    public void accountAdapterTogglesSubscriptionsAndFormatsCounts() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The counts cover the edge case: exactly 10000 and two values just above it.
        List<Gzh> accounts = Arrays.asList(JsonParser.parseJsonStrToBean("[{\"gzhid\":\"a\",\"sourcename\":\"甲\",\"count\":\"10000\"},"
                + "{\"gzhid\":\"b\",\"sourcename\":\"乙\",\"count\":\"12345\"},{\"gzhid\":\"c\",\"sourcename\":\"丙\",\"count\":\"12560\"}]", Gzh[].class));
        List<Message> changes = new ArrayList<>();
        // Each message is copied with Message.obtain because the looper recycles the original
        // after handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                changes.add(Message.obtain(msg));
            }
        };
        // Account b is saved in the database but missing from the empty subscribed list passed to
        // the adapter below.
        app.getDb().save(accounts.get(1));
        AddSubscribeConnectAdapter adapter = new AddSubscribeConnectAdapter(app.getDb(), host, accounts, new ArrayList<>(), handler);
        ListView parent = new ListView(host);
        // 10000 stays whole with a suffix, while larger counts switch to units of 10000 with one
        // decimal, rounded: 12345 gives 1.2 and 12560 gives 1.3.
        String[] counts = {"10000订阅", "1.2万", "1.3万"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], ((TextView) adapter.getView(i, null, parent).findViewById(R.id.count_tv)).getText().toString());
        }
        ImageView add = adapter.getView(0, null, parent).findViewById(R.id.subscribe_add);
        // Tapping a row subscribes it and swaps the icon; tapping again removes it. Each toggle
        // sends one message to the handler, two in all.
        add.performClick();
        advance(10);
        assertNotNull(app.getDb().findById(Gzh.class, "a"));
        assertEquals(R.drawable.subscribe_add_select_icon, shadowOf(add.getDrawable()).getCreatedFromResId());
        add.performClick();
        advance(10);
        assertNull(app.getDb().findById(Gzh.class, "a"));
        assertEquals(2, changes.size());

        // Tapping b, which is already stored, toasts add_subscribe_fail.
        adapter.getView(1, null, parent).findViewById(R.id.subscribe_add).performClick();
        assertEquals(host.getString(R.string.add_subscribe_fail), lastToast());
    }
}
