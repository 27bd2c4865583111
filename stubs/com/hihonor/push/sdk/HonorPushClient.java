// Stand-in for the Honor push SDK's com.hihonor.push.sdk.HonorPushClient.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The device's Honor push client: only an Honor device supports it; the push token is made once
 * and kept, the notification centre switch is kept; results come on the main looper.
 */
public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private SharedPreferences prefs;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void init(Context context, boolean autoInit) {
        prefs = context.getApplicationContext().getSharedPreferences("honor_push", Context.MODE_PRIVATE);
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        setNotificationCenter(true, callback);
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        setNotificationCenter(false, callback);
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        String result = token;
        post(() -> callback.onSuccess(result));
    }

    private void setNotificationCenter(boolean on, HonorPushCallback<Void> callback) {
        prefs.edit().putBoolean("notification_center", on).apply();
        post(() -> callback.onSuccess(null));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
