// Stand-in for Huawei scan kit's RemoteView. The camera is a device and is not rebuilt: its preview
// frames are handed to onPreviewFrame, and while scanning is on they are decoded with ZXing core.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The preview runs between onResume and onPause; frames decode only while scanning is on
 * (resumeContinuouslyScan until pauseContinuouslyScan or onDestroy). Callbacks run on the UI thread.
 */
public class RemoteView extends FrameLayout {
    /** Mean luminance (0-255) below which the scene counts as dark. */
    private static final int DARK_LUMINANCE = 40;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private OnResultCallback resultCallback;
    private OnLightVisibleCallBack lightCallback;
    private volatile boolean previewing;
    private volatile boolean scanning;
    private boolean dark;

    /** Bit n of format enables BarcodeFormat.values()[n]; no bit set means every format. */
    RemoteView(Context context, int format) {
        super(context);
        List<BarcodeFormat> formats = new ArrayList<>();
        BarcodeFormat[] all = BarcodeFormat.values();
        for (int i = 0; i < all.length && i < 32; i++) {
            if ((format >>> i & 1) != 0) {
                formats.add(all[i]);
            }
        }
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, formats));
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        lightCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        previewing = true;
    }

    public void onPause() {
        previewing = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        previewing = false;
        scanning = false;
        resultCallback = null;
        lightCallback = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void resumeContinuouslyScan() {
        scanning = true;
    }

    public void pauseContinuouslyScan() {
        scanning = false;
    }

    /**
     * The camera's input: one preview frame, from any thread. Ignored while the preview is not
     * running; a code found while scanning goes to the OnResultCallback.
     */
    public synchronized void onPreviewFrame(Bitmap frame) {
        if (!previewing) {
            return;
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        long sum = 0;
        for (byte b : source.getMatrix()) {
            sum += b & 0xff;
        }
        final boolean isDark = sum < (long) DARK_LUMINANCE * w * h;
        if (isDark != dark) {
            dark = isDark;
            mainHandler.post(() -> {
                if (lightCallback != null) {
                    lightCallback.onVisibleChanged(isDark);
                }
            });
        }
        if (!scanning) {
            return;
        }
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        final HmsScan[] scans = {new HmsScan(result.getText())};
        mainHandler.post(() -> {
            if (scanning && resultCallback != null) {
                resultCallback.onResult(scans);
            }
        });
    }

    public static class Builder {
        private Activity context;
        private int format;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, format);
        }
    }
}
