/*
 * Shows the current account's liked bars and runs refresh and one-click signing against the
 * server, keeping the static state in TiebaUtil and its database in step. A refresh chains
 * loadLikePage over numbered pages. saveTiebaList then rewrites the account table and may chain
 * loadSignInfo over every bar. Signing fetches a tbs token, then chains either normalSign/webSign
 * one bar per request or superSign one batch per request, and ends in signFinished, which may
 * switch to another unsigned account and sign again. Each chain issues its next request only from
 * the previous callback, and isBusy keeps refresh and sign from overlapping until a chain ends or
 * networkError clears it.
 */
package com.syridor.tiebasign;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.syridor.data.TiebaAdapter;
import com.syridor.data.TiebaInfo;
import com.syridor.data.TiebaUtil;
import com.syridor.data.log;
import com.syridor.tools.MD5;
import com.syridor.tools.Regex;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import net.youmi.android.offers.OffersManager;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 贴吧列表：刷新喜欢的吧，一键签到，查看详情
 */
public class TiebaList extends ListActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "TiebaList";
	/**
	 * The page number is appended; loadLikePage starts at 1 and adds one per page.
	 */
	private static final String LIKE_URL = "http://tieba.baidu.com/f/like/mylike?pn=";
	/**
	 * Answers JSON whose "tbs" field is sent with every sign request.
	 */
	private static final String TBS_URL = "http://tieba.baidu.com/dc/common/tbs";
	private static final String SIGN_URL = "http://tieba.baidu.com/sign/add";
	private static final String SUPER_SIGN_URL = "http://c.tieba.baidu.com/c/c/forum/msign";

	private TiebaAdapter mAdapter;
	/**
	 * Rebuilt by initClient at the start of each refresh and each sign, together with
	 * mCookieStore.
	 */
	private AsyncHttpClient mClient;
	private PersistentCookieStore mCookieStore;
	/**
	 * Runs the delayed groups of normalSign on the main thread.
	 */
	private final Handler mHandler = new Handler();
	// 正在刷新或签到
	private boolean isBusy = false;
	/**
	 * Stays "" if the token reply can't be parsed; signing then goes on with the empty value.
	 */
	private String mTbs = "";
	// 本次要签到的吧和失败的个数
	private ArrayList<TiebaInfo> mSignList = new ArrayList<TiebaInfo>();
	/**
	 * webSign adds one per failed bar and superSign adds each bar of a batch not reported signed;
	 * any nonzero value at signFinished keeps the account from being marked signed.
	 */
	private int mFailedCount = 0;

	private ImageView mUserHead;
	private TextView mUserName;
	private TextView mSignStatus;
	private TextView mTiebaStatus;
	private View mPathLayout;
	private ImageView mPathMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tieba_list);

		mUserHead = (ImageView) findViewById(R.id.tiebauserhead);
		mUserName = (TextView) findViewById(R.id.tiebausername);
		mSignStatus = (TextView) findViewById(R.id.sign_status);
		mTiebaStatus = (TextView) findViewById(R.id.tieba_status);
		initPathMenu();

		// The adapter wraps the static TiebaUtil.mTiebaList itself, so reloads and sign results
		// show after notifyDataSetChanged, and a row position is an index into that list.
		mAdapter = new TiebaAdapter(this, TiebaUtil.mTiebaList);
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);

		// An ad view is appended to the root layout unless TiebaUtil.isAdsRemovedAndTimeOk()
		// holds.
		if (!TiebaUtil.isAdsRemovedAndTimeOk()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.tiebalist_RelativeLayout);
			layout.addView(new AdView(this));
		}

		// Arriving from the account screen or having no bars loads the list from the server; the
		// flag is cleared first so a later re-creation does not refresh again.
		if (TiebaUtil.isJumpFromAccount || TiebaUtil.mTiebaList.size() == 0) {
			TiebaUtil.isJumpFromAccount = false;
			TiebaUtil.initBlacklist();
			refresh();
		} else if (!Boolean.TRUE.equals(TiebaUtil.mAccountSignStatus.get(TiebaUtil.mCurrentUserName))) {
			// 新的一天，吧都显示为未签到
			TiebaUtil.fillSignStatus();
		}
		showAccount();
	}

	// 头部：用户名，头像，已签到个数，吧的个数
	private void showAccount() {
		mUserName.setText(TiebaUtil.mCurrentUserName);
		// The avatar is set only when the profile file exists; otherwise the layout's image stays.
		if (new File(TiebaUtil.getProfilePath()).exists()) {
			mUserHead.setImageBitmap(TiebaUtil.getUserHeader());
		}
		// Only the string "true" counts as signed; any other value counts as unsigned.
		int signed = 0;
		for (TiebaInfo info : TiebaUtil.mTiebaList) {
			if (info.IsSign().equals("true")) {
				signed++;
			}
		}
		mSignStatus.setText(getString(R.string.signed, signed));
		mTiebaStatus.setText(getString(R.string.tieba_size, TiebaUtil.mTiebaList.size()));
		// Needed because the network callbacks change the list's entries in place.
		mAdapter.notifyDataSetChanged();
	}

	private void initPathMenu() {
		mPathLayout = findViewById(R.id.path_layout);
		mPathMenu = (ImageView) findViewById(R.id.path_menu);
		mPathMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel counts as open only when VISIBLE, so GONE or INVISIBLE both open it on
				// the next tap.
				boolean open = mPathLayout.getVisibility() != View.VISIBLE;
				mPathLayout.setVisibility(open ? View.VISIBLE : View.GONE);
				mPathMenu.setImageResource(open ? R.drawable.icon_menu2 : R.drawable.icon_menu1);
			}
		});
		View.OnClickListener itemListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the menu button's toggle so the panel and its icon flip back before the
				// chosen action starts.
				mPathMenu.performClick();
				switch (v.getId()) {
				case R.id.path_sign:
					sign();
					break;
				case R.id.path_refresh:
					refresh();
					break;
				case R.id.path_good:
					try {
						// Opens this app's page in a store app; with none installed a toast says
						// so instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					} catch (ActivityNotFoundException e) {
						say("亲木有装应用市场啊～～～");
					}
					break;
				case R.id.path_about:
					startActivity(new Intent(TiebaList.this, AboutActivity.class));
					break;
				case R.id.path_point:
					OffersManager.getInstance(TiebaList.this).showOffersWall();
					break;
				}
			}
		};
		for (int id : new int[] { R.id.path_sign, R.id.path_refresh, R.id.path_good, R.id.path_about, R.id.path_point }) {
			findViewById(id).setOnClickListener(itemListener);
		}
	}

	// 带当前帐号cookie的网络请求
	private void initClient() {
		// A new store reads the cookies saved on the device each time, so after an account change
		// the requests carry the cookies now stored.
		mCookieStore = new PersistentCookieStore(this);
		mClient = new AsyncHttpClient();
		mClient.setCookieStore(mCookieStore);
		mClient.addHeader("User-agent", TiebaUtil.USER_AGENT_ANDROID);
		mClient.setTimeout(15000);
	}

	// 刷新：逐页读取喜欢的吧
	private void refresh() {
		// Ignored while a refresh or sign chain is running.
		if (isBusy) {
			return;
		}
		isBusy = true;
		say(getString(R.string.begin_refresh));
		initClient();
		// One list collects bars across all pages and is handed on to each next page's request.
		loadLikePage(1, new ArrayList<TiebaInfo>());
	}

	private void loadLikePage(final int page, final ArrayList<TiebaInfo> bars) {
		mClient.get(LIKE_URL + page, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Splitting on "<tr>" leaves the text before the first row at index 0, which the
				// loop skips.
				String[] rows = content.split("<tr>");
				int found = 0;
				for (int i = 1; i < rows.length; i++) {
					String name = Regex.find(rows[i], "(?<=title=\").+?(?=\")");
					// Rows without a title attribute are skipped and not counted, so a page
					// holding only such rows ends the paging.
					if (name.equals("")) {
						continue;
					}
					TiebaInfo info = new TiebaInfo();
					info.setTiebaName(name);
					info.setTiebaUrl("http://tieba.baidu.com/f?kw=" + encode(name));
					info.setCheckSignUrl(TiebaUtil.CHECK_SIGN_STATUS_URL + encode(name));
					info.setLvGrade(Regex.find(rows[i], "(?<=class=\"cur_exp\">)\\d+"));
					info.setUserLv(Regex.find(rows[i], "(?<=class=\"like_badge_lv\">)\\d+"));
					info.setUserTitle(Regex.find(rows[i], "(?<=class=\"like_badge_title\">)[^<]+"));
					info.setTiebaFid(Regex.find(rows[i], "(?<=balvid=\")\\d+"));
					bars.add(info);
					found++;
				}
				// With the reduced-load setting, paging stops once 200 bars are collected and the
				// list is cut to the first 200; e.g. pages of 90 give 270 after page 3, and 200
				// are stored.
				boolean enough = TiebaUtil.isLessTiebaLoad() && bars.size() >= 200;
				if (found == 0 || enough) {
					saveTiebaList(enough ? new ArrayList<TiebaInfo>(bars.subList(0, 200)) : bars);
				} else {
					loadLikePage(page + 1, bars);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed page ends the refresh with the bars read so far unsaved and the table
				// unchanged.
				networkError();
			}
		});
	}

	// 存入帐号的表，保留已有的签到状态，再用initData重新读取
	private void saveTiebaList(ArrayList<TiebaInfo> bars) {
		// Old entries are keyed by name so a bar keeps its sign flag and grade_add across a
		// refresh; a bar new to the list starts as "false" and 0.
		HashMap<String, TiebaInfo> old = new HashMap<String, TiebaInfo>();
		for (TiebaInfo info : TiebaUtil.mTiebaList) {
			old.put(info.getTiebaName(), info);
		}
		// The delete and the inserts run while holding the database object's monitor, so other
		// code locking the same object never sees the table half rewritten.
		synchronized (TiebaUtil.getDatabase()) {
			String table = TiebaUtil.getAccountIdAndName(null);
			// Every row is removed first, so bars no longer liked disappear.
			TiebaUtil.getDatabase().delete(table, null, null);
			for (TiebaInfo info : bars) {
				TiebaInfo before = old.get(info.getTiebaName());
				ContentValues values = new ContentValues();
				values.put("name", info.getTiebaName());
				values.put("url", info.getTiebaUrl());
				values.put("lv", info.getUserLv());
				values.put("isSigned", before == null ? "false" : before.IsSign());
				values.put("checksignurl", info.getCheckSignUrl());
				values.put("userTitle", info.getUserTitle());
				values.put("lvGrade", info.getLvGrade());
				values.put("grade_add", before == null ? 0 : before.get_grade_add());
				values.put("fid", info.get_tieba_fid());
				TiebaUtil.getDatabase().insert(table, null, values);
			}
		}
		// Reloads mTiebaList from the rewritten table before the header and the sign-state pass
		// read it.
		TiebaUtil.initData();
		showAccount();
		if (TiebaUtil.canLoadTiebaSignInfo()) {
			say(getString(R.string.check_status));
			loadSignInfo(0);
		} else {
			isBusy = false;
		}
	}

	// 逐个读取吧的签到状态
	private void loadSignInfo(final int index) {
		if (index >= TiebaUtil.mTiebaList.size()) {
			isBusy = false;
			showAccount();
			return;
		}
		final TiebaInfo info = TiebaUtil.mTiebaList.get(index);
		mClient.get(info.getCheckSignUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					// A missing field or a non-JSON answer lands in the catch and leaves that bar
					// as it was; either way, and on a network failure, the chain goes on to the
					// next bar.
					JSONObject userInfo = new JSONObject(content).getJSONObject("data").getJSONObject("user_info");
					info.setIsSign(userInfo.getInt("is_sign_in") == 1 ? "true" : "false");
					info.set_user_sign_rank(userInfo.getInt("user_sign_rank"));
					info.set_cont_sign_num(userInfo.getInt("cont_sign_num"));
					info.set_cout_total_sing_num(userInfo.getInt("cout_total_sing_num"));
					TiebaUtil.updateSignDatabase(info);
				} catch (Exception e) {
					log.d(TAG, "no sign info for " + info.getTiebaName());
				}
				loadSignInfo(index + 1);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				loadSignInfo(index + 1);
			}
		});
	}

	// 一键签到：跳过黑名单和已签到的吧
	private void sign() {
		if (isBusy) {
			return;
		}
		isBusy = true;
		// A new list per run: blacklisted bars and bars already flagged "true" are left out, so a
		// second run only retries what is still unsigned.
		mSignList = new ArrayList<TiebaInfo>();
		for (TiebaInfo info : TiebaUtil.mTiebaList) {
			if (!TiebaUtil.mBlackList.contains(info.getTiebaName()) && !info.IsSign().equals("true")) {
				mSignList.add(info);
			}
		}
		mFailedCount = 0;
		TiebaUtil.mSuperSignCount = 0;
		// Only the preference value "super" selects batch signing; any other or missing value
		// signs bar by bar.
		TiebaUtil.mIsSuperSign = TiebaUtil.mPrefs.getString("sign_ways_list_preference", "normal").equals("super");
		say(getString(R.string.begin_sign));
		initClient();
		// The token is fetched with the freshly built client before any sign request; a network
		// failure here ends the run through networkError.
		mClient.get(TBS_URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					mTbs = new JSONObject(content).getString("tbs");
				} catch (Exception e) {
					mTbs = "";
				}
				if (TiebaUtil.mIsSuperSign) {
					superSign(0);
				} else {
					normalSign(0);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				networkError();
			}
		});
	}

	// 网页签到：每签getOnceSignCounts()个吧，停getSignTime()毫秒
	private void normalSign(final int index) {
		// Also reached at once when there is nothing to sign.
		if (index >= mSignList.size()) {
			signFinished();
			return;
		}
		// Every getOnceSignCounts()-th bar waits getSignTime() ms first; with 10, bars 0 to 9 go
		// at once, bar 10 waits, then bar 20 waits. Index 0 never waits.
		if (index > 0 && index % TiebaUtil.getOnceSignCounts() == 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					webSign(index);
				}
			}, TiebaUtil.getSignTime());
		} else {
			webSign(index);
		}
	}

	private void webSign(final int index) {
		final TiebaInfo info = mSignList.get(index);
		RequestParams params = new RequestParams();
		params.put("ie", "utf-8");
		params.put("kw", info.getTiebaName());
		params.put("tbs", mTbs);
		mClient.post(SIGN_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject response = new JSONObject(content);
					int no = response.getInt("no");
					// Code 0 is a new sign with bonus points; any code other than 0 and 1101, or a
					// reply that can't be parsed, counts as one failure.
					if (no == 0) {
						JSONObject data = response.getJSONObject("data");
						JSONObject uinfo = data.getJSONObject("uinfo");
						info.set_cout_total_sing_num(uinfo.getInt("cout_total_sing_num"));
						signed(info, data.getInt("sign_bonus_point"), uinfo);
					} else if (no == 1101) { // 今天已经签过
						info.setIsSign("true");
						TiebaUtil.updateSignDatabase(info);
					} else {
						mFailedCount++;
					}
				} catch (Exception e) {
					mFailedCount++;
				}
				showAccount();
				normalSign(index + 1);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mFailedCount++;
				normalSign(index + 1);
			}
		});
	}

	// 客户端签到：每次mSuperOnceSignTiebaCount个吧
	private void superSign(final int start) {
		if (start >= mSignList.size()) {
			signFinished();
			return;
		}
		// Batches hold at most mSuperOnceSignTiebaCount bars; e.g. 25 bars at 10 per batch give 0
		// to 9, 10 to 19 and 20 to 24.
		final int end = Math.min(start + TiebaUtil.mSuperOnceSignTiebaCount, mSignList.size());
		StringBuilder fids = new StringBuilder();
		for (int i = start; i < end; i++) {
			// Ids joined by commas with none leading, e.g. "2000,2001,2002".
			fids.append(i == start ? "" : ",").append(mSignList.get(i).get_tieba_fid());
		}
		String bduss = "";
		// The session value comes from the stored BDUSS cookie; without one an empty string is
		// sent, and with several the last wins.
		for (Cookie cookie : mCookieStore.getCookies()) {
			if (cookie.getName().equals("BDUSS")) {
				bduss = cookie.getValue();
			}
		}
		RequestParams params = new RequestParams();
		params.put("BDUSS", bduss);
		params.put("forum_ids", fids.toString());
		params.put("tbs", mTbs);
		// An MD5 over the three posted fields written as name=value in this order plus a fixed
		// suffix; it must use exactly the values posted.
		params.put("sign", MD5.MD5("BDUSS=" + bduss + "forum_ids=" + fids + "tbs=" + mTbs + "tiebaclient!!!"));
		mClient.post(SUPER_SIGN_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				int signedCount = 0;
				try {
					JSONObject response = new JSONObject(content);
					// Results are matched to the batch by forum id, and only entries with signed
					// equal to 1 count.
					if (response.getString("error_code").equals("0")) {
						JSONArray infos = response.getJSONArray("info");
						for (int i = 0; i < infos.length(); i++) {
							JSONObject result = infos.getJSONObject(i);
							for (int j = start; j < end; j++) {
								TiebaInfo info = mSignList.get(j);
								if (info.get_tieba_fid().equals(result.getString("forum_id")) && result.getInt("signed") == 1) {
									// The total is raised by one locally rather than read from the
									// answer.
									info.set_cout_total_sing_num(info.get_cout_total_sing_num() + 1);
									signed(info, result.getInt("sign_bonus_point"), result);
									signedCount++;
								}
							}
						}
					}
				} catch (Exception e) {
					log.d(TAG, "super sign answer: " + content);
				}
				TiebaUtil.mSuperSignCount += signedCount;
				// Each bar of the batch not counted as signed is a failure; e.g. 10 bars with 7
				// signed add 3. An exception part-way keeps the count reached so far.
				mFailedCount += end - start - signedCount;
				showAccount();
				superSign(end);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request counts the whole batch as failed and moves on to the next
				// batch.
				mFailedCount += end - start;
				superSign(end);
			}
		});
	}

	// 签到成功：经验增加，可能升级，存入数据库
	private void signed(TiebaInfo info, int gradeAdd, JSONObject result) throws Exception {
		// Throws if the answer lacks a field or the stored grade or level is not a number; webSign
		// counts that as a failure and superSign stops reading that answer.
		info.setIsSign("true");
		info.set_grade_add(gradeAdd);
		info.set_user_sign_rank(result.getInt("user_sign_rank"));
		info.set_cont_sign_num(result.getInt("cont_sign_num"));
		int grade = Integer.parseInt(info.getLvGrade()) + gradeAdd;
		int level = Integer.parseInt(info.getUserLv());
		// Raises the level while the new experience reaches the threshold stored at the current
		// level's index, so one sign can climb several levels, up to tiebaGrade's last index; e.g.
		// at level 3 with a threshold of 30 there, 28 plus 4 gives 32 and level 4.
		while (level < TiebaUtil.tiebaGrade.length - 1 && grade >= TiebaUtil.tiebaGrade[level]) {
			level++;
		}
		info.setLvGrade(String.valueOf(grade));
		info.setUserLv(String.valueOf(level));
		TiebaUtil.updateSignDatabase(info);
	}

	// 全部签完：标记帐号，可以的话换下一个没签的帐号接着签
	private void signFinished() {
		// Released first so the sign() call below for the next account is not ignored.
		isBusy = false;
		showAccount();
		// Any failure leaves the account unmarked and stops here without going on to other
		// accounts.
		if (mFailedCount > 0) {
			say(getString(R.string.signedfailed, mFailedCount));
			return;
		}
		say(getString(R.string.signsuccess));
		// Marked both in memory and in accountList, so onCreate and the switch below treat this
		// account as done.
		TiebaUtil.mAccountSignStatus.put(TiebaUtil.mCurrentUserName, true);
		ContentValues values = new ContentValues();
		values.put("isSigned", "true");
		TiebaUtil.getDatabase().update("accountList", values, "username=?", new String[] { TiebaUtil.mCurrentUserName });
		if (TiebaUtil.canChangeAccount()) {
			TiebaUtil.getAllAccounts();
			// The current account was just marked, so the first account still unmarked is picked;
			// if every one is marked nothing more happens.
			for (String account : TiebaUtil.mAccountList) {
				if (!Boolean.TRUE.equals(TiebaUtil.mAccountSignStatus.get(account))) {
					TiebaUtil.mCurrentUserName = account;
					TiebaUtil.changeAccount();
					// Cleared so onResume does not handle this switch as one made on the account
					// screen.
					TiebaUtil.isAccountChanged = false;
					showAccount();
					sign();
					return;
				}
			}
		}
	}

	private void networkError() {
		isBusy = false;
		say(getString(R.string.network_error));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TiebaInfo info = TiebaUtil.mTiebaList.get(position);
		Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.detail_dialog);
		((TextView) dialog.findViewById(R.id.detail_name)).setText(getString(R.string.detail_name, info.getTiebaName()));
		((TextView) dialog.findViewById(R.id.detail_lv)).setText(getString(R.string.detail_lv, info.getUserLv()));
		((TextView) dialog.findViewById(R.id.detail_titile)).setText(getString(R.string.detail_titile, info.getUserTitle()));
		((TextView) dialog.findViewById(R.id.detail_grade)).setText(getString(R.string.detail_grade, info.getLvGrade()));
		((TextView) dialog.findViewById(R.id.detail_sign_rank)).setText(getString(R.string.detail_sign_rank, info.get_user_sign_rank()));
		((TextView) dialog.findViewById(R.id.detail_con_sign_day)).setText(getString(R.string.detail_con_sign_day, info.get_cont_sign_num()));
		((TextView) dialog.findViewById(R.id.detail_all_count)).setText(getString(R.string.detail_all_count, info.get_cout_total_sing_num()));
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_account, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private static String encode(String name) {
		try {
			return URLEncoder.encode(name, "utf-8");
		} catch (Exception e) {
			return name;
		}
	}

	private void say(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 在帐号管理里换了帐号
		if (TiebaUtil.isAccountChanged) {
			TiebaUtil.isAccountChanged = false;
			showAccount();
			// A newly chosen account with no stored bars is loaded from the server.
			if (TiebaUtil.mTiebaList.size() == 0) {
				refresh();
			}
		}
	}
}
