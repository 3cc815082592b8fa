/*
 * Robolectric tests that drive the fragments behind several FragmentTabs tabs, plus two fragments
 * reached another way, by calling their paging, refresh and item-click callbacks directly and
 * checking adapter counts, toasts and the intents they start. tab() builds a fresh FragmentTabs on
 * every call and stores it in the tabs and controller fields, so later checks on started intents
 * and toasts refer to the latest call. rows() unwraps the row adapter shared by the
 * pull-to-refresh lists. host() places a fragment in a bare FragmentActivity. Some tests stop the
 * inherited backend to drive failure paths and then start a new server before continuing.
 */
package com.jl.songyuan.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jl.songyuan.BackendTestBase;
import com.jl.songyuan.R;
import com.jl.songyuan.activity.FragmentTabs;
import com.jl.songyuan.activity.FuwuWebviewActivity;
import com.jl.songyuan.activity.ImageActivity;
import com.jl.songyuan.activity.LiveActivity;
import com.jl.songyuan.activity.LoginActivity;
import com.jl.songyuan.activity.NewsWebviewActivity;
import com.jl.songyuan.activity.PeopleVoiceDetailsActivity;
import com.jl.songyuan.activity.PersionNewActivity;
import com.jl.songyuan.activity.ShowElectronicNewspaperActivity;
import com.jl.songyuan.view.WomediaPhotoPreview;
import com.wpl.jsbridge.BridgeWebView;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The e-paper, events, services, readers' reports and the image preview. */
public class OtherTabsTest extends BackendTestBase {
    /**
     * Activity built by the most recent tab() call; nextStarted(tabs) and tabs.getString read this
     * one, so a second tab() call in a test replaces it.
     */
    private FragmentTabs tabs;
    /**
     * Controller of that same activity, kept so a test can take it through lifecycle steps such as
     * pause followed by resume.
     */
    private ActivityController<FragmentTabs> controller;

