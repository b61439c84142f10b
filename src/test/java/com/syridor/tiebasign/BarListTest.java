/*
 * Drives TiebaList against the local StubServer after a real login through the Account screen,
 * covering refresh, the detail dialog, both sign modes, paced signing, the already-signed answer,
 * the sign-state pass and switching accounts. login waits until the list's own refresh has stored
 * the expected number of bars. sign waits for the success toast, which signFinished shows only
 * when no bar failed. Results are read back through TiebaUtil.initData or the accountList table,
 * so they prove what reached the database.
 */
package com.syridor.tiebasign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.syridor.data.TiebaInfo;
import com.syridor.data.TiebaUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BarListTest extends AppTest {

    @Before
    public void noSignStateAfterRefresh() {
        // Off before each test so a refresh ends once the bars are stored;
        // refreshReadsEachBarsSignState turns it on.
        TiebaUtil.mPrefs.edit().putBoolean("check_sign_status_after_refresh", false).commit();
    }

    /** Logs in through the login screen and waits for the bar list's own refresh to bring the bars. */
    private TiebaList login(String name, String password, int bars) throws Exception {
        Activity account = Robolectric.buildActivity(Account.class).setup().get();
        LoginTest.type(account, name, password);
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        TiebaList list = (TiebaList) next(account);
        waitFor(() -> TiebaUtil.mTiebaList.size() == bars);
        return list;
    }

    private static TiebaInfo bar(String name) {
        for (TiebaInfo info : TiebaUtil.mTiebaList) {
            if (info.getTiebaName().equals(name)) {
                return info;
            }
        }
        // A missing bar fails the test with its name.
        throw new AssertionError(name);
    }

    private static void sign(TiebaList list) throws Exception {
        ShadowToast.reset();
        list.findViewById(R.id.path_menu).performClick();
        list.findViewById(R.id.path_sign).performClick();
        // If any bar fails, the failure toast shows instead and this wait times out.
        waitFor(() -> list.getString(R.string.signsuccess).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String accountSigned(String name) {
        Cursor cursor = TiebaUtil.getDatabase().query("accountList", new String[] {"isSigned"}, "username=?", new String[] {name}, null, null, null);
        cursor.moveToFirst();
        String signed = cursor.getString(0);
        cursor.close();
        return signed;
    }

    @Test
    public void refreshStoresEveryPageAndTapShowsTheDetail() throws Exception {
        TiebaList list = login("alice", "alice123", 25);
        assertEquals(list.getString(R.string.tieba_size, 25), ((TextView) list.findViewById(R.id.tieba_status)).getText().toString());
        // Clearing and reloading proves the values came from the rewritten table, not from memory.
        TiebaUtil.mTiebaList.clear();
        TiebaUtil.initData();
        TiebaInfo last = bar("书法");
        assertEquals("1024", last.get_tieba_fid());
        assertEquals("5", last.getUserLv());
        assertEquals("50", last.getLvGrade());

        ListView rows = list.getListView();
        // The row position equals the bar's index in the static list the adapter wraps.
        shadowOf(rows).performItemClick(TiebaUtil.mTiebaList.indexOf(last));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.detail_name, "书法"), ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
    }

    @Test
    public void normalSignSkipsTheBlacklistStoresEachResultAndMarksTheAccount() throws Exception {
        TiebaList list = login("bob", "bob456", 3);
        // Added after login to the in-memory blacklist, so two of bob's three bars get signed.
        TiebaUtil.mBlackList.add("篮球");
        sign(list);

        TiebaUtil.initData();
        assertEquals("true", bar("李毅").IsSign());
        assertEquals(4, bar("李毅").get_grade_add());
        // The stored experience plus the bonus of 4.
        assertEquals("44", bar("李毅").getLvGrade());
        assertEquals(1, bar("李毅").get_user_sign_rank());
        assertEquals("true", bar("电影").IsSign());
        assertEquals("false", bar("篮球").IsSign());
        assertEquals("true", accountSigned("bob"));
        assertEquals(list.getString(R.string.signed, 2), ((TextView) list.findViewById(R.id.sign_status)).getText().toString());

        // bob's blacklist is not alice's: her 篮球 is signed.
        sign(login("alice", "alice123", 25));
        TiebaUtil.initData();
        assertEquals("true", bar("篮球").IsSign());
    }

    @Test
    public void normalSignPausesAfterEachGroupOfBars() throws Exception {
        TiebaUtil.mPrefs.edit().putString("sign_number_list_preference", "10").putString("sign_time_list_preference", "5").commit();
        TiebaList list = login("alice", "alice123", 25);
        list.findViewById(R.id.path_menu).performClick();
        list.findViewById(R.id.path_sign).performClick();
        // The first group of 10 is signed without delay.
        waitFor(() -> signedCount() == 10);
        // A second of real time passes with no more signing, because the pause is a delayed task
        // on the main looper, whose clock moves only with idleFor.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(10, signedCount());

        // Moving the looper clock 5 seconds releases the next group; one more pause comes before
        // the last 5 bars.
        idleFor(5);
        waitFor(() -> signedCount() == 20);
        idleFor(5);
        waitFor(() -> signedCount() == 25);
    }

    private static int signedCount() {
        int signed = 0;
        for (TiebaInfo info : TiebaUtil.mTiebaList) {
            signed += info.IsSign().equals("true") ? 1 : 0;
        }
        return signed;
    }

    @Test
    public void superSignSignsEveryBarThroughTheClient() throws Exception {
        TiebaUtil.mPrefs.edit().putString("sign_ways_list_preference", "super").commit();
        TiebaList list = login("alice", "alice123", 25);
        sign(list);

        // Every bar was reported signed in the batch answers.
        assertEquals(25, TiebaUtil.mSuperSignCount);
        TiebaUtil.initData();
        for (TiebaInfo info : TiebaUtil.mTiebaList) {
            assertEquals("true", info.IsSign());
        }
        // 28 experience and 4 more climb from level 3 to level 4 at 30
        assertEquals("4", bar("英雄联盟").getUserLv());
        assertEquals("true", accountSigned("alice"));
    }

    @Test
    public void barSignedTodayCountsAsSignedOnANewSign() throws Exception {
        TiebaList list = login("bob", "bob456", 3);
        sign(list);
        // Clears the flags as on a new day while the server still knows the bars as signed today.
        TiebaUtil.fillSignStatus();
        TiebaUtil.updateCurrentAccountSignStatus();
        assertEquals("false", bar("电影").IsSign());

        // The second run gets the already-signed code for each bar, which webSign records as
        // signed and not as a failure, so the account is marked again.
        sign(list);
        assertEquals("true", bar("电影").IsSign());
        assertEquals("true", accountSigned("bob"));
    }

    @Test
    public void refreshReadsEachBarsSignState() throws Exception {
        TiebaList list = login("bob", "bob456", 3);
        sign(list);
        TiebaUtil.fillSignStatus();
        // With the check on, the refresh reads each bar's state back after fillSignStatus cleared
        // it.
        TiebaUtil.mPrefs.edit().putBoolean("check_sign_status_after_refresh", true).commit();
        list.findViewById(R.id.path_menu).performClick();
        list.findViewById(R.id.path_refresh).performClick();
        waitFor(() -> TiebaUtil.mTiebaList.size() == 3 && "true".equals(bar("篮球").IsSign()) && "true".equals(bar("电影").IsSign()));

        TiebaUtil.initData();
        // Read back from the database, proving updateSignDatabase stored the state and the
        // counters.
        assertEquals("true", bar("李毅").IsSign());
        assertEquals(1, bar("李毅").get_cont_sign_num());
        assertEquals(1, bar("李毅").get_cout_total_sing_num());
    }

    @Test
    public void withTheSwitchOnTheNextAccountIsSignedAfterTheFirst() throws Exception {
        // Lets signFinished go on to an account not yet marked.
        TiebaUtil.mPrefs.edit().putBoolean("switch_account_checkbox", true).commit();
        // alice logs in first so she has an accountList row and stored cookies; bob is current
        // when signing starts.
        login("alice", "alice123", 25);
        TiebaList list = login("bob", "bob456", 3);
        ShadowToast.reset();
        list.findViewById(R.id.path_menu).performClick();
        list.findViewById(R.id.path_sign).performClick();
        // bob's run ends, then alice is switched to and signed; her mark is the last step.
        waitFor(() -> "true".equals(accountSigned("alice")));

        assertEquals("true", accountSigned("bob"));
        assertEquals("alice", TiebaUtil.mCurrentUserName);
        for (TiebaInfo info : TiebaUtil.mTiebaList) {
            assertEquals("true", info.IsSign());
        }
        assertEquals("alice", ((TextView) list.findViewById(R.id.tiebausername)).getText().toString());
    }
}
