package com.umeng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Part of the Umeng stand-ins: the one HTTP call they share, to the stand-in server at
 * umeng.example (stubs/hosts points that name at this machine).
 */
public class Http {
    public static final String BASE = "http://umeng.example/";

    /** GETs the path, or POSTs the body to it when one is given, and returns the answer. */
    public static String call(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            data.write(buffer, 0, n);
        }
        in.close();
        return data.toString("UTF-8");
    }
}
