package net.youmi.android.offers;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the Youmi offers wall: it opens no wall and earns no points. */
public class OffersManager {
    private final Context context;

    private OffersManager(Context context) {
        this.context = context;
    }

    public static OffersManager getInstance(Context context) {
        return new OffersManager(context);
    }

    public void onAppLaunch() {
    }

    public void showOffersWall() {
        Toast.makeText(context, "积分墙（本机替身，无任务）", Toast.LENGTH_SHORT).show();
    }
}
