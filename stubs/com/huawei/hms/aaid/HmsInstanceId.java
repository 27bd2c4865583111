// Stand-in for Huawei HMS's com.huawei.hms.aaid.HmsInstanceId.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/** The app's HMS instance id and push token on the device: each made once and kept. */
public class HmsInstanceId {

    private final SharedPreferences prefs;

    private HmsInstanceId(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Blocking, so refused on the main thread. */
    public String getToken(String appId, String scope) throws ApiException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new ApiException("getToken called on the main thread");
        }
        return value("token_" + appId + "_" + scope);
    }

    public String getId() {
        return value("aaid");
    }

    private synchronized String value(String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
