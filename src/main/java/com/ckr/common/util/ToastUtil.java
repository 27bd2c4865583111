package com.ckr.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts with the application context. Callable from any thread: off the main thread the
 * toast is posted to the main looper.
 */
public final class ToastUtil {

    private static Context sContext;

    private ToastUtil() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void toast(int resId) {
        toast(sContext.getString(resId));
    }

    public static void toast(final String msg) {
        Runnable show = () -> Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
