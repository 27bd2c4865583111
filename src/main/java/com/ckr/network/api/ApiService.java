/*
 * Declares the backend calls as Retrofit methods. Each returns a Call whose body the shared
 * Jackson mapper turns into an ApiResult, except the picture code, which stays raw bytes.
 */
package com.ckr.network.api;

import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.AppVersion;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.entity.ResourceSignature;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend's API, relative to RetrofitFactory.getBaseUrl().
 */
public interface ApiService {

    /**
     * Every map entry is sent as a form field, so the caller decides which login fields go out.
     */
    @FormUrlEncoded
    @POST("api/login")
    Call<ApiResult<LoginResult>> login(@FieldMap Map<String, Object> params);

    /** The picture code as a PNG. */
    @GET("api/login/captcha")
    Call<ResponseBody> getPictureCode(@Query("userName") String userName);

    @FormUrlEncoded
    @POST("api/sms/send")
    Call<ApiResult<Object>> getVerifyCode(@Field("phone") String phone);

    @GET
    Call<ApiResult<ResourceSignature>> getResSignature(@Url String url, @Header("token") String token,
                                                       @Query("fileName") String fileName);

    @FormUrlEncoded
    @POST("api/push/bind")
    Call<ApiResult<Object>> bindPush(@Header("token") String token, @Field("brandId") String brandId,
                                     @Field("cid") String cid, @Field("thirdPushToken") String thirdPushToken);

    /**
     * Sends no body, only the token header.
     */
    @POST("api/push/clear")
    Call<ApiResult<Object>> clearPush(@Header("token") String token);

    @GET("api/app/version")
    Call<ApiResult<AppVersion>> getLatestVersion(@Header("token") String token);
}
