package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.syridor.data.log;
import com.umeng.Http;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for Umeng analytics: events and page visits are only logged. The online config is
 * fetched for real from the stand-in server and kept on the device, where getConfigParams reads it.
 */
public class MobclickAgent {
    private static final String CONFIG = "umeng_online_config";

    /**
     * Empty in this stub, so no session or page time is recorded, unlike Umeng, whose onResume and
     * onPause track usage sessions.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String event) {
        log.d("MobclickAgent", "event " + event);
    }

    public static void updateOnlineConfig(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject config = new JSONObject(Http.call("config", null));
                    SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit();
                    for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        editor.putString(key, config.getString(key));
                    }
                    editor.commit();
                } catch (Exception e) {
                    log.d("MobclickAgent", "online config not updated: " + e);
                }
            }
        }.start();
    }

    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }
}
