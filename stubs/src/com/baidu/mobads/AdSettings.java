package com.baidu.mobads;

/** Stand-in for the Baidu ad SDK's settings: the keywords are kept and nothing is sent. */
public class AdSettings {
    static String[] keys = new String[0];

    public static void setKey(String[] keywords) {
        keys = keywords;
    }
}
