// Stand-in for vivo push's com.vivo.push.ups.UPSRegisterCallback.
package com.vivo.push.ups;

/** The result of a vivo UPS token registration. */
public interface UPSRegisterCallback {

    void onResult(TokenResult result);
}
