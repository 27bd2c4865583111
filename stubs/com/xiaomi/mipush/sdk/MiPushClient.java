// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device's Xiaomi push client: registering makes the reg id once (kept); the switch is kept. */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("reg_id", null) == null) {
            prefs.edit().putString("reg_id", UUID.randomUUID().toString()).apply();
        }
    }

    public static void enablePush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public static void disablePush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mi_push", Context.MODE_PRIVATE);
    }
}
