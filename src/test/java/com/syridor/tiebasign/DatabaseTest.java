/*
 * Checks that TiebaDataBase upgrades a version 1 database step by step to version 4 and keeps its
 * rows. A version 1 file with one account and one bar is written by hand, then reopened through
 * TiebaDataBase and read through TiebaUtil.
 */
package com.syridor.tiebasign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syridor.data.TiebaDataBase;
import com.syridor.data.TiebaUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseTest extends AppTest {

    @Test
    public void versionOneDatabaseIsUpgradedStepByStepToFour() {
        Application app = RuntimeEnvironment.getApplication();
        // TiebaUtil's open database is closed and its file deleted so the helper finds only the
        // hand-written schema.
        TiebaUtil.mDatabase.close();
        app.deleteDatabase("darintieba.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("darintieba.db"), null);
        old.execSQL("CREATE TABLE accountList(_id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR, accountid VARCHAR, ctime VARCHAR)");
        old.execSQL("INSERT INTO accountList(username, accountid) VALUES('bob', 'account1')");
        old.execSQL("CREATE TABLE account1(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, url VARCHAR, lv VARCHAR,"
                + " isSigned VARCHAR, checksignurl VARCHAR, userTitle VARCHAR, lvGrade VARCHAR, user_sign_rank INTEGER,"
                + " cont_sign_num INTEGER, cout_total_sing_num INTEGER)");
        old.execSQL("INSERT INTO account1(name, lv, isSigned, lvGrade) VALUES('李毅', '3', 'true', '20')");
        // With version 1 stored, opening through the helper runs its upgrade from 1 to the current
        // version.
        old.setVersion(1);
        old.close();

        TiebaUtil.mTBase = new TiebaDataBase(app);
        TiebaUtil.mDatabase = TiebaUtil.mTBase.getWritableDatabase();
        TiebaUtil.mCurrentUserName = "bob";

        // 2->3: accountList.isSigned, which getAllAccounts reads, and the blacklist table
        TiebaUtil.getAllAccounts();
        // The added column reads as false for an account that existed before it.
        assertFalse(TiebaUtil.mAccountSignStatus.get("bob"));
        // The blacklist table, named after the account id with "_ignore", exists after the
        // upgrade.
        Cursor ignore = TiebaUtil.mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] {"account1_ignore"});
        assertTrue(ignore.moveToFirst());
        ignore.close();
        // 1->2 and 3->4: grade_add and fid, the last columns initData reads
        assertTrue(TiebaUtil.initData());
        assertEquals("李毅", TiebaUtil.mTiebaList.get(0).getTiebaName());
        assertEquals(4, TiebaUtil.mDatabase.getVersion());
    }
}