    /**
     * Builds and sets up a new FragmentTabs, switches its TabHost to the tab whose tag is the
     * label string, and runs pending fragment transactions so the tab's fragment is attached
     * before it is looked up by that same tag.
     */
    private Fragment tab(int label) {
        controller = Robolectric.buildActivity(FragmentTabs.class).setup();
        tabs = controller.get();
        ((TabHost) tabs.findViewById(R.id.mytabhost)).setCurrentTabByTag(tabs.getString(label));
        tabs.getSupportFragmentManager().executePendingTransactions();
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(label));
    }

    /**
     * Returns the adapter holding only the data rows: the ListView inside the
     * PullToRefreshListView wraps its adapter in a HeaderViewListAdapter, so counting the outer
     * adapter would also count header and footer views.
     */
    private static ListAdapter rows(Fragment fragment) {
        return ((HeaderViewListAdapter) fragment.getView().<PullToRefreshListView>findViewById(R.id.pull_to_refresh_listview)
                .getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /**
     * Adds the fragment to the content view of a plain FragmentActivity and forces the transaction
     * to run, so getView() and getActivity() are ready when this returns.
     */
    private static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    @Test
    public void ePaperListsIssuesPagesAndOpensAnIssue() throws Exception {
        // The tab_people_voice tab yields the e-paper fragment. The expected counts trace its
        // paging: a first load of 20 issues, a pull-up adds 2 for 22, the next pull-up finds no
        // further page and only toasts is_last_page, and a pull-down reloads the first page, so
        // the count falls back to 20 instead of growing.
        ElectronicNewsPagerFragment paper = (ElectronicNewsPagerFragment) tab(R.string.tab_people_voice);
        GridView grid = paper.getView().findViewById(R.id.pull_to_refresh_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 20);
        assertEquals("松原日报 2026年12月22日", ((TextView) paper.getView().findViewById(R.id.elect_name)).getText().toString());
        PullToRefreshScrollView scroll = paper.getView().findViewById(R.id.electronic_scroll);
        paper.onPullUpToRefresh(scroll);
        waitFor(() -> grid.getAdapter().getCount() == 22);
        paper.onPullUpToRefresh(scroll);
        assertEquals(tabs.getString(R.string.is_last_page), lastToast());
        paper.onPullDownToRefresh(scroll);
        waitFor(() -> grid.getAdapter().getCount() == 20);

        // The cover icon opens ShowElectronicNewspaperActivity. Then grid position 3, the fourth
        // issue, is opened and built, to check that both its title and the URL its WebView loads
        // come from that issue.
        paper.getView().findViewById(R.id.elect_icon).performClick();
        Intent cover = nextStarted(tabs);
        assertEquals(ShowElectronicNewspaperActivity.class, classOf(cover));
        paper.onItemClick(grid, null, 3, 0);
        Intent fourth = nextStarted(tabs);
        ShowElectronicNewspaperActivity issue = Robolectric.buildActivity(ShowElectronicNewspaperActivity.class, fourth).setup().get();
        assertEquals("松原日报 2026年12月19日", ((TextView) issue.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("http://news.example/epaper/4.html", shadowOf((WebView) issue.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void ePaperCoverWaitsForIssuesAFailedPageIsAskedAgainAndAPauseKeepsThePage() throws Exception {
        // With the backend stopped, the first load fails and toasts http_error. Tapping the cover
        // in that state has no assertion, so the test only requires that the click completes while
        // no issues are loaded.
        backend.stop();
        ElectronicNewsPagerFragment offline = (ElectronicNewsPagerFragment) tab(R.string.tab_people_voice);
        waitFor(() -> tabs.getString(R.string.http_error).equals(lastToast()));
        offline.getView().findViewById(R.id.elect_icon).performClick();

        // A new server replaces the stopped one, and a new tab() call builds a new activity,
        // because the offline fragment has already failed its load.
        backend = BackendServer.start();
        ElectronicNewsPagerFragment paper = (ElectronicNewsPagerFragment) tab(R.string.tab_people_voice);
        GridView grid = paper.getView().findViewById(R.id.pull_to_refresh_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 20);
        PullToRefreshScrollView scroll = paper.getView().findViewById(R.id.electronic_scroll);
        // The base-class check receives the page path and the action that asks for the next page.
        failedPageIsAskedAgain("/api/epaper/posts.ashx", () -> paper.onPullUpToRefresh(scroll));
        waitFor(() -> grid.getAdapter().getCount() == 22);
        // Pausing and resuming between pages checks that the fragment keeps its page position: the
        // next pull-up must still report the last page and leave the count at 22, rather than
        // start paging over or reload.
        controller.pause().resume();
        paper.onPullUpToRefresh(scroll);
        settle();
        assertEquals(tabs.getString(R.string.is_last_page), lastToast());
        assertEquals(22, grid.getAdapter().getCount());
    }

    @Test
    public void eventsAskAFailedPageAgainAndPageOnAfterARefresh() throws Exception {
        // Events use the same 20-then-22 paging. refreshFindsPagesPastTheOldEnd gets a label, the
        // page path, the paging action and the refresh action.
        HuodongFragment events = (HuodongFragment) tab(R.string.tab_huodong);
        waitFor(() -> rows(events).getCount() == 20);
        failedPageIsAskedAgain("/api/a/hd.ashx", events::onLastItemVisible);
        PullToRefreshListView list = events.getView().findViewById(R.id.pull_to_refresh_listview);
        refreshFindsPagesPastTheOldEnd("events", "/api/a/hd.ashx", events::onLastItemVisible, () -> events.onRefresh(list));
    }

    @Test
    public void eventsPageAndOpenTheEventOrShowTheFailure() throws Exception {
        HuodongFragment events = (HuodongFragment) tab(R.string.tab_huodong);
        waitFor(() -> rows(events).getCount() == 20);
        events.onLastItemVisible();
        waitFor(() -> rows(events).getCount() == 22);
        events.onLastItemVisible();
        assertEquals(tabs.getString(R.string.is_last_page), lastToast());
        // Position 2 is the third row. Its id 3002 must appear in the started intent both as the
        // id extra and inside the detail link, and the iscomment flag must be set.
        events.onItemClick(null, null, 2, 0);
        Intent event = nextStarted(tabs);
        assertEquals(NewsWebviewActivity.class, classOf(event));
        assertEquals("3002", event.getStringExtra("id"));
        assertEquals("http://news.example/api/detail.aspx?id=3002&db=songyuan", event.getStringExtra("link"));
        assertTrue(event.getBooleanExtra("iscomment", false));

        // With the backend down, a new events tab has no rows to show, so the list's empty view
        // becomes an ImageView and http_error is toasted.
        backend.stop();
        clearHttpCache();
        HuodongFragment offline = (HuodongFragment) tab(R.string.tab_huodong);
        PullToRefreshListView list = offline.getView().findViewById(R.id.pull_to_refresh_listview);
        waitFor(() -> list.getRefreshableView().getEmptyView() instanceof ImageView);
        assertEquals(tabs.getString(R.string.http_error), lastToast());
    }

    @Test
    public void servicesOpenTheirPageWhoseLoginBridgeAnswersTheUser() throws Exception {
        // The services grid is expected to hold 4 entries. Clicking item 0 starts
        // FuwuWebviewActivity with that entry's name as the name extra.
        FuwuFragment services = (FuwuFragment) tab(R.string.tab_fuwu);
        GridView grid = services.getView().findViewById(R.id.fuwu_grid);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent intent = nextStarted(tabs);
        assertEquals(FuwuWebviewActivity.class, classOf(intent));
        assertEquals("天气预报", intent.getStringExtra("name"));

        FuwuWebviewActivity page = Robolectric.buildActivity(FuwuWebviewActivity.class, intent).setup().get();
        BridgeWebView web = page.findViewById(R.id.fuwu_webview);
        assertEquals("http://news.example/fuwu/weather.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bridge://appMemberLogin?callbackId=cb1"));
        advance(10);
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class, classOf(login.intent));
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "u1"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"data\":\"u1\""));

        // After logIn, a second bridge request must not start LoginActivity. The loop drains every
        // pending for-result start and checks that none is the login screen. The reply must carry
        // cb2 as responseId and u1 as responseData.
        logIn();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bridge://appMemberLogin?callbackId=cb2");
        advance(10);
        for (ShadowActivity.IntentForResult r; (r = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            assertFalse(String.valueOf(r.intent).contains("LoginActivity"));
        }
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"responseId\":\"cb2\""));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"responseData\":\"u1\""));

        // A reurl extra added to the same intent decides the loaded page, here an https address
        // that must be loaded exactly as given.
        FuwuWebviewActivity secure = Robolectric.buildActivity(FuwuWebviewActivity.class, new Intent(intent)
                .putExtra("reurl", "https://news.example/fuwu/bus.html")).setup().get();
        assertEquals("https://news.example/fuwu/bus.html", shadowOf((WebView) secure.findViewById(R.id.fuwu_webview)).getLastLoadedUrl());
    }

    @Test
    public void readersReportsPageAndOpenTheReportOrItsLive() throws Exception {
        // EveryoneVoiceFragment is hosted directly and pages 20 then 22 like the tabs. Position 1
        // must open a report detail. Position 6 must be a live item that starts LiveActivity with
        // category 506 and the matching live URL.
        EveryoneVoiceFragment everyone = host(new EveryoneVoiceFragment());
        waitFor(() -> rows(everyone).getCount() == 20);
        everyone.onLastItemVisible();
        waitFor(() -> rows(everyone).getCount() == 22);
        everyone.onLastItemVisible();
        assertEquals(everyone.getString(R.string.is_last_page), lastToast());
        everyone.onItemClick(null, null, 1, 0);
        Intent report = shadowOf(everyone.getActivity()).getNextStartedActivity();
        assertEquals(PeopleVoiceDetailsActivity.class, classOf(report));
        everyone.onItemClick(null, null, 6, 0);
        Intent live = shadowOf(everyone.getActivity()).getNextStartedActivity();
        assertEquals(LiveActivity.class, classOf(live));
        assertEquals("506", live.getStringExtra("category"));
        assertEquals("http://media.example/live/506.html", live.getStringExtra("ali_url"));

        // PersionNewActivity holds MyVoiceFragment in persion_voice_container. With no one logged
        // in, its list stays empty and no request containing user_id= may reach the backend.
        PersionNewActivity center = Robolectric.buildActivity(PersionNewActivity.class).setup().get();
        MyVoiceFragment mine = (MyVoiceFragment) center.getSupportFragmentManager().findFragmentById(R.id.persion_voice_container);
        settle();
        assertEquals(0, rows(mine).getCount());
        assertFalse(backend.requests().stream().anyMatch(r -> r.contains("user_id=")));
    }

    @Test
    public void reportsAskAFailedPageAgainAndMyReportsPageOnAfterARefresh() throws Exception {
        // The same failed-page check runs for the everyone list. Then, after logIn,
        // MyVoiceFragment must keep paging past the old end after a refresh, using its own label
        // and path.
        EveryoneVoiceFragment everyone = host(new EveryoneVoiceFragment());
        waitFor(() -> rows(everyone).getCount() == 20);
        failedPageIsAskedAgain("/api/a/baoliao.ashx", everyone::onLastItemVisible);

        logIn();
        PersionNewActivity center = Robolectric.buildActivity(PersionNewActivity.class).setup().get();
        MyVoiceFragment mine = (MyVoiceFragment) center.getSupportFragmentManager().findFragmentById(R.id.persion_voice_container);
        settle();
        PullToRefreshListView list = mine.getView().findViewById(R.id.pull_to_refresh_listview);
        refreshFindsPagesPastTheOldEnd("reports/u1", "api.example/api/a/baoliao.ashx", mine::onLastItemVisible, () -> mine.onRefresh(list));
    }

    @Test
    public void imagePreviewShowsThePicture() {
        // The url extra names the image. The preview is the first child of the content view, and
        // the test waits until it shows a decoded bitmap 64 pixels wide.
        ImageActivity preview = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("url", "http://img.example/atlas/1006/1.png")).setup().get();
        ImageView picture = (WomediaPhotoPreview) ((android.view.ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
    }
}
