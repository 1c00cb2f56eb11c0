/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a notification payload
 * into a system notification. The message's data map picks which screen a tap opens. The title and
 * body are first stored as a NotificationRecord in the SDK database, and then the notification is
 * posted on the channel the message names or on a fallback channel. When FCM issues a new
 * registration token, the token is passed to AppsFlyer and saved locally, and then
 * reportFirebaseToken is called.
 */
package com.zaldenia.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.sdk.core.common.data.entity.NotificationRecord;
import app.sdk.util.DateUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.pointsmall.PointsMallActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallProtActivity;
import com.zaldenia.sdk.model.user.UserActivity;

import java.util.Map;

public class GameFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data-only messages have no notification part and are dropped here. This check also keeps
        // the unchecked getNotification() calls in showNotification non-null.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage);
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // openType 决定点击通知后打开的页面
        Intent intent = null;
        if (TextUtils.equals("user", data.get("openType"))) {
            intent = new Intent(this, UserActivity.class);
        } else if (TextUtils.equals("commissionport", data.get("openType"))) {
            intent = new Intent(this, PointsMallProtActivity.class);
        } else if (TextUtils.equals("commission", data.get("openType"))) {
            intent = new Intent(this, PointsMallActivity.class);
        } else {
            // Any other or missing openType opens the class of the activity the SDK currently
            // holds, so that activity must be set before a push arrives.
            intent = new Intent(this, SPGameSdk.GAME_SDK.activity.getClass());
        }
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later, and FLAG_ONE_SHOT
        // lets the intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationRecord notificationRecord = new NotificationRecord();
        notificationRecord.setTitle(remoteMessage.getNotification().getTitle());
        notificationRecord.setBody(remoteMessage.getNotification().getBody());
        notificationRecord.setTime(DateUtils.getCurrentDateTime());
        notificationRecord.setAppId(ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID());
        // The record is stored before the notification is built, so it is kept even if posting the
        // notification fails later.
        SPGameSdk.GAME_SDK.getDb().messageDao().insert(notificationRecord);
        String channelId;
        if (TextUtils.isEmpty(remoteMessage.getNotification().getChannelId())) {
            channelId = "sdk";
        } else {
            channelId = remoteMessage.getNotification().getChannelId();
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(SPGameSdk.GAME_SDK.getAppIcon())
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8.0 onward. Creating a channel whose id already
            // exists does not change its settings, so repeating this for every message is
            // harmless, and the package name serves as the channel's visible name.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getApplicationContext().getPackageName(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        /**
         * SHOW THE NOTIFICATION
         */
        notificationManager.notify(1000, notificationBuilder.build());
    }

    /**
     * token 更新时，保存新的 token 并上报
     *
     * @param token 更新的token
     */
    @Override
    public void onNewToken(@NonNull String token) {
        // reportFirebaseToken receives only the context, so the new token is saved through
        // getTokenLogic before it runs. AppsFlyer gets the token for uninstall tracking.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        SPGameSdk.GAME_SDK.getTokenLogic().saveFcmToken(getApplicationContext(), token);
        SPGameSdk.GAME_SDK.getSpGameSdkLogic().reportFirebaseToken(getApplicationContext());
    }
}
