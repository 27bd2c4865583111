// Stand-in for Huawei HMS push's com.huawei.hms.push.HmsMessaging.
package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's HMS push switches on the device, kept across calls. */
public class HmsMessaging {

    private final SharedPreferences prefs;

    private HmsMessaging(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        prefs.edit().putBoolean("auto_init", enabled).apply();
    }

    public void turnOnPush() {
        prefs.edit().putBoolean("on", true).apply();
    }

    public void turnOffPush() {
        prefs.edit().putBoolean("on", false).apply();
    }
}
