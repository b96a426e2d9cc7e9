/*
 * Holds one process-wide XianyuCallback. regist stores it and replaces any earlier one, and
 * getCallback returns it, or null until regist has run. getInstance creates the single instance
 * lazily under a class lock.
 */
package com.dormefen.sdk.lib.repository;

import com.dormefen.sdk.lib.task.XianyuCallback;

public class CallBackManager {

    private static CallBackManager sInstance;
    private XianyuCallback mCallback;

    public static CallBackManager getInstance() {
        if (sInstance == null) {
            synchronized (CallBackManager.class) {
                if (sInstance == null) {
                    sInstance = new CallBackManager();
                }
            }
        }
        return sInstance;
    }

    public void regist(XianyuCallback callback) {
        this.mCallback = callback;
    }

    public XianyuCallback getCallback() {
        return mCallback;
    }
}
