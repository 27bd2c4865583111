// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (the Getui client on the device).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * The device's Getui client: its client id is made once and kept; initialize hands it to the app's
 * GTIntentService (the one in the manifest), and so does a pass-through message while push is on.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString();
            prefs.edit().putString("cid", cid).apply();
        }
        deliver(context, new Intent(GTIntentService.ACTION_CLIENT_ID).putExtra("clientId", cid));
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", true);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    /**
     * The device side: a pass-through message from the Getui server arrives. It reaches the app's
     * GTIntentService (onReceiveMessageData) while push is on.
     */
    public static void deliverMessage(Context context, byte[] payload) {
        if (!INSTANCE.isPushTurnedOn(context)) {
            return;
        }
        String id = UUID.randomUUID().toString();
        deliver(context, new Intent(GTIntentService.ACTION_MESSAGE).putExtra("payload", payload)
                .putExtra("messageId", id).putExtra("taskId", "task_" + id).putExtra("appid", context.getPackageName()));
    }

    /** Starts every GTIntentService of the app's manifest with the intent, on the main looper. */
    private static void deliver(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ServiceInfo[] services = app.getPackageManager()
                        .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
                for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
                    if (GTIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                        app.startService(new Intent(intent).setClassName(app, service.name));
                    }
                }
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                Log.w("PushManager", "deliver failed", e);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }
}
