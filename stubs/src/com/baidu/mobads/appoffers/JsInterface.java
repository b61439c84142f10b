package com.baidu.mobads.appoffers;

import android.content.Context;

import com.syridor.data.log;

/** Stand-in for the offers wall's JS bridge: there is no page here, so events are logged. */
public class JsInterface {
    private final Context context;

    public JsInterface(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireEvent(String event, String data) {
        log.d("JsInterface", event + ": " + data);
    }
}
