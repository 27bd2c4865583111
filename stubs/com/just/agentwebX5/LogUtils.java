// Stand-in for AgentWebX5's com.just.agentwebX5.LogUtils.
package com.just.agentwebX5;

import android.util.Log;

/** AgentWebX5's logger. */
public class LogUtils {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
