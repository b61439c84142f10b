/*
 * Shows the about screen. On creation it queues three long toasts, inflates the layout and turns
 * part of two text lines into tappable links. It also wires the update button to a version check
 * and adds ads unless TiebaUtil reports them removed. Pause and resume are forwarded to the
 * analytics agent.
 */
package com.syridor.tiebasign;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.IconsAd;
import com.syridor.data.TiebaUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于界面
 */

public class AboutActivity extends Activity {

	// 新浪微薄
	TextView mSina;
	// 百度贴吧
	TextView mTieba;
	// 检查更新
	Button mUpdateBT;

	// 初始化百度广告
	private void initBaiduAd() {
		// Loads an icon ad built from two drawables, then appends a default banner AdView to the
		// page's root RelativeLayout.
		IconsAd icons = new IconsAd(this, new int[] { R.drawable.music,
				R.drawable.music_close });
		icons.loadAd(this);
		AdSettings.setKey(new String[] { "baidu", "中 国 " });
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.about_RelativeLayout);
		AdView adView = new AdView(this);
		layout.addView(adView);
	}

	/**
	 * Public and takes a View so a layout can bind it as a click handler; it restyles the tapped
	 * view before closing this screen.
	 */
	public void backToHome(View v) {
		v.setBackgroundResource(R.drawable.btn_bar_n_1);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Shown before the layout exists; the three long toasts queue and appear one after
		// another.
		Toast.makeText(AboutActivity.this, "中国爱破解_交流群123456789",
				Toast.LENGTH_LONG).show();
		Toast.makeText(AboutActivity.this, "更多资源关注wifi杀手吧",
				Toast.LENGTH_LONG).show();
		Toast.makeText(AboutActivity.this, "你们的支持就是我们最大的动力",
				Toast.LENGTH_LONG).show();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		mSina = (TextView) findViewById(R.id.sina_textview);
		String name = "新浪微薄：示例用户Demo(请多多关注)";
		SpannableString ss = new SpannableString(name);
		// Link covers characters 5 to 12: the label plus full-width colon take 5 chars, the 8-char
		// name fills indices 5..12, and the exclusive end is 13.
		ss.setSpan(new URLSpan("http://weibo.example/demouser"), 5, 13,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSina.setText(ss);
		// Without LinkMovementMethod the URLSpan is drawn but taps on it do nothing.
		mSina.setMovementMethod(LinkMovementMethod.getInstance());

		mTieba = (TextView) findViewById(R.id.tieba_textview);
		name = "百度贴吧：示例用户AB";
		ss = new SpannableString(name);
		ss.setSpan(
				new URLSpan(
						"http://tieba.example/p/demouser"),
				5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTieba.setText(ss);
		mTieba.setMovementMethod(LinkMovementMethod.getInstance());

		mUpdateBT = (Button) findViewById(R.id.textview2);
		mUpdateBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes true for a check the user asked for; the automatic check in Account
				// passes false.
				TiebaUtil.checkVersion(true);

			}
		});
		// The ad views are only built when TiebaUtil says ads are not removed or the time
		// condition fails.
		if (!TiebaUtil.isAdsRemovedAndTimeOk()) {
			initBaiduAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired per activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
