// Stand-in for vivo push's com.vivo.push.ups.VUpsManager.
package com.vivo.push.ups;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The UPS face of the device's vivo push client: it shares PushClient's switch and reg id (made
 * once, kept); results come on the main looper.
 */
public class VUpsManager {

    private static final VUpsManager INSTANCE = new VUpsManager();

    public static VUpsManager getInstance() {
        return INSTANCE;
    }

    public void turnOnPush(Context context, UPSTurnCallback callback) {
        prefs(context).edit().putBoolean("on", true).apply();
        post(() -> callback.onResult(new CodeResult(0)));
    }

    public void registerToken(Context context, String appId, String appKey, String appSecret, UPSRegisterCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("reg_id", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("reg_id", token).apply();
        }
        TokenResult result = new TokenResult(0, token);
        post(() -> callback.onResult(result));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
