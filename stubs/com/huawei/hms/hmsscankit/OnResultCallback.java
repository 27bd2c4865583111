// Stand-in for Huawei scan kit's OnResultCallback.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/** Receives decoded codes on the UI thread. */
public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
