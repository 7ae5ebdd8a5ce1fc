/*
 * Turns a reminder alarm into a notification. Its text is picked from the notify_texts array by
 * the alarm's type extra, and tapping it opens the game.
 */
package com.login;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlaria.gameclient.GameActivity;
import com.fenlaria.ttsgs.uc.R;

/**
 * 定时提醒: 按类型发通知, 点击回到游戏
 */
public class NotifyReceiver extends BroadcastReceiver {
    public static final String TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which selects the first text.
        int type = intent.getIntExtra(TYPE, 0);
        // Request code 0 for every type, so all reminders share one intent that just opens
        // GameActivity.
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, GameActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getResources().getStringArray(R.array.notify_texts)[type])
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(type, notification);
    }
}
