/*
 * Robolectric tests that drive the article screens (WebviewActivity and NewsWebviewActivity), the
 * photo set (AtlasActivity) and the topic list (SpecialActivity) against the test backend from
 * BackendTestBase. They check sharing, collecting, commenting, login redirection, the web file
 * chooser, image download and paging. The helpers build the launch intent and run one share,
 * collect or comment round, and each round ends only when the expected toast text appears. Collect
 * results are checked in the app database for item 1004 and user u1, so the tests call logIn
 * before expecting a row. The app user, the database, the toasts and the recorded backend requests
 * are shared by all the steps.
 */
package com.jl.songyuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.BackendTestBase;
import com.jl.songyuan.R;
import com.jl.songyuan.WomediaConstants;
import com.jl.songyuan.model.Collection;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** The article, the same in NewsWebviewActivity, the photo set and the topic. */
public class ArticleTest extends BackendTestBase {
    /**
     * The link extra each article opens with; the tests assert that the WebView loads exactly this
     * URL.
     */
    private static final String LINK = "http://news.example/api/detail.aspx?id=1004&db=songyuan";

    /**
     * Builds an explicit intent for the given screen class in package com.jl.songyuan, carrying id
     * 1004, link, title, sharelink and the iscomment flag. With comments false,
     * NewsWebviewActivity hides its bottom comment layout, as asserted further down.
     */
    private static Intent article(Class<?> screen, boolean comments) {
        return new Intent().setClassName("com.jl.songyuan", screen.getName()).putExtra("id", "1004").putExtra("link", LINK)
                .putExtra("title", "冬季供暖保障工作会议召开").putExtra("sharelink", "http://media.example/m/detail.aspx?id=1004")
                .putExtra("iscomment", comments);
    }

