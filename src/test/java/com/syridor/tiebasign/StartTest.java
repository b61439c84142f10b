/*
 * Checks where the welcome screen leads: to the login screen on first use, and to the bar list
 * with bob's bars when an account is stored.
 */
package com.syridor.tiebasign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.syridor.data.TiebaUtil;

import net.youmi.android.offers.PointsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void firstUseGivesPointsAndOpensTheLoginScreen() throws Exception {
        // The stub PointsManager starts at 0, and no screen has been built yet, so the balance of
        // 30 must come from app start-up.
        assertEquals(30, PointsManager.getInstance(RuntimeEnvironment.getApplication()).queryPoints());
        Activity welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
        idleFor(4);
        assertTrue(next(welcome) instanceof Account);
        assertTrue(TiebaUtil.mFirstTime);
    }

    @Test
    public void returningUserOpensTheBarListFromTheDatabase() throws Exception {
        storeAccount("bob", "李毅", "篮球");
        // Clearing the current user name means bob can only reach the list through the stored
        // account data.
        TiebaUtil.mCurrentUserName = "";
        Activity welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
        idleFor(4);
        Activity list = next(welcome);
        assertTrue(list instanceof TiebaList);
        assertEquals(2, ((TiebaList) list).getListAdapter().getCount());
        assertEquals("bob", ((TextView) list.findViewById(R.id.tiebausername)).getText().toString());
        assertEquals("李毅", TiebaUtil.mTiebaList.get(0).getTiebaName());
    }
}
