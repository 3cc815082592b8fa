/*
 * Robolectric tests for email login, its input checks and failure toasts, registration returning
 * its credentials to the login form, third-party login, and opening the personal center from the
 * home bar. LoginActivity reports success by finishing with RESULT_OK and a user_id extra, and the
 * app then returns that user from getLoginUser. Third-party answers depend on the
 * "signin.identity" system property, which is cleared after every test.
 */
package com.jl.songyuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.BackendTestBase;
import com.jl.songyuan.R;
import com.jl.songyuan.fragment.MyVoiceFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Login, register, third-party login and the personal center. */
public class LoginTest extends BackendTestBase {

    /**
     * Clears the sign-in identity so a value set in one test cannot change the third-party results
     * of another.
     */
    @After
    public void forgetIdentity() {
        System.clearProperty("signin.identity");
    }

    /**
     * Fills both fields and presses login, then returns at once; callers wait for the outcome
     * themselves.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_email_et)).setText(email);
        ((EditText) login.findViewById(R.id.user_pass_et)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * Success means the screen finishes with RESULT_OK, returns the user id in "user_id", and the
     * app reports the same user as logged in.
     */
    private void loggedInAs(LoginActivity login, String userId) {
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(userId, shadowOf(login).getResultIntent().getStringExtra("user_id"));
        assertEquals(userId, app.getLoginUser().getUser_id());
    }

    @Test
    public void loginStoresTheUserForLaterLaunches() {
        // An email with surrounding spaces still logs in as u1.
        loggedInAs(login(" reader@songyuan.example ", "secret1"), "u1");
        // With the in-memory user cleared, getLoginUser still returns u1 and its nickname, so the
        // login is kept for later launches.
        app.setUser(null);
        assertEquals("u1", app.getLoginUser().getUser_id());
        assertEquals("松原读者", app.getLoginUser().getNickname());
    }

    @Test
    public void emptyFieldsWrongPasswordAndFailedRequest() {
        // A blank email or an empty password is refused locally with its own toast, and neither
        // case sends a request.
        LoginActivity noEmail = login("  ", "secret1");
        assertEquals(noEmail.getString(R.string.username_null_alert), lastToast());
        LoginActivity noPassword = login("reader@songyuan.example", "");
        assertEquals(noPassword.getString(R.string.password_null_alert), lastToast());
        assertTrue(backend.requests().isEmpty());

        // A wrong password shows the backend's message, keeps the screen open and leaves no user
        // logged in.
        LoginActivity wrong = login("reader@songyuan.example", "guess");
        waitFor(() -> "密码错误".equals(lastToast()));
        assertFalse(wrong.isFinishing());
        assertNull(app.getLoginUser());

        backend.stop();
        LoginActivity offline = login("reader@songyuan.example", "secret1");
        waitFor(() -> offline.getString(R.string.http_error).equals(lastToast()));
        assertFalse(offline.isFinishing());
    }

