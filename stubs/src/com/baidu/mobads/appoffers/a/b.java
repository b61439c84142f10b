package com.baidu.mobads.appoffers.a;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for the offers SDK's connection helper: opens the url with the two timeouts. */
public class b {
    public static HttpURLConnection a(Context context, String url, int connectTimeout, int readTimeout)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }
}