    /**
     * Clicks the share button, then picks the first item of the most recent AlertDialog, so it
     * must run right after the click opens that dialog. It returns only once the last toast equals
     * share_suc_str.
     */
    private void share(Activity activity, View button) {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> activity.getString(R.string.share_suc_str).equals(lastToast()));
    }

    /**
     * Counts Collection rows in the app database whose collectionid is 1004 and userid is u1; the
     * tests expect 0 or 1.
     */
    private int collections() throws Exception {
        return app.getDb().findAll(Selector.from(Collection.class)
                .where(WhereBuilder.b("collectionid", "=", "1004").and("userid", "=", "u1"))).size();
    }

    /**
     * The wait needs both the expected toast and the button being clickable again. A following
     * collect call therefore never clicks a button that the earlier request has left unclickable.
     */
    private void collect(Activity activity, View button, int message) throws InterruptedException {
        Thread.sleep(150);
        button.performClick();
        waitFor(() -> activity.getString(message).equals(lastToast()) && button.isClickable());
    }

    /**
     * Sets the text, presses send and waits for the given toast, which can be a success, a refusal
     * (comment_fail) or http_error.
     */
    private void comment(Activity activity, EditText box, View send, String text, int message) {
        box.setText(text);
        send.performClick();
        waitFor(() -> activity.getString(message).equals(lastToast()));
    }

    @Test
    public void articleSharesCollectsAndComments() throws Exception {
        // Logged in first, so collect and comment go straight to the backend instead of opening
        // LoginActivity as in the next test.
        logIn();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, article(WebviewActivity.class, true)).setup().get();
        WebView web = page.findViewById(R.id.web_filechooser);
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        share(page, page.findViewById(R.id.activity_news_webview_layout_share_iv));
        // The first ShareAction log entry joins the platform WEIXIN (the first dialog item), the
        // title, the share_content text, the launcher icon and the sharelink with '|'.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.startsWith(
                "WEIXIN|冬季供暖保障工作会议召开|" + page.getString(R.string.share_content) + "|res:ic_launcher|http://media.example/m/detail.aspx?id=1004"));

        ImageView icon = page.findViewById(R.id.activity_news_webview_layout_collection_iv);
        // Collecting toggles: the first click saves one row and switches the icon to the selected
        // drawable, and the second click removes the row again.
        collect(page, icon, R.string.collection_suc);
        assertEquals(1, collections());
        assertEquals(R.drawable.news_collection_select_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        collect(page, icon, R.string.cancel_collection_suc);
        assertEquals(0, collections());

        EditText box = page.findViewById(R.id.comment_content_et1);
        View send = page.findViewById(R.id.send_comment_tv);
        // Text made only of spaces keeps the send view GONE, so a blank comment cannot be sent.
        box.setText("   ");
        assertEquals(View.GONE, send.getVisibility());
        // "  好新闻 " must reach the backend trimmed. The request holds the percent-encoded 好新闻
        // directly followed by '&', so leftover encoded spaces would fail the check. A successful
        // send also empties the box.
        comment(page, box, send, "  好新闻 ", R.string.comment_suc);
        assertEquals("", box.getText().toString());
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("comment_content=%E5%A5%BD%E6%96%B0%E9%97%BB&")));

        // right_image opens the comment list for the same article id.
        page.findViewById(R.id.right_image).performClick();
        Intent list = nextStarted(page);
        assertEquals(CommentListActivity.class, classOf(list));
        assertEquals("1004", list.getStringExtra("id"));
    }

    @Test
    public void loggedOutCollectAndCommentAskForLoginFirst() throws Exception {
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, article(WebviewActivity.class, true)).setup().get();
        View collect = page.findViewById(R.id.activity_news_webview_layout_collection_iv);
        // While logged out, collect starts LoginActivity for a result instead of sending a
        // request.
        collect.performClick();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class, classOf(login.intent));
        // A cancelled login must leave the collect button clickable so the user can try again.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(collect.isClickable());
        collect.performClick();
        login = shadowOf(page).getNextStartedActivityForResult();
        logIn();
        // An OK login result carrying user_id completes the pending collect without a second
        // click.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "u1"));
        waitFor(() -> page.getString(R.string.collection_suc).equals(lastToast()));
        assertEquals(1, collections());

        // Both the current user and the object stored under the User class name are cleared, so
        // the second screen opens logged out.
        app.setUser(null);
        app.setObject(com.jl.songyuan.model.User.class.getName(), null);
        WebviewActivity second = Robolectric.buildActivity(WebviewActivity.class, article(WebviewActivity.class, true)).setup().get();
        ((EditText) second.findViewById(R.id.comment_content_et1)).setText("登录后评论");
        // Sending a comment while logged out also asks for login first; after the OK result the
        // comment is sent and comment_suc is shown.
        second.findViewById(R.id.send_comment_tv).performClick();
        login = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class, classOf(login.intent));
        logIn();
        shadowOf(second).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "u1"));
        waitFor(() -> second.getString(R.string.comment_suc).equals(lastToast()));
    }

    @Test
    public void storedCollectionShowsOnOpeningAndFailuresAreToasted() throws Exception {
        logIn();
        // A row saved before the screen opens makes the collect icon start in its selected state.
        app.getDb().save(new Collection("1004", "u1"));
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, article(WebviewActivity.class, true)).setup().get();
        ImageView icon = page.findViewById(R.id.activity_news_webview_layout_collection_iv);
        assertEquals(R.drawable.news_collection_select_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // No current user and a stored user whose id is nobody; commenting from this screen is
        // expected to end in comment_fail.
        app.setObject(com.jl.songyuan.utils.JsonParser.parseJsonStrToBean("{\"user_id\":\"nobody\"}", com.jl.songyuan.model.User.class));
        app.setUser(null);
        WebviewActivity stranger = Robolectric.buildActivity(WebviewActivity.class, article(WebviewActivity.class, true)).setup().get();
        comment(stranger, (EditText) stranger.findViewById(R.id.comment_content_et1), stranger.findViewById(R.id.send_comment_tv),
                "写点什么", R.string.comment_fail);

        // With the backend stopped, both collect and comment toast http_error. The failed comment
        // text stays in the box, unlike the successful send above, which clears it.
        backend.stop();
        collect(page, icon, R.string.http_error);
        comment(page, (EditText) page.findViewById(R.id.comment_content_et1), page.findViewById(R.id.send_comment_tv), "网络断了", R.string.http_error);
        assertEquals("网络断了", ((EditText) page.findViewById(R.id.comment_content_et1)).getText().toString());
    }

    @Test
    public void fileChooserAnswersThePickedFileOrNone() {
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, article(WebviewActivity.class, false)).setup().get();
        WebView web = page.findViewById(R.id.web_filechooser);
        AtomicReference<Uri[]> answer = new AtomicReference<>();
        ValueCallback<Uri[]> callback = answer::set;
        // The chrome client's file chooser starts an ACTION_CHOOSER intent for a result, and the
        // picked Uri comes back through the callback as a one-element array.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer.get());

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        chooser = shadowOf(page).getNextStartedActivityForResult();
        // A cancelled chooser must answer an empty array rather than null; a null answer would
        // throw on .length here.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, answer.get().length);
    }

    @Test
    public void newsWebviewHasItsBarButtonsAndTheSameJobs() throws Exception {
        logIn();
        NewsWebviewActivity page = Robolectric.buildActivity(NewsWebviewActivity.class, article(NewsWebviewActivity.class, false)).setup().get();
        // NewsWebviewActivity uses its own WebView id and puts its buttons in the action bar's
        // custom view: right2_image collects and right_image shares.
        assertEquals(LINK, shadowOf((WebView) page.findViewById(R.id.activity_news_webview_layout_WebView)).getLastLoadedUrl());
        View bar = page.getActionBar().getCustomView();
        ImageView collect = bar.findViewById(R.id.right2_image);
        collect(page, collect, R.string.collection_suc);
        assertEquals(1, collections());
        collect(page, collect, R.string.cancel_collection_suc);
        share(page, bar.findViewById(R.id.right_image));
        assertEquals(View.GONE, page.findViewById(R.id.activity_news_webview_layout_bottom_layout).getVisibility());

        NewsWebviewActivity commenting = Robolectric.buildActivity(NewsWebviewActivity.class, article(NewsWebviewActivity.class, true)).setup().get();
        comment(commenting, (EditText) commenting.findViewById(R.id.comment_content_et), commenting.findViewById(R.id.send_comment_tv),
                "评论一下", R.string.comment_suc);
        // With iscomment true, the same right_image opens CommentListActivity instead of sharing,
        // and left_image finishes with RESULT_OK.
        commenting.getActionBar().getCustomView().findViewById(R.id.right_image).performClick();
        assertEquals(CommentListActivity.class, classOf(nextStarted(commenting)));
        commenting.getActionBar().getCustomView().findViewById(R.id.left_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(commenting).getResultCode());
    }

    @Test
    public void photoSetPagesDownloadsCollectsSharesAndComments() throws Exception {
        logIn();
        Intent intent = new Intent().putExtra("id", "1006").putExtra("title", "图集：雪后松花江畔")
                .putExtra("sharelink", "http://media.example/m/detail.aspx?id=1006");
        AtlasActivity atlas = Robolectric.buildActivity(AtlasActivity.class, intent).setup().get();
        ViewPager pictures = atlas.findViewById(R.id.image_viewPager);
        // The pager adapter is set only after the picture data arrives, hence the wait before
        // counting the 4 pages.
        waitFor(() -> pictures.getAdapter() != null);
        assertEquals(4, pictures.getAdapter().getCount());
        assertEquals("/4", ((TextView) atlas.findViewById(R.id.total_image_textview)).getText().toString());
        // Pager index 2 is shown 1-based as "3". The expected caption "雪后松花江畔 第3张" is the title
        // without its "图集：" prefix, followed by the picture number.
        pictures.setCurrentItem(2, false);
        assertEquals("3", ((TextView) atlas.findViewById(R.id.current_image_textview)).getText().toString());
        assertEquals("雪后松花江畔 第3张", ((TextView) atlas.findViewById(R.id.image_connect_tv)).getText().toString());

        atlas.findViewById(R.id.download_iv).performClick();
        // The expected path keeps both the separator and the leading '/' of "/3.png", because it
        // must equal the toast text character for character.
        String path = WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + "/3.png";
        File saved = new File(path);
        String savedAt = atlas.getString(R.string.image_save_at) + path;
        waitFor(() -> savedAt.equals(lastToast()) && saved.length() > 0);
        int requests = backend.requests().size();
        // Once the file exists, a second download shows the same toast and sends no new backend
        // request.
        atlas.findViewById(R.id.download_iv).performClick();
        assertEquals(savedAt, lastToast());
        assertEquals(requests, backend.requests().size());

        collect(atlas, atlas.findViewById(R.id.collection_iv), R.string.collection_suc);
        share(atlas, atlas.findViewById(R.id.share_iv));
        comment(atlas, (EditText) atlas.findViewById(R.id.comment_content_et), atlas.findViewById(R.id.atlas_send_comment_tv),
                "真美", R.string.comment_suc);

        // For the unknown id 404 the screen toasts json_error, and download then repeats
        // json_error instead of saving anything.
        AtlasActivity missing = Robolectric.buildActivity(AtlasActivity.class, new Intent().putExtra("id", "404")).setup().get();
        waitFor(() -> missing.getString(R.string.json_error).equals(lastToast()));
        missing.findViewById(R.id.download_iv).performClick();
        assertEquals(missing.getString(R.string.json_error), lastToast());
    }

    @Test
    public void topicListsItsItemsPagesAndOpensThemLikeTheNewsList() throws Exception {
        Intent intent = new Intent().putExtra("topicid", "301").putExtra("title", "专题：冰雪旅游季")
                .putExtra("sharelink", "http://media.example//m/detail_zt.aspx?id=301");
        SpecialActivity topic = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
        ListView rows = topic.<PullToRefreshListView>findViewById(R.id.pull_to_refresh_listview).getRefreshableView();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so rows are
        // counted on the wrapped adapter; the topic's single page holds 10 items.
        waitFor(() -> ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 10);
        assertEquals("专题：冰雪旅游季", topic.getActionBar().getCustomView().<TextView>findViewById(R.id.actionbar_title).getText().toString());
        // Row 6 is a live item and opens LiveActivity with category 501, while row 4 opens the
        // photo set, the same way the news list dispatches.
        topic.onItemClick(rows, null, 6, 0);
        Intent live = nextStarted(topic);
        assertEquals(LiveActivity.class, classOf(live));
        assertEquals("501", live.getStringExtra("category"));
        topic.onItemClick(rows, null, 4, 0);
        assertEquals(AtlasActivity.class, classOf(nextStarted(topic)));
        // The topic has only one page, so reaching the end shows is_last_page.
        topic.onLastItemVisible();
        assertEquals(topic.getString(R.string.is_last_page), lastToast());
        share(topic, topic.getActionBar().getCustomView().findViewById(R.id.right_image));
    }
}
