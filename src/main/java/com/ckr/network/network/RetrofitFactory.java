package com.ckr.network.network;

import android.os.Handler;
import android.os.Looper;

import com.ckr.network.util.JacksonEngine;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The shared OkHttpClient and the Retrofit instances on the backend's address.
 */
public final class RetrofitFactory {

    /** The one setting for the backend's address (a base url ending with '/'). */
    public static final String KEY_API_URL = "yxc.api.url";
    private static OkHttpClient sClient;

    private RetrofitFactory() {
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    /**
     * Read on every call, so a change of the setting reaches the next Retrofit built.
     */
    public static String getBaseUrl() {
        return System.getProperty(KEY_API_URL, "http://127.0.0.1:8080/");
    }

    /**
     * Callbacks of enqueued calls run on the main looper, as Retrofit does on a device.
     */
    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(getHttpClient())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(JacksonConverterFactory.create(JacksonEngine.MAPPER))
                .build();
    }
}
