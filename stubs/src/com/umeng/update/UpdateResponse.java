package com.umeng.update;

/** Part of the Umeng update stand-in: the newest version that the stand-in server offers. */
public class UpdateResponse {
    public int versionCode;
    public String updateLog;
}
