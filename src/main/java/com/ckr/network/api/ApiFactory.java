/*
 * Builds an ApiService proxy on a fresh Retrofit for the current base URL.
 */
package com.ckr.network.api;

import com.ckr.network.network.RetrofitFactory;

/**
 * Creates the backend's ApiService.
 */
public class ApiFactory {

    public ApiService createApiService() {
        return RetrofitFactory.getRetrofit().create(ApiService.class);
    }
}
