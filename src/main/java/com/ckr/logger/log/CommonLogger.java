package com.ckr.logger.log;

import android.util.Log;

/**
 * Debug logging for the app's modules.
 */
public final class CommonLogger {

    private CommonLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
