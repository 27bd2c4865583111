package com.elnora.yxc.scan;

import com.google.zxing.Result;

/**
 * The ZXing scanner's contract; only its result callback is used.
 */
public final class ZXingScannerView {
    private ZXingScannerView() {
    }

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }
}
