/*
 * Reads the status bar and navigation bar heights in pixels from the platform's own dimension
 * resources, looked up by name.
 */
package com.ckr.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * System bar sizes.
 */
public final class Utils {

    private Utils() {
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 for an unknown name, so a device without such a resource yields a
        // height of 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
