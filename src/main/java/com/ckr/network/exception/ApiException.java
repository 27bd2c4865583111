package com.ckr.network.exception;

import android.content.Context;

import com.ckr.network.entity.ApiResult;

import retrofit2.Response;

/**
 * A failed backend call: the server's code and message, or the HTTP status.
 */
public class ApiException extends Exception {

    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * @return null when the call succeeded (HTTP ok and code 0), else the error
     */
    public static ApiException analyzeResponse(Context context, Response<? extends ApiResult<?>> response, int requestType) {
        if (response == null) {
            return new ApiException(-1, "网络异常");
        }
        if (!response.isSuccessful()) {
            return new ApiException(response.code(), "服务器异常(" + response.code() + ")");
        }
        ApiResult<?> body = response.body();
        if (body == null) {
            return new ApiException(-1, "服务器无响应数据");
        }
        return body.isSuccess() ? null : new ApiException(body.code, body.message);
    }
}
