package com.jl.songyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jl.songyuan.model.User;
import com.lidroid.xutils.HttpUtils;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs each test against a fresh backend stand-in, with the app's shared HTTP cache emptied. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class BackendTestBase {
    protected BackendServer backend;
    protected WomediaApplication app;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        app = (WomediaApplication) RuntimeEnvironment.getApplication();
        clearHttpCache();
    }

    /** Empties the GET cache that the app's HTTP client shares, as a restart of the app would. */
    protected static void clearHttpCache() throws Exception {
        Field cache = HttpUtils.class.getDeclaredField("CACHE");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, letting background requests answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached; last toast: " + lastToast());
    }

    /** Runs the main looper until the backend has had no new request for half a second. */
    protected void settle() {
        int seen = -1;
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = backend.requests().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock move on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The highest page asked of a list endpoint (a path) so far, 0 for none. */
    protected int lastPageAsked(String path) {
        int last = 0;
        for (String request : backend.requests()) {
            Matcher page = Pattern.compile("[?&]page=(\\d+)").matcher(request);
            if (request.contains(path + "?") && page.find()) {
                last = Math.max(last, Integer.parseInt(page.group(1)));
            }
        }
        return last;
    }

    /**
     * Pages to the end of a list, then publishes 40 more entries and refreshes, as a reader coming
     * back later does: paging goes on past the old last page.
     */
    protected void refreshFindsPagesPastTheOldEnd(String list, String path, Runnable lastItem, Runnable refresh) throws Exception {
        String lastPage = app.getString(R.string.is_last_page);
        ShadowToast.reset();
        for (int i = 0; i < 5 && !lastPage.equals(lastToast()); i++) {
            lastItem.run();
            settle();
        }
        int end = lastPageAsked(path);
        backend.publish(list, 40);
        clearHttpCache();
        refresh.run();
        settle();
        for (int i = 0; i < end; i++) {
            lastItem.run();
            settle();
        }
        assertEquals(end + 1, lastPageAsked(path));
    }

    /** A next page whose request fails is asked again on the next try, not skipped. */
    protected void failedPageIsAskedAgain(String path, Runnable lastItem) throws Exception {
        settle();
        int next = lastPageAsked(path) + 1;
        backend.stop();
        ShadowToast.reset();
        lastItem.run();
        waitFor(() -> app.getString(R.string.http_error).equals(lastToast()));
        settle();
        backend = BackendServer.start();
        lastItem.run();
        settle();
        assertEquals(next, lastPageAsked(path));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Class<?> classOf(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName());
    }

    /** Logs in the seed's reader as LoginActivity does. */
    protected User logIn() {
        User user = com.jl.songyuan.utils.JsonParser.parseJsonStrToBean(
                "{\"user_id\":\"u1\",\"user_email\":\"reader@songyuan.example\",\"nickname\":\"松原读者\"}", User.class);
        app.setUser(user);
        app.setObject(user);
        return user;
    }

    /** The first view under root showing exactly this text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
