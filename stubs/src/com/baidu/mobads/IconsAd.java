package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the Baidu icon ad: it is given its two icons and loads nothing. */
public class IconsAd {
    private final int[] icons;

    public IconsAd(Context context, int[] icons) {
        this.icons = icons;
    }

    public void loadAd(Activity activity) {
        com.syridor.data.log.d("IconsAd", "no ads here, icons: " + icons.length);
    }
}
