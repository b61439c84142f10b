/*
 * Sets up shared process state in TiebaUtil when the application starts: preferences, the client,
 * the context, a writable handle to the local database and a cache folder on external storage. On
 * a first launch, detected by a marker file in that folder, it also grants a one-off points award.
 * After setup, onCreate asks TiebaUtil to fetch today's date from the network.
 */
package com.syridor.data;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsManager;

public class MyApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		log.d("DDD", "MyApplication oncreate is running");
		initSomethings();
		TiebaUtil.getTodayDateFromNet();
	}

	
	private void initSomethings()
	{
		AdManager.getInstance(this).init("","", false);
		OffersManager.getInstance(this).onAppLaunch();
		TiebaUtil.mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		TiebaUtil.initClient();
		// mContext must be set before the database helper is built from it. getWritableDatabase
		// then runs TiebaDataBase.onCreate or onUpgrade as needed.
		TiebaUtil.mContext = MyApplication.this;
		//Init database,if not exist, create it
		TiebaUtil.mTBase = new TiebaDataBase(TiebaUtil.mContext);
		TiebaUtil.mDatabase = TiebaUtil.mTBase.getWritableDatabase();
		//Init file path
		File file = new File(Environment.getExternalStorageDirectory(),
				"OneKeySign");
		if (false == file.exists())
			file.mkdirs();
		// CACHE_PATH ends with a slash so file names can be appended directly, as with firstuse
		// below.
		TiebaUtil.CACHE_PATH = file.getAbsolutePath() + "/";
		String path = TiebaUtil.CACHE_PATH + "firstuse";
		File cacheFile = new File(path);
		if (!cacheFile.exists()) //第一次使用
		{
			try
			{
				cacheFile.createNewFile();
				FileWriter fw = new FileWriter(cacheFile);
				BufferedWriter br = new BufferedWriter(fw);
				PrintWriter out = new PrintWriter(br);
				out.println("");
				out.close();
				br.close();
				fw.close();
				SharedPreferences sp= getApplicationContext().getSharedPreferences("initPoint",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// The award also depends on the "add" flag in the "initPoint" preferences, so
				// deleting the marker file alone does not grant the 30 points again. An
				// IOException while writing the marker skips the award for this launch.
				Boolean hasAdd = sp.getBoolean("add", false);
				if(!hasAdd)
				{
					PointsManager.getInstance(MyApplication.this).awardPoints(30);
				}
				editor.putBoolean("add", true);
				editor.commit();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		log.d("DDD", "Environment.getExternalStorageDirectory() = " + Environment.getExternalStorageDirectory());
		log.d("mPrefs", "sign mode = " + TiebaUtil.mPrefs.getString("sign_ways_list_preference", "normal"));
		log.d("mPrefs", "switch = " + TiebaUtil.mPrefs.getBoolean("default_checkbox", true));
	}
}
