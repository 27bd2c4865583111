// Stand-in for vivo push's com.vivo.push.PushClient.
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

/**
 * The device's vivo push client: it needs initialize with the privacy statement agreed; turning
 * push on makes the reg id once (kept); the switch is kept; results come on the main looper.
 */
public class PushClient {

    /** Error state: initialize has not succeeded in this process. */
    private static final int ERROR_NOT_INITIALIZED = 101;

    private static boolean sInitialized;

    private final SharedPreferences prefs;

    private PushClient(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (!config.agreePrivacyStatement) {
            throw new VivoPushException("privacy statement not agreed");
        }
        sInitialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!sInitialized) {
            post(() -> listener.onStateChanged(ERROR_NOT_INITIALIZED));
            return;
        }
        if (prefs.getString("reg_id", null) == null) {
            prefs.edit().putString("reg_id", UUID.randomUUID().toString()).apply();
        }
        prefs.edit().putBoolean("on", true).apply();
        post(() -> listener.onStateChanged(0));
    }

    public void turnOffPush(IPushActionListener listener) {
        prefs.edit().putBoolean("on", false).apply();
        post(() -> listener.onStateChanged(0));
    }

    public void getRegId(IPushQueryActionListener listener) {
        String regId = prefs.getString("reg_id", null);
        post(() -> {
            if (regId == null) {
                listener.onFail(ERROR_NOT_INITIALIZED);
            } else {
                listener.onSuccess(regId);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
