/*
 * Stand-in for the 360 game SDK's Matrix (sign-in, cashier, user centre, forum, quit dialog,
 * settings). Like the SDK's own screens it keeps the last request and its callback, where the
 * user's answer is given. A pay request (function_code 1025) is answered at once as unpaid.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {

    /** The last request that reached the SDK. */
    public static Intent lastIntent = null;
    /** Where the user's answer to the last request goes; null when the caller gave none. */
    public static IDispatcherCallback lastCallback = null;

    public static void init(Activity activity) {
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        request(intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        request(intent, callback);
    }

    public static void destroy(Context context) {
    }

    private static void request(Intent intent, IDispatcherCallback callback) {
        lastIntent = intent;
        lastCallback = callback;
        if (intent.getIntExtra("function_code", 0) == 1025 && callback != null) {
            callback.onFinished("{\"error_code\":1,\"error_msg\":\"未支付\"}");
        }
    }
}
