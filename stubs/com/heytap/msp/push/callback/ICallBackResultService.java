// Stand-in for OPPO push's com.heytap.msp.push.callback.ICallBackResultService.
package com.heytap.msp.push.callback;

/** The results of OPPO push calls. */
public interface ICallBackResultService {

    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onError(int errorCode, String message);
}
