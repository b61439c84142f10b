/*
 * Exercises the Account login screen against the local StubServer: a first login from the welcome
 * page through to the bar list, the captcha after a wrong password, network failures before and
 * after the passport step, the notice dialog and the menu key. type fills both fields and taps
 * sign in; each test then waits with waitFor, which keeps idling the main looper until the screen
 * reacts.
 */
package com.syridor.tiebasign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syridor.data.TiebaUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Shared with BarListTest, which logs in through it.
     */
    static void type(Activity account, String name, String password) {
        ((EditText) account.findViewById(R.id.userName)).setText(name);
        ((EditText) account.findViewById(R.id.password)).setText(password);
        account.findViewById(R.id.signIn).performClick();
    }

    @Test
    public void newAccountLogsInIsStoredAndOpensTheBarList() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
        // Advances the main looper clock four seconds so the welcome page has started the login
        // screen.
        idleFor(4);
        Activity account = next(welcome);
        type(account, "alice", "alice123");
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);

        assertTrue(next(account) instanceof TiebaList);
        // The first stored account gets the id account1; the query below throws if its blacklist
        // table is absent.
        assertEquals("account1", TiebaUtil.getAccountIdAndName("alice"));
        TiebaUtil.getDatabase().query("account1_ignore", null, null, null, null, null, null).close();
        // Cookies end up in shared preferences named after the user with "cookie" appended.
        waitFor(() -> account.getSharedPreferences("alicecookie", Context.MODE_PRIVATE).getAll().toString().contains("cookie_BDUSS"));
        assertEquals("alice", account.getSharedPreferences("currentuser", Context.MODE_PRIVATE).getString("name", ""));
    }

    @Test
    public void wrongPasswordAsksForTheCaptchaAndTheRightCodeLogsIn() throws Exception {
        Activity account = Robolectric.buildActivity(Account.class).setup().get();
        View captcha = account.findViewById(R.id.relativeLayout3);
        assertEquals(View.GONE, captcha.getVisibility());
        type(account, "alice", "wrong");
        waitFor(() -> captcha.getVisibility() == View.VISIBLE);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // a new picture clears the code field
        EditText code = account.findViewById(R.id.verifyedit);
        code.setText("old");
        account.findViewById(R.id.verifybutton).performClick();
        // Tapping the picture button loads a new image and empties the code field.
        waitFor(() -> code.getText().length() == 0);

        // The stub server gives the code for the last picture it served.
        code.setText(server.captchaCode(server.lastVcodestr));
        type(account, "alice", "alice123");
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertTrue(next(account) instanceof TiebaList);
    }

    @Test
    public void networkFailureBeforeOrAfterThePassportSaysSoAndGivesTheFormBack() throws Exception {
        // With the server down, the first request fails at once.
        server.stop();
        Activity account = Robolectric.buildActivity(Account.class).setup().get();
        Button signIn = account.findViewById(R.id.signIn);
        type(account, "alice", "alice123");
        // While the request is out the button shows the logging-in text; it is enabled again on
        // failure.
        assertEquals(account.getString(R.string.loginng), signIn.getText().toString());
        waitFor(signIn::isEnabled);
        assertEquals("登录失败，请检查一下网络并重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(account.getString(R.string.log_in), signIn.getText().toString());
        server = new stubserver.StubServer(new java.io.File("stubs")).start();

        // the passport logs in (its cookie is kept before the main looper runs its callback),
        // then the user's name can't be fetched
        ShadowToast.reset();
        type(account, "alice", "alice123");
        // Polls for up to 20 seconds until the BDUSS cookie reaches the persistent cookie store,
        // then stops the server so the following request, for the user's name, fails.
        for (int i = 0; i < 2000 && !account.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).getAll().toString().contains("cookie_BDUSS"); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        server.stop();
        waitFor(signIn::isEnabled);
        assertEquals("登录失败，请检查一下网络并重新登录", ShadowToast.getTextOfLatestToast());
        server = new stubserver.StubServer(new java.io.File("stubs")).start();
    }

    @Test
    public void noticeShowsOnceForANewFlagAndMenuKeyOpensAbout() throws Exception {
        TiebaUtil.isMsgShowed = false;
        Activity account;
        // the server answers once the screen is up: loopj holds its callback weakly, and a long
        // setup gives the garbage collector time to drop it
        synchronized (server) {
            account = Robolectric.buildActivity(Account.class).setup().get();
        }
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("欢迎使用一键签到（本机替身服务器的通知）", shadowOf(notice).getMessage().toString());

        // A second screen with the flag reset again still leaves only one dialog shown after 1.5 s
        // of real time.
        TiebaUtil.isMsgShowed = false;
        Robolectric.buildActivity(Account.class).setup();
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The menu key on the login screen starts AboutActivity.
        account.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(next(account) instanceof AboutActivity);
    }
}
