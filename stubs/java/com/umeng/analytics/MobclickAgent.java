/*
 * Stand-in for Umeng's analytics agent: each call writes one log line under the tag
 * MobclickAgent, naming the call, the event id and the count where there is one.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onEvent(Context context, String id) {
        Log.i(TAG, "onEvent " + id);
    }

    public static void onEvent(Context context, String id, int count) {
        Log.i(TAG, "onEvent " + id + " " + count);
    }

    public static void onEventBegin(Context context, String id) {
        Log.i(TAG, "onEventBegin " + id);
    }

    public static void onEventEnd(Context context, String id) {
        Log.i(TAG, "onEventEnd " + id);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }
}