    @Test
    public void registerFillsTheLoginFormOrShowsTheRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registered).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisteredActivity.class, classOf(started.intent));

        RegisteredActivity taken = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        ((EditText) taken.findViewById(R.id.user_email_et)).setText("reader@songyuan.example");
        ((EditText) taken.findViewById(R.id.user_pass_et)).setText("x");
        // An email that is already registered shows the refusal, and the register screen stays
        // open.
        taken.findViewById(R.id.register_submit).performClick();
        waitFor(() -> "该邮箱已注册".equals(lastToast()));
        assertFalse(taken.isFinishing());

        RegisteredActivity register = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.user_email_et)).setText("new@songyuan.example");
        ((EditText) register.findViewById(R.id.user_pass_et)).setText("pw2");
        register.findViewById(R.id.register_submit).performClick();
        waitFor(register::isFinishing);
        // The register screen's result is handed to the login screen, which fills in the new email
        // and password. Pressing login then signs in as u2.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("new@songyuan.example", ((TextView) login.findViewById(R.id.user_email_et)).getText().toString());
        assertEquals("pw2", ((TextView) login.findViewById(R.id.user_pass_et)).getText().toString());
        login.findViewById(R.id.login).performClick();
        loggedInAs(login, "u2");
        // No recorded request contains the text "user_pass".
        assertTrue(backend.requests().stream().noneMatch(r -> r.contains("user_pass")));
    }

    @Test
    public void thirdPartyLoginGoesThroughTheSignInService() {
        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without a sign-in identity the third-party login fails with licensing_fail and the
        // screen stays open.
        refused.findViewById(R.id.login_weixin).performClick();
        waitFor(() -> refused.getString(R.string.licensing_fail).equals(lastToast()));
        assertFalse(refused.isFinishing());

        System.setProperty("signin.identity", "alice");
        // Each row holds a button id, the action it must send and the accesstoken value expected
        // for identity alice; the weixin row expects a union id rather than a token.
        String[][] buttons = {{"login_weixin", "wxlogin", "union-weixin-alice"}, {"login_sinlang", "wblogin", "token-sina-alice"},
                {"login_qq", "qqlogin", "token-qq-alice"}};
        for (String[] button : buttons) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Looks up the view id from the button name, so the table can use names instead of
            // R.id constants.
            login.findViewById(login.getResources().getIdentifier(button[0], "id", login.getPackageName())).performClick();
            waitFor(login::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            assertTrue(button[1], backend.requests().stream().anyMatch(
                    r -> r.contains("action=" + button[1]) && r.contains("accesstoken=" + button[2])));
        }
        assertEquals("alice", app.getLoginUser().getNickname());
    }

    @Test
    public void personalCenterOpensFromTheHomeBarAndShowsTheUserAndTheirReports() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        waitFor(() -> tabs.<ViewPager>findViewById(R.id.news_viewPager).getAdapter() != null);
        settle();
        // Opening and dismissing the column popup, then advancing 100 ms, leaves the home bar
        // ready before left_image is clicked.
        tabs.findViewById(R.id.add_column).performClick();
        shadowOf(app).getLatestPopupWindow().dismiss();
        advance(100);
        tabs.findViewById(R.id.left_image).performClick();
        // While logged out, the home bar's left image asks for login with request code 1010; an OK
        // result then opens PersionNewActivity.
        ShadowActivity.IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class, classOf(login.intent));
        assertEquals(1010, login.requestCode);
        logIn();
        shadowOf(tabs).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(PersionNewActivity.class, classOf(nextStarted(tabs)));
        // Once logged in, the same button opens the personal center directly.
        tabs.findViewById(R.id.left_image).performClick();
        Intent opened = nextStarted(tabs);
        assertEquals(PersionNewActivity.class, classOf(opened));

        PersionNewActivity center = Robolectric.buildActivity(PersionNewActivity.class, opened).setup().get();
        assertEquals("松原读者", ((TextView) center.findViewById(R.id.persion_name)).getText().toString());
        MyVoiceFragment mine = (MyVoiceFragment) center.getSupportFragmentManager().findFragmentById(R.id.persion_voice_container);
        ListView rows = mine.getView().<PullToRefreshListView>findViewById(R.id.pull_to_refresh_listview).getRefreshableView();
        // The user's reports list holds 3 rows.
        waitFor(() -> ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 3);
        // Row 1 opens the report details, while row 3 opens LiveActivity with category 503.
        mine.onItemClick(rows, null, 1, 0);
        Intent details = nextStarted(center);
        assertEquals(PeopleVoiceDetailsActivity.class, classOf(details));
        mine.onItemClick(rows, null, 3, 0);
        Intent live = nextStarted(center);
        assertEquals(LiveActivity.class, classOf(live));
        assertEquals("503", live.getStringExtra("category"));
        PeopleVoiceDetailsActivity report = Robolectric.buildActivity(PeopleVoiceDetailsActivity.class, details).setup().get();
        assertEquals("读者报料的详细内容第1条。", ((TextView) report.findViewById(R.id.voice_content)).getText().toString());
    }
}
