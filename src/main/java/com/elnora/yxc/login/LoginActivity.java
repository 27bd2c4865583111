/*
 * Runs the login screen's network calls for its pages. Each call goes through ApiCallback, which
 * uses ApiException.analyzeResponse to separate HTTP errors, empty bodies and nonzero codes from
 * success. Callbacks arrive on the main looper through RetrofitFactory's executor, so they can
 * start activities and reach fragments directly. On login success, the result is stored, push is
 * bound and the home page opens, in that order, and then the screen finishes.
 */
package com.elnora.yxc.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ckr.common.mvp.MvpPresenter;
import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ToastUtil;
import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.exception.ApiException;
import com.ckr.network.network.RetrofitFactory;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.push.ThirdPushManager;
import com.elnora.yxc.web.WebActivity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录: password login on page 0, quick login/register on page 1. A successful login saves the
 * result under "loginResult" and opens the home page.
 */
public class LoginActivity extends AppActivity {

    /** The server's code for a login that needs the picture code. */
    private static final int CODE_PICTURE_CODE = 1002;
    private ViewPager mViewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? LoginFragment.newInstance() : QuickLoginFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public void login(Map<String, Object> params) {
        getApiService().login(params).enqueue(new ApiCallback<LoginResult>() {
            @Override
            void onSuccess(LoginResult data) {
                MMKVHelper.putString("loginResult", JacksonEngine.toJson(data));
                ThirdPushManager.bindPush();
                WebActivity.start(LoginActivity.this, RetrofitFactory.getBaseUrl() + "h5/index.html", false);
                finish();
            }

            @Override
            void onError(ApiException e) {
                // The server's message is toasted first. A 1002 answer then also reveals the
                // picture code on every LoginFragment the activity's fragment manager holds.
                super.onError(e);
                if (e.code == CODE_PICTURE_CODE) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof LoginFragment) {
                            ((LoginFragment) fragment).showPictureCode();
                        }
                    }
                }
            }
        });
    }

    /** Asks the server to send the SMS code to the phone. */
    public void getVerifyCode(String phone) {
        getApiService().getVerifyCode(phone).enqueue(new ApiCallback<Object>() {
            // Nothing to do on success; failures still toast through ApiCallback.
            @Override
            void onSuccess(Object data) {
            }
        });
    }

    /** Toasts the server's message, or the network error, when a call fails. */
    private abstract class ApiCallback<T> implements Callback<ApiResult<T>> {

        abstract void onSuccess(T data);

        void onError(ApiException e) {
            ToastUtil.toast(e.getMessage());
        }

        @Override
        public void onResponse(Call<ApiResult<T>> call, Response<ApiResult<T>> response) {
            ApiException e = ApiException.analyzeResponse(LoginActivity.this, response, 0);
            if (e == null) {
                // A null result from analyzeResponse guarantees a non-null body, so data can be
                // read directly; data itself may still be null.
                onSuccess(response.body().data);
            } else {
                onError(e);
            }
        }

        @Override
        public void onFailure(Call<ApiResult<T>> call, Throwable t) {
            // Transport failures such as timeouts or no connection bypass onError, so onError
            // overrides never see them.
            ToastUtil.toast(R.string.network_error);
        }
    }
}
