/*
 * Stand-in for the 360 game SDK's callback type: the SDK hands the user's answer to a request to
 * onFinished as JSON text.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
