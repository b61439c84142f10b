/*
 * Drives the settings, blacklist, account manager, about and offers screens under Robolectric,
 * then checks the state that each action leaves behind. That state is TiebaUtil's static fields,
 * shared-preference files, the latest toast or the latest dialog. Each test seeds accounts through
 * storeAccount, builds a screen, and taps list rows or buttons before reading that state back.
 * settings() and click() are the common way into the preference screen: the first builds and
 * settles SettingsActivity, and the second finds a preference by key and taps its row. The
 * update-check test stops the inherited stub server and puts a newly started one back in the
 * server field.
 */
package com.syridor.tiebasign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syridor.data.TiebaUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ScreensTest extends AppTest {

    /**
     * Walks the adapter because the preference screen's list holds Preference objects, so a row
     * can only be found by comparing each item's key. Clicking through the shadow runs the list's
     * item-click handling as a tap would. An unknown key fails the test with an AssertionError
     * that names the key, instead of silently clicking nothing.
     */
    private static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    /**
     * Runs the full create, start and resume setup and then calls idleFor(1) before returning.
     * Every test that starts from settings() therefore gets the same settling time before its
     * first click.
     */
    private static SettingsActivity settings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idleFor(1);
        return settings;
    }

    @Test
    public void blacklistTickIsStoredOnPauseAndReadBack() throws Exception {
        storeAccount("bob", "李毅", "篮球");
        TiebaUtil.initBlacklist();
        ActivityController<BlackList> controller = Robolectric.buildActivity(BlackList.class).setup();
        ListView list = controller.get().getListView();
        // A ListView has child views only after layout, and populateItems performs that layout;
        // without it getChildAt(1) would be null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(TiebaUtil.mBlackList.contains("篮球"));
        // The screen is paused before the list is cleared and reloaded, so the reload can only
        // find 篮球 if the tick had been written out by the time of the pause.
        controller.pause();

        // Clearing first means that the size of 1 and the single entry come only from what
        // initBlacklist reads back, not from the entry still in memory.
        TiebaUtil.mBlackList.clear();
        TiebaUtil.initBlacklist();
        assertEquals(1, TiebaUtil.mBlackList.size());
        assertEquals("篮球", TiebaUtil.mBlackList.get(0));
    }

    @Test
    public void accountManagerSwitchesDeletesAndAddsAccounts() throws Exception {
        storeAccount("alice", "书法");
        storeAccount("bob", "李毅", "篮球");
        storeAccount("carol", "足球");
        SettingsActivity settings = settings();
        click(settings, "account_setting");
        Activity manager = next(settings);
        ListView list = ((AccountManager) manager).getListView();
        // Row 1 is bob, the second of the three stored accounts. Choosing him must switch the
        // current user, flag the change, and load his bars, of which 李毅 comes first.
        shadowOf(list).performItemClick(1);
        assertEquals("bob", TiebaUtil.mCurrentUserName);
        assertTrue(TiebaUtil.isAccountChanged);
        assertEquals("李毅", TiebaUtil.mTiebaList.get(0).getTiebaName());

        settings = settings();
        click(settings, "account_setting");
        manager = next(settings);
        list = ((AccountManager) manager).getListView();
        // Row 3 comes after the three account rows and must start the Account screen.
        // resolveActivity maps the started intent to the activity it actually reaches, whether
        // that intent names its class or not.
        shadowOf(list).performItemClick(3);
        Intent add = shadowOf(manager).getNextStartedActivity();
        assertEquals(Account.class.getName(), manager.getPackageManager().resolveActivity(add, 0).activityInfo.name);

        // Each account has its own cookie file under shared_prefs, named after the user name
        // followed by cookie. bob's file must exist here so that its absence after the deletions
        // below means something.
        File cookies = new File(manager.getApplicationInfo().dataDir, "shared_prefs/bobcookie.xml");
        assertTrue(cookies.exists());
        // Edit mode is switched on before any delete button is used. Each delete click is preceded
        // by populateItems because the row views change as accounts are removed.
        manager.findViewById(R.id.accountedit).performClick();
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // alice is gone; bob, now first, is still the one marked current
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.selected).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.selected).getVisibility());
        // Two more deletions from the top remove bob and then carol, which empties the account
        // list. With no account left, the manager must drop bob's cookie file and id, start the
        // addCount intent, and finish itself.
        for (int i = 0; i < 2; i++) {
            shadowOf(list).populateItems();
            list.getChildAt(0).findViewById(R.id.delete).performClick();
        }
        assertTrue(TiebaUtil.mAccountList.isEmpty());
        assertFalse(cookies.exists());
        assertEquals("", TiebaUtil.getAccountIdAndName("bob"));
        assertEquals("addCount", shadowOf(manager).getNextStartedActivity().getAction());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void removeAdsDialogCancelRestoresTheBoxAndConfirmRecordsToday() throws Exception {
        // mToday is set to the real date so that isAdsRemovedAndTimeOk judges against the same day
        // that confirming records.
        TiebaUtil.mToday = TiebaUtil.getToDayDate();
        SettingsActivity settings = settings();
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("remove_adds");
        // The tap ticks the box at once and opens a confirm dialog. Cancel must untick the box and
        // leave no valid removal, while confirm keeps the tick.
        click(settings, "remove_adds");
        assertTrue(box.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(box.isChecked());
        assertFalse(TiebaUtil.isAdsRemovedAndTimeOk());

        click(settings, "remove_adds");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(box.isChecked());
        // Confirming stores today's date in the preferences file timeRecorde, under a key of the
        // same name.
        assertEquals(TiebaUtil.getToDayDate(), settings.getSharedPreferences("timeRecorde", 0).getString("timeRecorde", ""));
        assertTrue(TiebaUtil.isAdsRemovedAndTimeOk());
    }

    @Test
    public void checkUpdateInSettingsAndAboutToastsTheServersAnswer() throws Exception {
        SettingsActivity settings = settings();
        click(settings, "check_update");
        waitFor(() -> "您当前使用的是最新版".equals(ShadowToast.getTextOfLatestToast()));

        // The reset keeps the second wait from passing on the toast left by the first check.
        ShadowToast.reset();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.textview2).performClick();
        waitFor(() -> "您当前使用的是最新版".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped the request fails. The update agent reports this as status 3,
        // and the app shows that as 超时.
        server.stop();
        about.findViewById(R.id.textview2).performClick();
        waitFor(() -> "超时".equals(ShadowToast.getTextOfLatestToast()));
        // A newly started server is stored back in the inherited field, so that the field again
        // refers to a running server after this test.
        server = new stubserver.StubServer(new java.io.File("stubs")).start();
    }

    @Test
    public void offersWallOffersTwoWaysWhenTheOnlineConfigSaysSo() throws Exception {
        SettingsActivity settings = settings();
        // The online config is fetched on a background thread and written to preferences. The test
        // therefore waits until twoAds reads true before tapping makemoney, and the two-way choice
        // is recognised by its negative button 方法1.
        waitFor(() -> "true".equals(com.umeng.analytics.MobclickAgent.getConfigParams(settings, "twoAds")));
        click(settings, "makemoney");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("方法1", choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
