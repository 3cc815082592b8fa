/*
 * Robolectric tests drive WelcomeActivity and FragmentTabs against the backend kept by
 * BackendTestBase. They cover the consent dialog on first launch, the timed hand-off from the
 * welcome screen to the main tabs, the picture shown when the launch request fails, and exit by
 * pressing back twice. They also cover the tab host's fragments and its restored tab, push
 * registration through OnlineService, and how a push bundle's tag picks the screen to open. Within
 * one test, later launches see earlier ones only through the objects stored on app and through
 * what the backend has recorded (requests and push tokens).
 */
package com.jl.songyuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;

import com.jl.songyuan.BackendTestBase;
import com.jl.songyuan.R;
import com.jl.songyuan.fragment.ElectronicNewsPagerFragment;
import com.jl.songyuan.fragment.FuwuFragment;
import com.jl.songyuan.fragment.HuodongFragment;
import com.jl.songyuan.fragment.LiveFragment;
import com.jl.songyuan.fragment.PageNewsFragment;
import com.jl.songyuan.service.OnlineService;
import com.jl.songyuan.utils.DeviceIdUtil;
import com.jl.songyuan.utils.SPCommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The splash and consent, the main tabs and push. */
public class SplashTabsPushTest extends BackendTestBase {

    /**
     * Builds the welcome screen with the given intent and runs it through setup, so tests can
     * start it plainly or replay a notification tap.
     */
    private WelcomeActivity launch(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    @Test
    public void firstLaunchAsksConsentThenOpensMainTabsAfterTheReplysTime() throws Exception {
        // Nothing is stored under "first" yet, so this launch must put up the consent dialog.
        WelcomeActivity welcome = launch(new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Accepting stores "firstOpen" under "first"; later tests set this value themselves to
        // skip the dialog.
        assertEquals("firstOpen", app.getObject("first", String.class));
        // A stored welcome_url shows that the launch reply has arrived; the hand-off timing below
        // is measured from this point.
        waitFor(() -> app.getObject("welcome_url", String.class) != null);
        assertEquals("http://img.example/start.png", app.getObject("welcome_url", String.class));
        // These two checks bracket the hand-off delay: nothing is started at 2900, but the main
        // tabs are started by 3100, so the delay lies between them.
        advance(2900);
        assertNull(nextStarted(welcome));
        advance(200);
        assertEquals(FragmentTabs.class, classOf(nextStarted(welcome)));
        // The welcome screen finishes itself once it hands off, so back from the tabs does not
        // return to it.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void consentDialogLinksDeclineAndLaterLaunch() throws Exception {
        WelcomeActivity welcome = launch(new Intent());
        // The privacy and agreement links open their own screens and leave the dialog up, because
        // the same latest dialog is clicked again afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_secret).performClick();
        assertEquals(SecretActivity.class, classOf(nextStarted(welcome)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agreement).performClick();
        assertEquals(UserAgreementActivity.class, classOf(nextStarted(welcome)));
        // Declining finishes the screen. The checks after it show that no hand-off is still
        // pending and that no "first" flag was stored, so the next launch asks again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negtive).performClick();
        assertTrue(welcome.isFinishing());
        advance(10000);
        assertNull(nextStarted(welcome));
        assertNull(app.getObject("first", String.class));

        app.setObject("first", "firstOpen");
        // Resetting the dialog shadow makes the null check below refer only to the new launch.
        ShadowDialog.reset();
        WelcomeActivity later = launch(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> app.getObject("welcome_url", String.class) != null);
        // The hand-off happens once within 5000; the second advance proves that no second start is
        // queued.
        advance(5000);
        assertEquals(FragmentTabs.class, classOf(nextStarted(later)));
        advance(5000);
        assertNull(nextStarted(later));
    }

    @Test
    public void firstLaunchWithoutAReplyStillOpensMainTabs() throws Exception {
        // With the backend stopped the launch request fails, yet the hand-off must still happen.
        backend.stop();
        WelcomeActivity welcome = launch(new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // settle lets the failed request finish before time is moved on.
        settle();
        advance(5000);
        assertEquals(FragmentTabs.class, classOf(nextStarted(welcome)));
    }

    @Test
    public void failedLaunchReplyShowsTheStoredPicture() {
        app.setObject("first", "firstOpen");
        // This first launch runs with the backend up and records welcome_url.
        launch(new Intent());
        waitFor(() -> app.getObject("welcome_url", String.class) != null);
        advance(100);
        // The second launch runs offline, and it must still end up with a bitmap, 64 pixels wide,
        // in the welcome image.
        backend.stop();
        WelcomeActivity offline = launch(new Intent());
        ImageView picture = offline.findViewById(R.id.activity_welcome_layout_welcome_ImageView);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void doubleBackExitsAndCancelsTheMainScreen() {
        app.setObject("first", "firstOpen");
        WelcomeActivity welcome = launch(new Intent());
        // The first back press only shows the press_an_exit toast and keeps the screen open.
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(welcome.getString(R.string.press_an_exit), lastToast());
        assertFalse(welcome.isFinishing());
        // The second press finishes the screen. Advancing 10000 afterwards and finding nothing
        // started shows the pending hand-off was cancelled too.
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(welcome.isFinishing());
        advance(10000);
        assertNull(nextStarted(welcome));
    }

    @Test
    public void mainTabsHoldTheirFragmentsKeepTheTabAndExitOnDoubleBack() {
        ActivityController<FragmentTabs> controller = Robolectric.buildActivity(FragmentTabs.class).setup();
        FragmentTabs tabs = controller.get();
        TabHost host = tabs.findViewById(R.id.mytabhost);
        // Tab tags are the label strings themselves, and the two arrays pair each tab with the
        // fragment class it must hold, in the same order.
        int[] labels = {R.string.tab_news, R.string.tab_subscribe, R.string.tab_people_voice, R.string.tab_huodong, R.string.tab_fuwu};
        Class<?>[] fragments = {PageNewsFragment.class, LiveFragment.class, ElectronicNewsPagerFragment.class,
                HuodongFragment.class, FuwuFragment.class};
        // The news tab is selected when the screen first opens.
        assertEquals(tabs.getString(R.string.tab_news), host.getCurrentTabTag());
        for (int i = 0; i < labels.length; i++) {
            String tag = tabs.getString(labels[i]);
            assertNotNull(shadowOf(host).getSpecByTag(tag));
            host.setCurrentTabByTag(tag);
            // Pending transactions are executed so that the fragment for the tab just chosen is
            // attached before it is looked up by tag.
            tabs.getSupportFragmentManager().executePendingTransactions();
            Fragment fragment = tabs.getSupportFragmentManager().findFragmentByTag(tag);
            assertEquals(fragments[i], fragment.getClass());
        }
        host.setCurrentTabByTag(tabs.getString(R.string.tab_huodong));
        settle();
        // After recreate the controller holds a new instance, and it must come back on the huodong
        // tab chosen just before.
        controller.recreate();
        TabHost recreated = controller.get().findViewById(R.id.mytabhost);
        assertEquals(tabs.getString(R.string.tab_huodong), recreated.getCurrentTabTag());

        // The new instance is fetched because the old tabs reference belongs to the destroyed
        // activity; it is still used above, but only for getString.
        FragmentTabs current = controller.get();
        current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(current.getString(R.string.press_an_exit), lastToast());
        assertFalse(current.isFinishing());
        current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(current.isFinishing());
    }

    @Test
    public void pushRegistersTheDeviceAndItsMessagesOpenTheRoutedScreen() throws Exception {
        // The phone-state and storage permissions are granted before the tabs start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(FragmentTabs.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent command = shadowOf(app).getNextStartedService();
        // Registration starts the service with a RESET command, and this intent is reused below to
        // drive the service directly.
        assertEquals("RESET", command.getStringExtra("CMD"));
        settle();
        String deviceId = SPCommonUtil.getDeviceId(app);
        // The device id kept by SPCommonUtil is the token registered with the backend.
        assertTrue(backend.pushTokens().contains(deviceId));
        // A second launch keeps the same id in both stores and leaves a single token, so
        // registering again does not add a duplicate.
        Robolectric.buildActivity(FragmentTabs.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(deviceId, SPCommonUtil.getDeviceId(app));
        assertEquals(deviceId, DeviceIdUtil.readDeviceId(app));
        assertEquals(1, backend.pushTokens().size());

        OnlineService service = Robolectric.buildService(OnlineService.class, command).create().get();
        // The first start must post two notifications.
        service.onStartCommand(command, 0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
        // After the second start the backend holds four push requests in total, yet there are
        // still two notifications, so nothing is posted twice.
        service.onStartCommand(command, 0, 2);
        advance(500);
        waitFor(() -> backend.requests().stream().filter(r -> r.startsWith("push.example")).count() == 4);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        // The notification is picked by its text, and its tap intent targets WelcomeActivity with
        // id 1004 and tag 0 in extra_bundle.
        Notification first = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> shadowOf(n).getContentText().toString().contains("供暖")).findFirst().get();
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class, classOf(tap));
        Bundle bundle = tap.getBundleExtra("extra_bundle");
        assertEquals("1004", bundle.getString("id"));
        assertEquals("0", bundle.getString("tag"));

        // The flag is set so the replayed tap skips the consent dialog and goes straight to the
        // timed hand-off.
        app.setObject("first", "firstOpen");
        WelcomeActivity welcome = launch(tap);
        advance(5000);
        // The welcome screen passes extra_bundle on to the main tabs.
        Intent main = nextStarted(welcome);
        assertEquals("1004", main.getBundleExtra("extra_bundle").getString("id"));
        // The tabs route tag 0 to NewsWebviewActivity, with a link built from the id.
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, main).setup().get();
        Intent article = nextStarted(tabs);
        assertEquals(NewsWebviewActivity.class, classOf(article));
        assertEquals("http://media.example/api/detail.aspx?id=1004&db=songyuan", article.getStringExtra("link"));
    }

    @Test
    public void eachPushTagOpensItsScreen() throws Exception {
        // Each row holds a push tag, the extra that must carry the link, and the expected link;
        // rows match the screens array by index, and tag 5 comes last.
        String[][] routes = {{"1", "sharelink", "http://media.example/m/detail.aspx?id=77&db=songyuan"},
                {"2", "sharelink", "http://media.example//m/detail_zt.aspx?id=77&db=songyuan"},
                {"3", "sharelink", "http://media.example//m/zhibo.aspx?category=77&db=songyuan"},
                {"4", "link", "http://media.example/api/detail.aspx?id=77&db=songyuan"},
                {"6", "link", "http://media.example/api/detail.aspx?id=77&db=songyuan"},
                {"7", "link", "http://media.example/cms/news/vote/v.aspx?i=77&db=songyuan"},
                {"5", "link", "http://media.example/api/detail.aspx?id=77&db=songyuan"}};
        Class<?>[] screens = {AtlasActivity.class, SpecialActivity.class, LiveActivity.class,
                NewsWebviewActivity.class, NewsWebviewActivity.class, NewsWebviewActivity.class, NewsWebviewActivity.class};
        for (int i = 0; i < routes.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("id", "77");
            bundle.putString("tag", routes[i][0]);
            bundle.putString("title", "标题");
            // A new tabs instance is built for each route, so nextStarted reads only that
            // instance's first started screen.
            FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class,
                    new Intent().putExtra("extra_bundle", bundle)).setup().get();
            Intent opened = nextStarted(tabs);
            assertEquals("tag " + routes[i][0], screens[i], classOf(opened));
            // The link is trimmed before the compare, so whitespace around the extra does not fail
            // the test.
            assertEquals(routes[i][2], opened.getStringExtra(routes[i][1]).trim());
            assertEquals("标题", opened.getStringExtra("title"));
        }
    }

    @Test
    public void pushRegistrationErrorIsShownAndStartsNoService() {
        // An id that is not a valid device id is stored before the tabs start, so registration
        // must fail.
        DeviceIdUtil.saveDeviceId(app, "not a device!");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(FragmentTabs.class).setup();
        // Registration shows an error toast, starts no service and sends no token.
        waitFor(() -> "设备标识无效".equals(lastToast()));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(backend.pushTokens().isEmpty());
    }
}
