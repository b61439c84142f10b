/*
 * Splash screen that fades in an image over three seconds, decides the next screen while the fade
 * runs, then opens it and closes itself. A saved "currentuser.xml" preferences file means an
 * account exists: shared data is loaded and the list screen follows; otherwise the account screen
 * follows. The shared TiebaUtil.mTBase database is created here if still null.
 */
package com.syridor.tiebasign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobads.appoffers.OffersManager;
import com.syridor.data.TiebaDataBase;
import com.syridor.data.TiebaUtil;
import com.syridor.data.log;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class WelcomePage extends Activity {
    private static final String TAG = "DarinWelcomePage";
    /**
     * Filled in onAnimationStart and read in onAnimationEnd, so the target class is set before it
     * is launched.
     */
    private final Intent mNextActivity = new Intent();

    private ImageView mWelcomeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_view);
        log.d("point", "point = "+OffersManager.getPoints(WelcomePage.this));
        mWelcomeImageView  = (ImageView)findViewById(R.id.welcome);

        if(TiebaUtil.mTBase == null)
        	TiebaUtil.mTBase = new TiebaDataBase(this);
	
        // Opacity goes from 0.1 to 1.0 in 3000 ms, which sets how long the splash stays.
        AlphaAnimation anima = new AlphaAnimation(0.1f, 1.0f);
        anima.setDuration(3000);
	
        anima.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationEnd(Animation arg0) {
		startActivity(mNextActivity);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Finishing removes the splash so Back does not return to it.
		finish();
	    }
	
	    @Override
	    public void onAnimationRepeat(Animation arg0) {
	    }
	
	    @Override
	    public void onAnimationStart(Animation arg0) {
		// Setup runs when the fade begins, so loading overlaps the three-second animation.
		TiebaUtil.fillOrGetAccountStatus();
		//init data
		File f = new File(getApplicationInfo().dataDir, "shared_prefs/currentuser.xml");
		if(f.exists()){
			Log.d("DDD", "Has Account");
			TiebaUtil.mFirstTime = false;
			TiebaUtil.initData();
			TiebaUtil.initBlacklist();
			mNextActivity.setClass(WelcomePage.this, TiebaList.class);
		}else{
			Log.d("DDD", "No Account");
			TiebaUtil.mFirstTime = true;
			mNextActivity.setClass(WelcomePage.this, Account.class);
			Toast.makeText(WelcomePage.this, "感谢亲的使用。给个好评呗～～～", Toast.LENGTH_LONG).show();
		}
	    
	
	}
        });
        Log.d("DDD", "mWelcomeImageView = "+mWelcomeImageView);
        // The animation is attached here and runs when the view is drawn, which triggers the start
        // and end callbacks above.
        mWelcomeImageView.setAnimation(anima);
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
	}

}
