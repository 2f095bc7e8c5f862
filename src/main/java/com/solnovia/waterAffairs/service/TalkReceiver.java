/*
 * Receives JPush broadcasts, and onReceive only logs which of four action strings arrived, with a
 * fallback log line for any other action. Two private helpers build and post local notifications,
 * one from plain text and one from a message bundle.
 */
package com.solnovia.waterAffairs.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.helper.Logger;

import com.solnovia.waterAffairs.R;

public class TalkReceiver extends BroadcastReceiver {
    public static final String TAG = "TalkReceiver";
    public NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is fetched once per receiver instance and kept in the public nm field for
        // later broadcasts to that same instance.
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The constant is on the left of each comparison, so a null action falls through to the
        // last branch and logs "Unhandled intent - null".
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Logger.d(TAG, "JPush 用户注册成功");//注册
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

            Logger.d(TAG, "接受到推送下来的自定义消息");
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Logger.d(TAG, "接受到推送下来的通知");//接收通知

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Logger.d(TAG, "用户点击打开了通知");//用户点击通知
        } else {
            Logger.d(TAG, "Unhandled intent - " + intent.getAction());
        }

    }

    private void showNotice(Context context, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        NotificationCompat.Builder notificationBuilder = null;

        // From Android O a builder must name a channel, so the channel is registered before the
        // builder uses its id; older versions use the builder with no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("渠道ID", "优惠券商品", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);


            notificationBuilder = new NotificationCompat.Builder(context, "渠道ID");
        } else {

            notificationBuilder = new NotificationCompat.Builder(context);
        }

        Notification notification = notificationBuilder.setContentTitle("我是一个标题")
            .setContentText(content)
            .setAutoCancel(true)
            .build();

        // With a fixed id, each new notice replaces one from this helper that is still shown
        // instead of adding another.
        int id = 0;

        manager.notify(id, notification);

    }

    private void receivingNotification(Context context, Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Bundle.getString returns null when the key is missing, so the content text may be null.
        String content = bundle.getString("cn.jpush.android.MESSAGE");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentText(content)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("cn.jpush.android.TITLE");
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        Notification notification = builder.build();
        // Id 1 differs from showNotice's id 0, so one notice from each helper can be shown at
        // once, while repeated calls to this helper replace each other.
        notificationManager.notify(1, notification);
    }
}
