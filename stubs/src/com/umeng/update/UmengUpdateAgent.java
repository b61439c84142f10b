package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.Http;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng update check: asks the stand-in server for its newest versionCode and
 * compares it with the app's. Statuses: 0 newer version, 1 none, 2 only on wifi and not on wifi,
 * 3 the server can't be reached. A newer version is shown as a toast.
 */
public class UmengUpdateAgent {
    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener listener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        check(context);
    }

    /**
     * Runs the same check as update in this stub, so the wifi-only setting still applies; Umeng's
     * forceUpdate checks regardless of that setting.
     */
    public static void forceUpdate(Context context) {
        check(context);
    }

    private static void check(final Context context) {
        final UmengUpdateListener told = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final UpdateResponse response = new UpdateResponse();
                int status;
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (updateOnlyWifi && (network == null || network.getType() != ConnectivityManager.TYPE_WIFI)) {
                    status = 2;
                } else {
                    try {
                        JSONObject answer = new JSONObject(Http.call("update", null));
                        response.versionCode = answer.getInt("version_code");
                        response.updateLog = answer.getString("update_log");
                        int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        status = response.versionCode > current ? 0 : 1;
                    } catch (Exception e) {
                        status = 3;
                    }
                }
                final int updateStatus = status;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (updateStatus == 0) {
                            Toast.makeText(context, "发现新版本：" + response.updateLog, Toast.LENGTH_LONG).show();
                        }
                        if (told != null) {
                            told.onUpdateReturned(updateStatus, response);
                        }
                    }
                });
            }
        }.start();
    }
}
