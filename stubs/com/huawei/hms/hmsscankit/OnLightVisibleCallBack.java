// Stand-in for Huawei scan kit's OnLightVisibleCallBack.
package com.huawei.hms.hmsscankit;

/** Told on the UI thread when the scene turns dark (true: offer the torch) or light again. */
public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
