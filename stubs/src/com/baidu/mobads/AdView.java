package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for the Baidu banner ad: a plain grey strip that shows where the banner would be. */
public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setText("广告");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }
}
