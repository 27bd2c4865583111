/*
 * Decodes a push payload as UTF-8 JSON into a PushMessage and posts it as an auto-cancelling
 * notification.
 */
package com.elnora.yxc.push;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ckr.logger.log.CommonLogger;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.R;

import java.nio.charset.StandardCharsets;

/**
 * Shows a pass-through push message as a notification on the channel of its message type
 * ("notification_" + type, made by ThirdPushManager).
 */
public class NotificationUtils {

    private static final String TAG = "NotificationUtils";

    /** The payload: {"title": "...", "content": "...", "type": 100}. */
    public static class PushMessage {
        public String title;
        public String content;
        public String type;
    }

    public static void sendMessage(Context context, byte[] payload) {
        // An unreadable payload makes the message null; it is logged and nothing is shown.
        PushMessage message = JacksonEngine.fromJson(new String(payload, StandardCharsets.UTF_8), PushMessage.class);
        if (message == null) {
            CommonLogger.d(TAG, "sendMessage -> unreadable payload");
            return;
        }
        // The channel id must match one already created, or recent Android versions show nothing.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_" + message.type)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setAutoCancel(true);
        // The id comes from the clock truncated to an int, so successive messages get separate
        // notifications instead of replacing one another.
        NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(), builder.build());
    }
}
