/*
 * Turns an alarm broadcast into a status-bar notification. The intent extras supply the message
 * text and a notification id, and tapping the notification brings RescueGirl to the front.
 * RescueGirl schedules these alarms and always sets id 1, so a new notification replaces the one
 * still showing.
 */
package com.obbera;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmBroadCastReceiver extends BroadcastReceiver {

    // 通知的消息ID
    private int id;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String info = bundle.getString("info");
        // A missing id falls back to 1.
        id = bundle.getInt("id", 1);

        NotificationManager notiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 创建通知
        Notification notification = new Notification(R.drawable.icon, info,
                                                     System.currentTimeMillis());
        // 设置通知的点击后自动消失
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 设置通知的提示音
        notification.defaults |= Notification.DEFAULT_SOUND;
        // 创建点击通知后的动作
        Intent intentTarget = new Intent(context, RescueGirl.class);
        intentTarget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is reused as the request code, and FLAG_UPDATE_CURRENT makes
        // repeated alarms with that id share one pending intent rather than creating another.
        PendingIntent pIntent = PendingIntent.getActivity(context, id,
                                                          intentTarget, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "拯救女神", info, pIntent);

        // 发送通知消息
        notiManager.notify(id, notification);
    }
}
