// Stand-in for OPPO push's com.heytap.msp.push.HeytapPushManager.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

/**
 * The device's OPPO push client: register gives a register id, made once and kept until
 * unRegister forgets it; results come on the main looper to the callback given to register.
 */
public class HeytapPushManager {

    private static SharedPreferences sPrefs;

    private static ICallBackResultService sCallback;

    public static void init(Context context, boolean debug) {
        sPrefs = context.getApplicationContext().getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = callback;
        String id = sPrefs.getString("register_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sPrefs.edit().putString("register_id", id).apply();
        }
        String registerId = id;
        post(() -> callback.onRegister(0, registerId));
    }

    public static void unRegister() {
        ICallBackResultService callback = sCallback;
        sPrefs.edit().remove("register_id").apply();
        if (callback != null) {
            post(() -> callback.onUnRegister(0));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
