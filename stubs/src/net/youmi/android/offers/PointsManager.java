package net.youmi.android.offers;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for Youmi's points: a balance kept on the device, starting at 0. */
public class PointsManager {
    private final SharedPreferences prefs;

    private PointsManager(Context context) {
        prefs = context.getSharedPreferences("youmi_points", Context.MODE_PRIVATE);
    }

    public static PointsManager getInstance(Context context) {
        return new PointsManager(context);
    }

    public int queryPoints() {
        return prefs.getInt("points", 0);
    }

    public boolean awardPoints(int amount) {
        return prefs.edit().putInt("points", queryPoints() + amount).commit();
    }

    public boolean spendPoints(int amount) {
        return amount <= queryPoints() && prefs.edit().putInt("points", queryPoints() - amount).commit();
    }
}
