package com.umeng.update;

/** Part of the Umeng update stand-in: told the status of a check (0 new version, 1 none, 2 no wifi, 3 time out). */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
