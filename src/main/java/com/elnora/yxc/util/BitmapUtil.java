/*
 * Decodes an image file at a power-of-two reduction and writes the result to the cache dir. The
 * first decode reads only the size, which picks the sample size for the real decode.
 */
package com.elnora.yxc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ckr.common.util.FileUtils;
import com.elnora.yxc.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Smaller copies of images for upload.
 */
public class BitmapUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * A copy of an image no larger than 1280 px a side, written to the cache dir; the file's own
     * path for anything else.
     */
    public static String getImageThumbnail(File file) throws IOException {
        // Files that are not images are returned unchanged.
        if (!FileUtils.getMIMEType(file).startsWith("image/")) {
            return file.getPath();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth, outHeight and outMimeType without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        decode(file, options);
        int sampleSize = 1;
        // The side is halved until it fits. For example, 4000×3000 gives 4000, then 2000, then
        // 1000, so sampleSize is 4.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(file, options);
        // A file that cannot be decoded is uploaded as it is.
        if (bitmap == null) {
            return file.getPath();
        }
        // PNG stays PNG, which ignores the quality of 80. Everything else becomes JPEG.
        boolean png = "image/png".equals(options.outMimeType);
        // A second file with the same name overwrites an earlier thumbnail.
        File thumb = new File(MyApplication.getContext().getCacheDir(), "thumb_" + file.getName());
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // Recycled even when writing fails, since the bitmap is not needed afterwards.
            bitmap.recycle();
        }
        return thumb.getPath();
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
