package com.ckr.common.util;

/**
 * Small string helpers.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * "a.b.PNG" gives "PNG"; null when the name has no suffix.
     */
    public static String getFileSuffixNameNoDot(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
    }
}
