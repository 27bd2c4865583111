package com.elnora.yxc.push;

import android.text.TextUtils;

import com.ckr.common.util.MMKVHelper;
import com.ckr.logger.log.CommonLogger;
import com.ckr.network.api.ApiFactory;
import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.util.JacksonEngine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds the push ids to the logged-in user at the server, or clears that binding. Nothing is sent
 * while nobody is logged in; requests run off the main thread and a failure is only logged.
 */
public class PushHelper {

    private static final String TAG = "PushHelper";

    public static void bindPush(String brandId, String cid, String thirdPushToken) {
        String token = loginToken();
        if (token != null) {
            send("bindPush", new ApiFactory().createApiService().bindPush(token, brandId, cid, thirdPushToken));
        }
    }

    public static void clearPush() {
        String token = loginToken();
        if (token != null) {
            send("clearPush", new ApiFactory().createApiService().clearPush(token));
        }
    }

    /** The jwt token of the stored login result, null while nobody is logged in. */
    private static String loginToken() {
        LoginResult result = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        return result == null || TextUtils.isEmpty(result.getJwtToken()) ? null : result.getJwtToken();
    }

    private static void send(String name, Call<ApiResult<Object>> call) {
        call.enqueue(new Callback<ApiResult<Object>>() {
            @Override
            public void onResponse(Call<ApiResult<Object>> call, Response<ApiResult<Object>> response) {
                ApiResult<Object> body = response.body();
                if (body == null || !body.isSuccess()) {
                    CommonLogger.d(TAG, name + " failed: " + (body == null ? "HTTP " + response.code() : body.message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Object>> call, Throwable t) {
                CommonLogger.d(TAG, name + " failed: " + t);
            }
        });
    }
}
