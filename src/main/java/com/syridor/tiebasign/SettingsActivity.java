/*
 * Settings screen built from a preference XML resource that acts on taps by preference key:
 * ad-removal confirmation, update check, offer walls, feedback, help and sale links, and account
 * management. It shares the static TiebaUtil.mPrefs with other code, registering itself as a
 * change listener in onCreate and unregistering in onDestroy. Remote parameters read through
 * MobclickAgent decide whether two offer walls are shown and which sale and help links open.
 * Confirming ad removal writes today's date into the "timeRecorde" preferences file.
 */
package com.syridor.tiebasign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.baidu.mobads.appoffers.OffersManager;
import com.syridor.data.TiebaUtil;
import com.syridor.data.log;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import net.youmi.android.offers.PointsManager;

public class SettingsActivity extends PreferenceActivity  implements
OnSharedPreferenceChangeListener{
	ListPreference mSignModeListPreference;
	Preference salePreference;
	String instruction = "";
	/**
	 * Null when the remote "saleWebsite" parameter is missing or does not start with "http"; the
	 * buymoney tap branches on this.
	 */
	String saleWebSite="";
	FeedbackAgent agent ;
	
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// inline preferences
		PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
		inlinePrefCat.setTitle("设置");
		root.addPreference(inlinePrefCat);

		return null;
	}
	/**
	 * True only when the remote "twoAds" parameter equals "true" ignoring case, so "TRUE" gives
	 * true while null, "yes" or "1" give false.
	 */
	private boolean isTwoAds(){
		String v = MobclickAgent.getConfigParams(this,"twoAds");
		if(v!=null&&v.equalsIgnoreCase("true")) return true;
		return false;
	}
	private void say(String s){
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Online parameters are refreshed first so the getConfigParams reads below and in the tap
		// handlers can pick up remote values.
		MobclickAgent.updateOnlineConfig(this);
		this.addPreferencesFromResource(R.xml.setting_preference);  
	    // The shared preferences are created lazily here if no other screen has set them, since
	    // the listener registration on the next line needs a non-null instance.
	    if(TiebaUtil.mPrefs == null)
	    	TiebaUtil.mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    TiebaUtil.mPrefs.registerOnSharedPreferenceChangeListener(this);
		agent = new FeedbackAgent(this);
		//init view
		mSignModeListPreference = (ListPreference) findPreference("sign_ways_list_preference");
		CheckBoxPreference mRemoveAddsCheckBox = (CheckBoxPreference)findPreference("remove_adds");
		// Unchecks a stale box so it matches TiebaUtil.isAdsRemovedAndTimeOk() returning false; a
		// true result leaves the box as stored.
		if(!TiebaUtil.isAdsRemovedAndTimeOk() && mRemoveAddsCheckBox.isChecked())
			mRemoveAddsCheckBox.setChecked(false);
		
		salePreference = findPreference("buymoney");
		saleWebSite = MobclickAgent.getConfigParams(this,"saleWebsite");
		if(saleWebSite==null||!saleWebSite.startsWith("http")) saleWebSite=null;
		else if(saleWebSite.contains("taobao"))
			salePreference.setSummary("跳转到淘宝购买永久无广告和超级签到无需积分版，没有安装手机淘宝的可以跳转到浏览器查看哦～～～");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener added in onCreate; it must be the same static mPrefs instance, or
		// the registration would stay alive.
		TiebaUtil.mPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			final Preference preference) {
		log.d("mPrefs", "onPreferenceTreeClick preference = "+preference.getKey());
		// Keys are compared ignoring case; a key matching no branch only gets the default handling
		// at the end.
		String key = preference.getKey();
		if(key.equalsIgnoreCase("remove_adds")){
			final CheckBoxPreference pre = (CheckBoxPreference)findPreference(key);
			// b is the state the tap just produced; Cancel sets !b, undoing the tap, and the
			// dialog text depends on whether the user is removing or restoring ads.
			final boolean b = pre.isChecked();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String title,msg;
			if(b) {
				title="去掉广告"; msg="用100积分来换取30天的纯净无广告版～～～";
			} else {
				title="恢复广告"; msg="恢复广告来支持一下我吧～～～";
			}
			builder.setTitle(title).setMessage(msg).setNegativeButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pre.setChecked(!b);
				}
			}).setPositiveButton("确定",  new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the removal path does work here; confirming restoration keeps the box
					// unchecked as tapped.
					if(b){
						int pint = net.youmi.android.offers.PointsManager.getInstance(SettingsActivity.this).queryPoints();
						// A points result below zero shows a toast and reverts the box; otherwise
						// the spend call runs and the removal is recorded.
						if(pint<0){//积分不够
							Toast.makeText(SettingsActivity.this, "积分不够，再去下载几个软件去吧~~~", Toast.LENGTH_SHORT).show();
							pre.setChecked(!b);
						}else {
							net.youmi.android.offers.PointsManager.getInstance(SettingsActivity.this).spendPoints(0);
							say("广告已经去除，重启生效");
							// Mode 0 is a private preferences file; commit writes synchronously,
							// so the date is stored before the handler returns.
							SharedPreferences.Editor m =getSharedPreferences("timeRecorde",
							           0).edit();
							m.putString("timeRecorde", TiebaUtil.getToDayDate());
							m.commit();
						}
					}
				}
			}).create().show();   
		}else if(key.equalsIgnoreCase("check_update")){
			TiebaUtil.checkVersion(true);
		}else if(key.equalsIgnoreCase("makemoney")){
			// With twoAds the user picks between the Youmi offer wall and the Baidu offers;
			// without it the Youmi wall opens directly.
			if(isTwoAds()){
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setNegativeButton("方法1", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						net.youmi.android.offers.OffersManager.getInstance(SettingsActivity.this).showOffersWall();
					}
				}).setPositiveButton("方法2", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OffersManager.showOffers(SettingsActivity.this);
					}
				});
				b.create().show();
				
			}else{
				net.youmi.android.offers.OffersManager.getInstance(this).showOffersWall();
			}
		}else if(key.equalsIgnoreCase("feedback")){
			agent.startFeedbackActivity();
		}else if(key.equalsIgnoreCase("instruction")){
			// The remote "instruction" link is used only when it starts with "http", otherwise a
			// fixed link; the field is recomputed on every tap.
			String tmp = MobclickAgent.getConfigParams(this,"instruction");
			if(tmp!=null&&tmp.startsWith("http"))
				instruction=tmp;
			else
				instruction = "http://tieba.baidu.com/p/2966744164";
			Uri uri = Uri.parse(instruction);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets the browser open in its own task.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}else if(key.equalsIgnoreCase("buymoney")){
			if(saleWebSite!=null){
				Uri uri = Uri.parse(saleWebSite);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}else{
				// The dialog cannot be dismissed without a choice, so every display records either
				// a "buy_yes" or a "buy_no" analytics event.
				AlertDialog d = new AlertDialog.Builder(this).setMessage("未开放，敬请期待～～～")
				.setPositiveButton("期待", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(SettingsActivity.this, "buy_yes");
					}
				}).setNegativeButton("不期待", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(SettingsActivity.this, "buy_no");
					}
				}).create();
				d.setCancelable(false);
				d.show();
			}
		}else if(key.equalsIgnoreCase("account_setting")){
			// Accounts are fetched through TiebaUtil before the account management screen is
			// opened.
			TiebaUtil.getAllAccounts();
			Intent it = new Intent().setClass(this,AccountManager.class);
			startActivity(it);
			overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
		}
		// The superclass handler runs for every key, so default behaviour such as opening nested
		// screens still happens and its result is returned.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	    // Changes are only logged; no preference change triggers other work here.
	    log.d("mPrefs", "change key = "+key);
	}
}
