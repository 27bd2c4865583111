package com.ckr.common.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * File length and MIME type.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 0 when the file does not exist.
     */
    public static long getFileLength(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /**
     * The MIME type from the file's suffix, the wildcard type when unknown (never null).
     */
    public static String getMIMEType(File file) {
        String suffix = CommonUtils.getFileSuffixNameNoDot(file.getName());
        String type = suffix == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
