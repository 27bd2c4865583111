// Stand-in for vivo push's com.vivo.push.ups.UPSTurnCallback.
package com.vivo.push.ups;

/** The result of turning vivo UPS push on. */
public interface UPSTurnCallback {

    void onResult(CodeResult result);
}
