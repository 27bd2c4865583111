package com.elnora.yxc;

import android.app.Application;
import android.content.Context;

import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ToastUtil;
import com.elnora.yxc.push.ThirdPushManager;

/**
 * Keeps the application context, sets up storage and toasts, and registers push at launch.
 */
public class MyApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        MMKVHelper.init(this);
        ToastUtil.init(this);
        ThirdPushManager.registerPush(this);
    }
}
