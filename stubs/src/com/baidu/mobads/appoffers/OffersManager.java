package com.baidu.mobads.appoffers;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Baidu offers wall: the wall earns nothing, so its points balance, kept on the
 * device, stays where it starts, at 0.
 */
public class OffersManager {
    public static int getPoints(Context context) {
        return context.getSharedPreferences("baidu_offers", Context.MODE_PRIVATE).getInt("points", 0);
    }

    public static void showOffers(Context context) {
        Toast.makeText(context, "积分墙（本机替身，无任务）", Toast.LENGTH_SHORT).show();
    }
}
