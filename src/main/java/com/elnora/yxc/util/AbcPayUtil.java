package com.elnora.yxc.util;

import android.content.Intent;
import android.net.Uri;

import com.ckr.network.util.JacksonEngine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ABC bank returns to PayActivity through a link yxcabcpay://pay/callback?name=value&...
 */
public class AbcPayUtil {

    private static final String SCHEME = "yxcabcpay";

    /**
     * The return link's query parameters as a JSON object, or null when the intent carries no
     * return link. The link is taken out of the intent, so it is handed only once.
     */
    public static String takeCallbackJson(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !SCHEME.equals(data.getScheme())) {
            return null;
        }
        intent.setData(null);
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : data.getQueryParameterNames()) {
            params.put(name, data.getQueryParameter(name));
        }
        return JacksonEngine.toJson(params);
    }
}
