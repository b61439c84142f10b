/*
 * Owns the app's SQLite file, darintieba.db, at schema version 4. onCreate builds only the
 * accountList table. Each account gets its own sign-list table plus an ignore-list table through
 * createTable, with table names taken from the user name and quoted by quoteIdentifier. onUpgrade
 * walks every accountList row to bring older per-account tables up to the columns createTable now
 * makes.
 */
package com.syridor.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TiebaDataBase extends SQLiteOpenHelper 
{
	/**
	 * Raising this number makes the framework call onUpgrade with the stored and new versions, so
	 * each raise needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String TIEBA_LIST_DATABASE_NAME = "darintieba.db";
	
	/**
	 * Both statements use IF NOT EXISTS, so calling this again for a known user changes nothing.
	 * The ignore table's name is the user name plus TiebaUtil.ignoreString.
	 */
	public void createTable(SQLiteDatabase db,String UserName) 
	{
		log.d("DDD", "DB createTable is running"+" and UserName = "+UserName);
		// create table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(UserName) + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name VARCHAR," + "url VARCHAR,"
				+ "lv VARCHAR," + "isSigned VARCHAR," + "checksignurl VARCHAR," + "userTitle VARCHAR," + "lvGrade VARCHAR," + "user_sign_rank INTEGER,"
				+ "cont_sign_num INTEGER," + "cout_total_sing_num INTEGER," + "grade_add INTEGER," + "fid VARCHAR)");
		//create ignore tieba list table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(UserName + TiebaUtil.ignoreString) + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name VARCHAR)");
	}

	private static String quoteIdentifier(String name)
	{
		// Wraps the name in double quotes and doubles any quote inside, so ab"c becomes "ab""c"; a
		// null name becomes the table "null".
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	public TiebaDataBase(Context context) 
	{
		super(context,TIEBA_LIST_DATABASE_NAME,null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		log.d("DDD", "DB onCreate is running"+" and UserName = "+ "");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ "accountList" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "username VARCHAR," + "accountid VARCHAR," + "ctime VARCHAR,"+"isSigned VARCHAR)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Steps run in order, and each runs only when the upgrade crosses its version, so going
		// from 1 to 4 runs all three.
		if(oldVersion < 2 && newVersion >= 2)
		{
			Cursor cursor = db.query("accountList", null, null, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) 
			{
				// The inner loop breaks after one pass, so the statement runs once per accountList
				// row.
				while (!cursor.isAfterLast()) 
				{
					String accountid = cursor.getString(cursor.getColumnIndexOrThrow("accountid"));
					String sql = "ALTER TABLE " + quoteIdentifier(accountid) + " ADD grade_add INTEGER";
					log.d("DDD", "sql = " +sql);
					db.execSQL(sql);
					break;
				}
			}
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		if(oldVersion < 3 && newVersion >= 3) {
			// accountList gains isSigned here, before the loop, matching the column onCreate now
			// creates.
			db.execSQL("ALTER TABLE " + "accountList" + " ADD isSigned VARCHAR");
			Cursor cursor = db.query("accountList", null, null, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) 
			{
				while (!cursor.isAfterLast()) 
				{
					String accountid = cursor.getString(cursor.getColumnIndexOrThrow("accountid"));
					String sql = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(accountid + TiebaUtil.ignoreString) + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR)";
					log.d("DDD", "sql = " +sql);
					db.execSQL(sql);
					break;
				}
			}
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		if(oldVersion < 4 && newVersion >= 4) {
			Cursor cursor = db.query("accountList", null, null, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) 
			{
				while (!cursor.isAfterLast()) 
				{
					String accountid = cursor.getString(cursor.getColumnIndexOrThrow("accountid"));
					String sql = "ALTER TABLE " + quoteIdentifier(accountid) + " ADD fid VARCHAR";
					log.d("DDD", "sql = " +sql);
					db.execSQL(sql);
					break;
				}
			}
			if (cursor != null) 
			{
				cursor.close();
			}
		}
	}
}
