package com.syridor.tiebasign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.syridor.data.TiebaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the stand-in server around each test, a fresh start of the app's state, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(new File("stubs")).start();
        // TiebaUtil keeps its state in statics, which outlive one test's application.
        TiebaUtil.mTiebaList.clear();
        TiebaUtil.mAccountList.clear();
        TiebaUtil.mBlackList.clear();
        TiebaUtil.mAccountSignStatus.clear();
        TiebaUtil.mCurrentUserName = "";
        TiebaUtil.mCurrentAccountId = "";
        TiebaUtil.isAccountChanged = false;
        TiebaUtil.isJumpFromAccount = false;
        TiebaUtil.isMsgShowed = true;
        TiebaUtil.isUpdateMsgShowed = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the activity that this one asked for, as the system would. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An account as a login leaves it: its accountList row, its cookies saved under its name, its tables. */
    protected static void storeAccount(String name, String... bars) {
        TiebaUtil.createAccountId(name);
        TiebaUtil.mCurrentUserName = name;
        TiebaUtil.setCookies(true);
        TiebaUtil.initData();
        for (int i = 0; i < bars.length; i++) {
            ContentValues values = new ContentValues();
            values.put("name", bars[i]);
            values.put("lv", "3");
            values.put("isSigned", "false");
            values.put("lvGrade", "20");
            values.put("fid", String.valueOf(2000 + i));
            TiebaUtil.getDatabase().insert(TiebaUtil.getAccountIdAndName(name), null, values);
        }
        TiebaUtil.initData();
    }
}
