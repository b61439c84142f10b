/*
 * Keeps the app's shared state in static fields and provides helpers for a multi-account forum
 * sign-in app: the current account, its forum list and blacklist, preference readers, date
 * arithmetic, cookie swapping, and remote notices and update prompts. Most methods read mContext,
 * and getDatabase falls back on mTBase, so both must be set before use. Switching accounts goes
 * through changeAccount, which loads the account's SQLite table into mTiebaList and its "_ignore"
 * table into mBlackList, restores the account's saved cookies, and reloads the profile image.
 * Database work synchronizes on the object that getDatabase returns. Dates are "yyyy-MM-dd"
 * strings, compared as text or turned into day counts against mToday.
 */
package com.syridor.data;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syridor.tiebasign.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TiebaUtil {
	
	/**
	 * Application context used for preferences, toasts, dialogs, intents and file paths; it must
	 * be assigned before almost any method here runs.
	 */
	public static Context mContext;

	public static boolean mFirstTime = false; 
	private static String TAG = "AppTiebaUtil";
	/**
	 * Default shared preferences, filled in lazily by each preference reader when still null;
	 * removeAccount and setCookies declare a local variable of the same name for the "currentuser"
	 * file, so they never change this field.
	 */
	public static SharedPreferences mPrefs;

	/**
	 * Prefix for the profile image path; getProfilePath appends the user name and ".png" with no
	 * separator, so a directory value must end with one.
	 */
	public static String CACHE_PATH = "";

	public static final String CHECK_SIGN_STATUS_URL = "http://tieba.baidu.com/sign/info?kw=";

	public static SQLiteDatabase mDatabase;
	public static TiebaDataBase mTBase;
	/**
	 * Fallback date for stored dates that are missing. It never equals today's date, so
	 * fillOrGetAccountStatus treats a missing record as a new day. Once mToday holds a real date,
	 * getDateDays gives a negative count for it, which falls outside the 0–30 window of
	 * isAdsRemovedAndTimeOk.
	 */
	public static String mDefaultTimeString = "5014-01-01";
	/**
	 * Suffix added to an account id to name its blacklist table, for example "account3" becomes
	 * "account3_ignore".
	 */
	public static String ignoreString = "_ignore";
	public static ArrayList<String> mBlackList = new ArrayList<String>();
	/**
	 * Forums of the current account, rebuilt by initData and written back row by row by
	 * updateSignDatabase.
	 */
	public static ArrayList<TiebaInfo> mTiebaList = new ArrayList<TiebaInfo>();
	public static ArrayList<String> mAccountList = new ArrayList<String>();
	/**
	 * User name to signed flag, loaded from the accountList "isSigned" text column by
	 * getAllAccounts and reset to false by the fill methods.
	 */
	public static HashMap<String, Boolean> mAccountSignStatus = new HashMap<String, Boolean>();

	/**
	 * Id of the current account, such as "account2"; it is also the name of that account's forum
	 * table.
	 */
	public static String mCurrentAccountId = "";
	/**
	 * Row index of the current user within accountList, set by getAllAccounts when a row name
	 * matches mCurrentUserName.
	 */
	public static int mCurrentAccountPos = 0;
	public static String mCurrentUserName = "";
	public static Bitmap mCurrentUserProfile = null;

	public static boolean isAccountChanged = false;
	public static boolean isUpdateMsgShowed = false;
	public static boolean isJumpFromAccount = false;
	public static boolean isMsgShowed = false;
	public static boolean isCookiesRemoved = false;

	public static boolean mIsSuperSign = false;
	public static int mSuperOnceSignTiebaCount = 50;
	public static int mSuperSignCount = 0;

	private static String mMsgWord = "";
	static String mMsgFlag = "true";
	/**
	 * Values compared against the "ways" field of the remote message JSON in getMessageJson.
	 */
	private static final int Ways_Toast = 0;
	private static final int Ways_Dialog = 1;
	private static final int Ways_Notification = 2;

	/**
	 * Today's date as "yyyy-MM-dd", set in the background by getTodayDateFromNet. Until then it
	 * holds the literal text "null", which getUserUseTime checks for and which getDateDays cannot
	 * parse.
	 */
	public static String mToday = "null";

	/**
	 * Passes only when the remove_adds preference is on and the recorded start date lies 0 to 30
	 * days before mToday, both ends included; for example, 30 days passes and 31 fails.
	 */
	public static boolean isAdsRemovedAndTimeOk ()
	{
		int value = getAdsRemovedPassedTime();
		boolean isTimeOk = value >= 0 && value <= 30;

		return isTimeOk && isAdsRemoved();
	}

	/**
	 * Picks the decode divisor from the larger of the rounded height and width ratios, so the
	 * decoded image roughly fits the requested box. For a 1600 by 1200 image against 800 by 480,
	 * heightRatio is round(2.0) = 2 and widthRatio is round(2.5) = 3, so it returns 3. An image
	 * already inside the box keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}

		return inSampleSize;
	}

	/**
	 * Reads the account-switching preference, which defaults to false; like every preference
	 * reader here, it opens the default preferences on first use.
	 */
	public static boolean canChangeAccount ()
	{
		if(mPrefs == null)
		{
			mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		return mPrefs.getBoolean("switch_account_checkbox", false);
	}

	public static boolean canLoadTiebaSignInfo ()
	{
		if(mPrefs == null)
		{
			mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		return mPrefs.getBoolean("check_sign_status_after_refresh", true);
	}

	/**
	 * Callers set mCurrentUserName first. Then the forum table is loaded, the blacklist is loaded,
	 * the saved per-user cookies are copied into the shared cookie file (setCookies(false)), and
	 * the profile bitmap is decoded again.
	 */
	public static void changeAccount() {

		isAccountChanged = true;
		initData();
		initBlacklist();
		setCookies(false);
		getUserHeader();
	}

	/**
	 * Attached only for manual checks, so the user gets a toast when there is no update, no wifi,
	 * or a timeout; any other status shows nothing here.
	 */
	private static UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
			log.d(TAG, "onUpdateReturned is running and updateStatus = " + updateStatus);
			switch (updateStatus) {
			case 1: // has no update
				Toast.makeText(mContext, "您当前使用的是最新版", Toast.LENGTH_SHORT).show();
				break;
			case 2: // none wifi

				Toast.makeText(mContext, "没有wifi", Toast.LENGTH_SHORT).show();
				break;
			case 3: // time out
				Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};


	public static void checkVersion (boolean showToast)
	{

		log.d(TAG, "checkVersion is running and isShowToast = " + showToast);

		// A manual check forces the query with the toast listener attached; the automatic check
		// first clears the listener so that it stays silent.
		if (showToast) {
			UmengUpdateAgent.setUpdateListener(updateListener);
			UmengUpdateAgent.forceUpdate(mContext);
		} else {
			UmengUpdateAgent.setUpdateListener(null);
			UmengUpdateAgent.update(mContext);
		}

	}

	public static final String LOCAL_SHARED_PATH = "/data/data/com.syridor.tiebasign/shared_prefs/currentuser.xml";


	/**
	 * The new id is "account" plus one more than the _id of the last row the query returns. For
	 * rows with _id 1, 2 and 5 read in that order, the result is "account6"; an empty table gives
	 * "account1". A null name falls back to the current user, then to the stored "currentuser"
	 * name, whose default is "none".
	 */
	public static void createAccountId(String accountName) {

		String name = accountName;
		if (name == null) {
			if (mCurrentUserName.equals("")) {
				mCurrentUserName = mContext.getSharedPreferences("currentuser", Context.MODE_PRIVATE).getString("name", "none");
			}
			name = mCurrentUserName;
		}

		int counts = 0;
		synchronized (getDatabase()) {

			Cursor cursor = getDatabase().query("accountList", null, null,
					null, null, null, null);

			// the new id follows the last row's _id
			while (cursor != null && cursor.moveToNext() && !cursor.isAfterLast()) {
				counts = cursor.getInt(cursor.getColumnIndex("_id"));
			}

			counts++;
			String account = "account" + counts;

			ContentValues contentValues = new ContentValues();

			contentValues.put("accountid", account);
			contentValues.put("username", name);
			getDatabase().insert("accountList", null, contentValues);

			if(cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * A null name, or the current user's name, means the active account is being removed. In that
	 * case, once its forum table, accountList row and cookie file are gone, the first remaining
	 * account becomes current and its name is saved.
	 */
	public static void removeAccount(String accountName) {

		boolean isNeedToChangeAccount = false;
		String name = accountName;
		if (accountName == null || accountName.equals(mCurrentUserName)) {
			name = mCurrentUserName;
			isNeedToChangeAccount = true;
		}

		String[] args = {name};

		String s = getAccountIdAndName(name);
		// getAccountIdAndName returns "" when no row matches, and then no table is dropped.
		if (!s.equals("")) {
			getDatabase().delete(s, null, null);
		}
		getDatabase().delete("accountList", "username=?", args);

		//删除cookies
		File cookie = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/" + name + "cookie.xml");
		if(cookie.exists())
		{
			cookie.delete();
		}
		
		// Reload the list before choosing a successor, so that index 0 is an account that still
		// exists.
		getAllAccounts();

		if(mAccountList.size() > 0 && isNeedToChangeAccount)
		{
			mCurrentUserName = mAccountList.get(0);
			mCurrentAccountPos = 0;
			changeAccount();


			SharedPreferences mPrefs = mContext.getSharedPreferences("currentuser", Context.MODE_PRIVATE);
			Editor mEditor = mPrefs.edit();
			mEditor.putString("name", mCurrentUserName);
			mEditor.commit();
		}

	}

	/**
	 * Writes every forum in mTiebaList back to the current account's table. It holds the database
	 * lock for the whole loop, so other synchronized database calls wait until all rows are
	 * written.
	 */
	public static class updateSignStatus extends Thread
	{
		@Override
		public void run() {
			super.run();

			synchronized (getDatabase()) {
				for(int i = 0;i < mTiebaList.size();i++)
				{
					updateSignDatabase(mTiebaList.get(i));
				}
			}
		}

	}

	public static int[] tiebaGrade = { 1, 5, 15, 30, 50, 100, 200, 500, 1000, 2000, 3000, 6000, 10000, 18000, 30000, 60000, 100000 ,300000};

	/**
	 * Marks every account as unsigned, both in mAccountSignStatus and in the accountList
	 * "isSigned" column, which stores the text "false".
	 */
	public static void fillAccountSignStatus() {

		getAllAccounts();
		for(int i = 0;i < mAccountList.size();i++)
		{
			mAccountSignStatus.put(mAccountList.get(i), false);

			ContentValues contentValues = new ContentValues();
			contentValues.put("isSigned", "false");
			String[] args = {mAccountList.get(i)};
			getDatabase().update("accountList", contentValues, "username" + "=?", args);

		}

	}

	/**
	 * Compares the last stored day with the local date. On the same day, statuses are only
	 * reloaded; on a new day, every account is reset to unsigned. Either way, today's date is
	 * stored, so a second call on the same day keeps any signs made in between.
	 */
	public static void fillOrGetAccountStatus() {

		getAllAccounts();
		SharedPreferences sp = mContext.getSharedPreferences("isTomorrow", Context.MODE_PRIVATE);

		String yesterday = sp.getString("yesterday", mDefaultTimeString);

		if (yesterday.equalsIgnoreCase(getToDayDate())) {
			getAccountSignStatus();
		} else {
			fillAccountSignStatus();
		}

		Editor editor = sp.edit();
		editor.putString("yesterday", getToDayDate());
		editor.commit();
	}

	/**
	 * The in-memory reset happens before the thread starts, so that the background write stores
	 * "false" for every forum.
	 */
	public static void fillSignStatus () {
		for(int i = 0;i < mTiebaList.size();i++)
		{
			mTiebaList.get(i).setIsSign("false");
		}
		new updateSignStatus().start();
	}

	/**
	 * Looks up the accountid stored for a user name. If several rows match, the last one wins; if
	 * none matches, the result is "". A null name resolves the same way as in createAccountId.
	 */
	public static String getAccountIdAndName(String accountName) {

		synchronized (getDatabase()) {
			String name = accountName;
			if (name == null) {
				if (mCurrentUserName.equals("")) {
					mCurrentUserName = mContext.getSharedPreferences("currentuser", Context.MODE_PRIVATE).getString("name", "none");

				}
				name = mCurrentUserName;
			}

			String id = "";

			String[] column = {"accountid"};

			String[] args = {name};

			Cursor cursor = getDatabase().query("accountList", column, "username"
					+ "=?", args, null, null, null);

			while (cursor != null && cursor.moveToNext() && !cursor.isAfterLast()) {

				id = cursor.getString(cursor.getColumnIndex("accountid"));

			}

			if (cursor != null) {
				cursor.close();
			}

			log.d("DDD", "getAccountIdAndName is running and mCurrentUserName = " + mCurrentUserName);
			log.d("DDD", "getAccountIdAndName is running and id = " + id);
			log.d("DDD", "getAccountIdAndName is running and mCurrentAccountId = " + mCurrentAccountId);

			return id;

		}
	}

	/**
	 * Relies on getAllAccounts, which fills mAccountSignStatus from the table as a side effect.
	 */
	public static void getAccountSignStatus() {
		getAllAccounts();
	}

	/**
	 * Both the preferences file name and the key are REMOVE_Ads_Time_Pref; the result is the
	 * number of days from the stored start date to mToday.
	 */
	public static int getAdsRemovedPassedTime() {

		SharedPreferences sp = mContext.getSharedPreferences(REMOVE_Ads_Time_Pref, Context.MODE_PRIVATE);

		String begin = sp.getString(REMOVE_Ads_Time_Pref, mDefaultTimeString);

		log.d("DDD", "begin = " + begin);

		log.d("DDD", "getDateDays = " + getDateDays(begin));

		return getDateDays(begin);
	}

	/**
	 * Builds the new list first, then replaces the contents of mAccountList, so other holders of
	 * the same list object see the update. mCurrentAccountPos stays unchanged if no row matches
	 * the current name, and a null isSigned counts as unsigned.
	 */
	public static void getAllAccounts() {

		synchronized (getDatabase()) {
			String name;
			ArrayList<String> accountsList = new ArrayList<String>();
			Cursor cursor = getDatabase().query("accountList", null, null,
					null, null, null, null);
			int pos = 0;
			while (cursor != null && cursor.moveToNext() && !cursor.isAfterLast()) {

				name = cursor.getString(cursor
						.getColumnIndexOrThrow("username"));
				if (name.equals(mCurrentUserName)) {
					mCurrentAccountPos = pos;
				}
				String temp = cursor.getString(cursor.getColumnIndex("isSigned"));
				if (temp == null) {
					temp = "false";
				}

				boolean tempIsSign = temp.equalsIgnoreCase("true");
				mAccountSignStatus.put(name, tempIsSign);
				accountsList.add(name);
				pos++;
			}

			if (cursor != null) {
				cursor.close();
			}

			mAccountList.clear();
			mAccountList.addAll(accountsList);

		}
	}

	public static SQLiteDatabase getDatabase() {

		// Opens the writable database from mTBase when there is no handle yet or the current one
		// has been closed.
		if (mDatabase == null || (mDatabase != null && !mDatabase.isOpen() && mTBase != null)) {
			mDatabase = mTBase.getWritableDatabase();
		}

		return mDatabase;
	}

	/**
	 * Returns mToday minus begin in whole days, with the division truncating toward zero; begin
	 * ten days before mToday gives 10. If either string fails to parse, for example while mToday
	 * is still "null", the method returns 0.
	 */
	public static int getDateDays(String begin) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date date;
		long days = 0;
		try {

			date = mSimpleDateFormat.parse(mToday);
			Date date2 = mSimpleDateFormat.parse(begin);
			days = (date.getTime() - date2.getTime()) / 1000 / 60 / 60 / 24;

		} catch (Exception e) {
		}

		return (int) days;
	}

	/**
	 * Uses mClient, so initClient must run first. A fetched text that differs from the stored
	 * message is shown once as a toast and saved; a failed request shows nothing.
	 */
	public static void getMessage() {
		final SharedPreferences welcome = mContext.getSharedPreferences("welcomemessage", Context.MODE_PRIVATE);
		mMsgWord = welcome.getString("message", "感谢亲的使用。给个好评呗～～～");
		mClient.get("http://files.example/message.txt", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				super.onFailure(statusCode, headers, error, content);
				log.d("DDD", "onFailure oncontent = " + content);
				if("{\"error\":\"E404\"}".equals(content))
				{

				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				log.d("DDD", "content = " + content);

				try
				{
					log.d("DDD", "onSuccess content = " + content + " lenth = " + content.length());
					log.d("DDD", "msg = " + mMsgWord);
					if(!mMsgWord.equals(content))
					{
						mMsgWord = content;
						log.d("DDD", "msg = " + mMsgWord);
						Toast.makeText(mContext, mMsgWord, Toast.LENGTH_LONG).show();
						Editor editor = welcome.edit();
						editor.putString("message", mMsgWord);
						editor.commit();
					}

				}catch(Exception e)
				{

				}
			}
		});
	}


	/**
	 * Expects the keys flag, ways, message, buttontext and mediaurl; if any is missing, a
	 * JSONException is thrown and nothing is shown. A notice appears when its flag differs from
	 * the stored one or equals "always". Because the flag is saved before the notice is shown, any
	 * other flag is shown only once.
	 */
	public static void getMessageJson(final Context context)
	{
		final SharedPreferences welcome = mContext.getSharedPreferences("welcomemessage", Context.MODE_PRIVATE);
		mMsgWord = welcome.getString("message", "感谢亲的使用。给个好评呗～～～");
		mMsgFlag = welcome.getString("flag", "always");
		AsyncHttpClient client = new AsyncHttpClient();

		client.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		client.addHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
		client.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		client.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
		client.addHeader("Cache-Control", "max-age=0");
		client.addHeader("Content-Type", "application/x-www-form-urlencoded");

		client.get("http://files.example/message.json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				log.d("aefawefawefawef", "MsgFlag afsefawefawefawefawefawefawef= ");
				try {
					String flag = response.getString("flag");
					int ways = response.getInt("ways");
					final String message = response.getString("message");
					String buttonText = response.getString("buttontext");
					final String mediaurl = response.getString("mediaurl");

					log.d("aefawefawefawef", "MsgFlag = " + flag);
					log.d("aefawefawefawef", "MsgWays = " + ways);
					log.d("aefawefawefawef", "Msg = " + message);
					log.d("aefawefawefawef", "buttonText = " + buttonText);
					log.d("aefawefawefawef", "mediaurl = " + mediaurl);

					if (!mMsgFlag.equals(flag) || flag.equalsIgnoreCase("always")) {
						//同步之前的配置
						Editor editor = welcome.edit();
						editor.putString("message", message);
						editor.putString("flag", flag);
						editor.commit();

						switch (ways) {
						case Ways_Toast:
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
							break;
						case Ways_Dialog:
							// The positive button opens mediaurl with a view intent unless it is
							// the literal "null". If the intent fails, a toast appears only for
							// links that do not start with "http".
							new Builder(context).setCancelable(true).setTitle("通知").setMessage(message).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (!mediaurl.equalsIgnoreCase("null")) {
										try {
											Uri uri = Uri.parse(mediaurl);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											intent.addCategory(Intent.CATEGORY_BROWSABLE);
											intent.setComponent(null);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);

										} catch (Exception e) {

											if (!mediaurl.startsWith("http")) {
												Toast.makeText(context,
														"亲木有装应用市场啊～～～", Toast.LENGTH_LONG).show();
											}
										}
									} else {

										dialog.dismiss();
									}

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}});
	}

	/**
	 * Reads the per-run sign count, which is stored as a string; text that is not a number keeps
	 * the default of 50.
	 */
	public static int getOnceSignCounts ()
	{
		if (mPrefs == null)
		{
			mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		String signNumbers = mPrefs.getString("sign_number_list_preference","50");
		int counts = 50;

		try {
			counts = Integer.valueOf(signNumbers);
		} catch (Exception e) {
		}
		log.d("DDD", "count = " + signNumbers);

		return counts;
	}

	public static String getProfilePath() {

		String x = CACHE_PATH + mCurrentUserName
				+ ".png";
		log.d("DDD", "x = " + x);

		return x;
	}

	/**
	 * Converts the stored seconds to milliseconds, so "10" gives 10000; text that is not a number
	 * falls back to 10 seconds.
	 */
	public static int getSignTime ()
	{
		if (mPrefs == null)
		{
			mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		String signTime = mPrefs.getString("sign_time_list_preference","10");
		int timeInt = 10;

		try {
			timeInt = Integer.valueOf(signTime);
		} catch (Exception e) {
		}
		log.d("DDD", "count = " + signTime);

		return timeInt * 1000;
	}

	/**
	 * Uses the device clock in the default time zone, so it can differ from the server-based
	 * mToday.
	 */
	public static String getToDayDate() {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date date = new Date();
		return mSimpleDateFormat.format(date);
	}

	/**
	 * Runs on its own thread and takes the date from the HTTP Date header of a response, so mToday
	 * stays "null" until the thread finishes. An I/O failure falls back to the local date. A
	 * response with no Date header makes getDate return 0, which is the epoch.
	 */
	public static void getTodayDateFromNet() {

		new Thread() {

			@Override
			public void run() {
				super.run();

				Date date ;
				date= new Date();
				log.d("getTodayDateFromNet", "data1.getMinutes"+date.getMinutes()+":"+date.getSeconds());

				URL url;
				try {
					url = new URL("http://www.baidu.com");

					URLConnection uc = url.openConnection();
					uc.connect();
					long ld = uc.getDate();
					Date date2 = new Date(ld);
					SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

					mToday = mSDF.format(date2);
					

					log.d("multicast",mToday + ", " + date2.getHours() + "时" + date2.getMinutes() + "分" + date2.getSeconds() + "秒");
					date= new Date();
					log.d("getTodayDateFromNet", "data1.getMinutes"+date.getMinutes()+":"+date.getSeconds());

				} catch (MalformedURLException e) {
					e.printStackTrace();
					mToday = getToDayDate();
					log.d("multicast","MalformedURLException");
				} catch (IOException e) {
					e.printStackTrace();
					mToday = getToDayDate();
					log.d("multicast","IOException");
				}

			}  
		}.start();
		
	}

	/**
	 * Decodes twice. The first pass reads only the bounds, then the divisor is computed for a 480
	 * by 800 box and the real decode follows. A missing file leaves mCurrentUserProfile null.
	 */
	public static Bitmap getUserHeader() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		String path = getProfilePath();
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		mCurrentUserProfile = BitmapFactory.decodeFile(path, options);
		return mCurrentUserProfile;
	}
	/**
	 * Counts the days of continuous use; returns -1 when the record is left unchanged.
	 */
	public static int getUserUseTime() {

		// Stored values are begin (start of the streak), after (last day counted), times (streak
		// length) and hasSent (whether the first record was made). On the first run, begin and
		// after both default to today and hasSent is false, so the record starts at 0.
		SharedPreferences helloworld = mContext.getSharedPreferences("helloworld", Context.MODE_PRIVATE);

		if(mToday.equalsIgnoreCase("null"))
		{
			mToday = getToDayDate();
		}

		String begin = helloworld.getString("begin", mToday);
		String after = helloworld.getString("after", mToday);
		int times = helloworld.getInt("times", 0);
		boolean hasSent = helloworld.getBoolean("hasSent", false);
		Editor editor = helloworld.edit();

		int days = getDateDays(begin);

		log.d("timessssss", "mToday = " + mToday);
		log.d("timessssss", "begin000000 = " + begin);
		log.d("timessssss", "times000000 = " + times);
		log.d("timessssss", "days000000 = " + days);
		/**
		 * 如果为第一种情况，则需要重新发送，那么需要重置时间和值，并写入
		 */
		if (!hasSent && begin.equalsIgnoreCase(after)) {
			times = 0;
			after = mToday;
			editor.putInt("times", times);
			editor.putBoolean("hasSent", true);
			editor.putString("begin", mToday);
			editor.putString("after", after);
		} else {

			/**
			 * 如果为第二种情况则直接记录
			 */
			if (days != 0 && times + 1 == (days)) {
				// A call the day after the last count advances the streak. For example, with begin
				// three days ago and times 2, days is 3, which equals times + 1, so times becomes
				// 3.
				times++;
				after = mToday;
				editor.putInt("times", times);
				editor.putString("after", after);
			} else if(times != 0 && times + 1 < (days)){
				/**
				 * 移除value
				 */
				times =  0;
				// A gap of more than one day after a streak restarts it at 0 from today; for
				// example, times 2 with days 5 meets times + 1 < days.
				after = mToday;
				editor.putInt("times", times);
				editor.putString("begin", mToday);
				editor.putString("after", after);
			}else
			{
				// Every other case returns -1 with no field changed, such as a second call on the
				// same day, or times 0 with days of 2 or more.
				times = -1;
			}
		}

		editor.commit();
		log.d("timessssss", "begin = " + begin);
		log.d("timessssss", "times = " + times);
		return times;
	}


	/**
	 * Returns 0 when the package manager cannot find this package.
	 */
	public static int getVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Loads the blacklist from the "<id>_ignore" table, reading column 1 of each row. If the query
	 * throws, the tables are created through mTBase and the list stays empty.
	 */
	public static void initBlacklist() {
		mCurrentAccountId = getAccountIdAndName(null);
		synchronized (getDatabase()) {
			String[] column = null;

			Cursor cursor = null;
			try {

				cursor = getDatabase().query(mCurrentAccountId + ignoreString, column, null, null,
						null, null, null);
			} catch (Exception e) {

				log.d(TAG, "No table");
				if (mCurrentAccountId != null && !mCurrentAccountId.equals("")) {

					mTBase.createTable(TiebaUtil.mDatabase, mCurrentAccountId);
				}
			}

			mBlackList.clear();

			while (cursor != null && cursor.moveToNext() && !cursor.isAfterLast()) {
				log.d(TAG, "looking up ");

				final String tieba_name = cursor.getString(1);
				log.d(TAG, "Database tieba_name = " + tieba_name);

				mBlackList.add(tieba_name);

			}

			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static AsyncHttpClient mClient;

	/**
	 * Sets browser-like headers and a 15 second timeout on the shared client that getMessage uses.
	 */
	public static void initClient () {
		
		mClient = new AsyncHttpClient();

		mClient.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mClient.addHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
		mClient.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		mClient.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
		mClient.addHeader("Cache-Control", "max-age=0");
		mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
		mClient.addHeader("User-agent", "Mozilla/5.0 (SymbianOS/9.3; U; Series60/3.2 Nokia 5320di XpressMusic/05.302; Profile/MIDP-2.1 Configuration/CLDC-1.1 ) AppleWebKit/413 (KHTML, like Gecko) Safari/413");

		mClient.setTimeout(15000);
	}

	public static final String USER_AGENT_ANDROID = "Mozilla/5.0 (Linux; Android 4.1.1; Nexus 7 Build/JRO03D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Safari/535.19";

	/**
	 * Returns false when there is no database, when the table is missing (it is then created), or
	 * when the table has no rows. mTiebaList is cleared before the query, so any failure leaves it
	 * empty.
	 */
	public static boolean initData() {

		mCurrentAccountId = getAccountIdAndName(null);
		String tieba_url;
		String tieba_name;
		String user_lv;
		String lvGrade;
		String isSign;
		String userTitle;

		synchronized (getDatabase()) {
			if (mDatabase == null) {
				log.d(TAG, "mDatabase is null");
				return false;
			} else {
				String[] column = null;
				Cursor cursor = null;

				try {
					mTiebaList.clear();
					cursor = mDatabase.query(mCurrentAccountId, column, null, null, null, null,
							null);
				} catch (Exception e) {
					log.d(TAG, "No table");
					if (mCurrentAccountId != null && !mCurrentAccountId.equals("")) {
						mTBase.createTable(mDatabase, mCurrentAccountId);
					}

				}

				while (cursor != null && cursor.moveToNext() && !cursor.isAfterLast()) {
					log.d(TAG, "looking up ");

					TiebaInfo mTiebaInfo = new TiebaInfo();

					// column 0 is the row id, the tieba data starts at column 1
					int j = 1;
					tieba_name = cursor.getString(j++);
					log.d(TAG, "Database tieba_name = " + tieba_name);
					mTiebaInfo.setTiebaName(tieba_name);
					tieba_url = cursor.getString(j++);
					log.d(TAG, "Database tieba_url = " + tieba_url);
					mTiebaInfo.setTiebaUrl(tieba_url);
					user_lv = cursor.getString(j++);
					log.d(TAG, "Database user_lv = " + user_lv);
					mTiebaInfo.setUserLv(user_lv);
					isSign = cursor.getString(j++);
					mTiebaInfo.setIsSign(isSign);
					String url = cursor.getString(j++);
					mTiebaInfo.setCheckSignUrl(url);
					userTitle = cursor.getString(j++);
					mTiebaInfo.setUserTitle(userTitle);
					lvGrade = cursor.getString(j++);
					mTiebaInfo.setLvGrade(lvGrade);
					mTiebaInfo.set_user_sign_rank(cursor.getInt(j++));
					mTiebaInfo.set_cont_sign_num(cursor.getInt(j++));
					mTiebaInfo.set_cout_total_sing_num(cursor.getInt(j++));
					int countGradeAdd = cursor.getInt(j++);
					log.d("DDD", "grade_add = " + countGradeAdd);
					mTiebaInfo.set_grade_add(countGradeAdd);
					String fid = cursor.getString(j++);
					mTiebaInfo.setTiebaFid(fid);

					mTiebaList.add(mTiebaInfo);
				}

				if (cursor != null) {
					cursor.close();
				}

				if (mTiebaList.size() == 0) {
					log.d(TAG, "get nothing");
					return false;
				} else {

					return true;
				}
			}
		}
	}

	/**
	 * Reads the remove_adds flag, which defaults to false; the date window check is done in
	 * isAdsRemovedAndTimeOk.
	 */
	public static boolean isAdsRemoved() {

		if (mPrefs == null) {

			mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		log.d("DDD", "isAdsRemoved = " + mPrefs.getBoolean("remove_adds", false));
		return mPrefs.getBoolean("remove_adds", false);
	}

	/**
	 * Reads the refresh_less_than_two_hundred preference, which defaults to false.
	 */
	public static boolean isLessTiebaLoad ()
	{

		if(mPrefs == null)
		{
			mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		return mPrefs.getBoolean("refresh_less_than_two_hundred", false);
	}

	public static void jumpToUpdate (final Context context)
	{
		final String url = "https://files.example/tiebaqiandao.apk"; 
		String msg = "暂无更新说明";

		try {

			// Keeps the text between the first and last "*". The placeholder has no "*", so
			// substring(0, -1) throws and the message is kept as it is.
			msg = msg.substring(msg.indexOf("*") + 1, msg.lastIndexOf("*")); 
			log.d("DDD", "updateMsg = " + msg);

		} catch (Exception e) {
		}

		Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("检测到有可更新的版本");
		// The dialog cannot be dismissed by back press, so the user must pick one of the two
		// buttons; "更新" opens the download link in an external viewer.
		alertDialog.setCancelable(false);
		alertDialog.setMessage("更新内容：" + "\n" + msg  + "\n" + "点击更新，将跳转到浏览器进行下载");
		alertDialog.setIcon(R.drawable.ic_dialog_icon);

		alertDialog.setPositiveButton("更新", new OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Uri uri = Uri.parse(url );
				Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});


		alertDialog.setNegativeButton("暂不更新", new OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Toast.makeText(mContext, "亲，你可以稍后在关于界面进行手动更新～～～", Toast.LENGTH_LONG).show();
			}
		});

		alertDialog.show();

	}

	public static final String REMOVE_Ads_Time_Pref = "timeRecorde";

	/**
	 * Always saves the current name to "currentuser" first. With viceVersa set, the shared cookie
	 * file is saved into "<name>cookie"; otherwise it is restored from there. Only boolean, float,
	 * int, long and string values are copied, and the target is not cleared, so keys that exist
	 * only in the target are kept.
	 */
	public static void setCookies(boolean viceVersa) {

		SharedPreferences mPrefs = mContext.getSharedPreferences("currentuser", Context.MODE_PRIVATE);
		Editor mEditor = mPrefs.edit();
		mEditor.putString("name", mCurrentUserName);
		mEditor.commit();

		SharedPreferences prefsFrom;
		Editor prefsTo;
		if (viceVersa) {
			prefsFrom = mContext.getSharedPreferences("CookiePrefsFile", 0);
			prefsTo = mContext.getSharedPreferences(mCurrentUserName + "cookie", 0).edit();
		} else {
			prefsFrom = mContext.getSharedPreferences(mCurrentUserName + "cookie", 0);
			prefsTo = mContext.getSharedPreferences("CookiePrefsFile", 0).edit();
		}
		Map<String, ?> all = prefsFrom.getAll();
		Iterator<?> it = all.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, ?> entry = (Entry<String, ?>) it.next();
			Object value = entry.getValue();
			String key = entry.getKey();

			if (value instanceof Boolean) {
				prefsTo.putBoolean(key, ((Boolean) value).booleanValue());
			} else if (value instanceof Float) {
				prefsTo.putFloat(key, ((Float) value).floatValue());
			} else if (value instanceof Integer) {
				prefsTo.putInt(key, ((Integer) value).intValue());
			} else if (value instanceof Long) {
				prefsTo.putLong(key, ((Long) value).longValue());
			} else if (value instanceof String) {
				prefsTo.putString(key, ((String) value));
			}
		}

		prefsTo.commit();

		log.d(TAG, "setCookies OK");
	}


	/**
	 * Resets only the current user's signed flag, both in memory and in accountList.
	 */
	public static void updateCurrentAccountSignStatus () {

		mAccountSignStatus.put(mCurrentUserName, false);

		ContentValues contentValues = new ContentValues();
		contentValues.put("isSigned", "false");
		String[] args = {mCurrentUserName};
		getDatabase().update("accountList", contentValues, "username" + "=?", args);
	}

	/**
	 * Updates the row whose name matches in the current account's table, writing the sign state,
	 * level and counters; url, title and fid are not written.
	 */
	public static void updateSignDatabase(TiebaInfo mTiebaInfo) {

		synchronized (getDatabase()) {
			String id = mCurrentAccountId;
			ContentValues contentValues = new ContentValues();

			contentValues.put("isSigned", mTiebaInfo.IsSign());
			contentValues.put("grade_add", Integer.valueOf(mTiebaInfo.get_grade_add()));
			contentValues.put("lvGrade", mTiebaInfo.getLvGrade());
			contentValues.put("lv", mTiebaInfo.getUserLv());
			contentValues.put("user_sign_rank", Integer.valueOf(mTiebaInfo.get_user_sign_rank()));
			contentValues.put("cont_sign_num", Integer.valueOf(mTiebaInfo.get_cont_sign_num()));
			contentValues.put("cout_total_sing_num", Integer.valueOf(mTiebaInfo.get_cout_total_sing_num()));

			String[] args = {mTiebaInfo.getTiebaName()};
			getDatabase().update(id, contentValues, "name" + "=?", args);
		}
	}

}
