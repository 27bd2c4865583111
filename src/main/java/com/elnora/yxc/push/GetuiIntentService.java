/*
 * Handles callbacks from the Getui push SDK. A transmitted message's payload goes to
 * NotificationUtils.sendMessage, and a new client id is saved under KEY_CID and bound through
 * PushHelper together with the stored brand id. The other callbacks only log or report to the
 * Sensors analytics helper. The clientId field holds the last id this instance handled, so a
 * repeated identical id skips saving and binding. ThirdPushManager.bindPush reads the same KEY_CID
 * and KEY_BRAND_ID entries for brands that use Getui.
 */
package com.elnora.yxc.push;

import android.content.Context;
import android.text.TextUtils;

import com.ckr.common.util.MMKVHelper;
import com.ckr.logger.log.CommonLogger;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class GetuiIntentService extends GTIntentService {

    private static final String TAG = "GetuiIntentService";

    /**
     * Storage key that is read here and in ThirdPushManager.bindPush; this class reads it but
     * never writes it.
     */
    public static final String KEY_BRAND_ID = "brandId";

    public static final String KEY_CID = "cid";

    /**
     * Last client id handled by this instance; it is null until the first onReceiveClientId call,
     * so the first id received is always saved.
     */
    private String clientId;

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // The analytics hook runs before the payload check, so messages without a payload are
        // still reported.
        PushAutoTrackHelper.onGeTuiReceiveMessageData(gtTransmitMessage);
        byte[] payload = gtTransmitMessage.getPayload();
        String messageId = gtTransmitMessage.getMessageId();
        String payloadId = gtTransmitMessage.getPayloadId();
        String taskId = gtTransmitMessage.getTaskId();
        String appid = gtTransmitMessage.getAppid();
        CommonLogger.d(TAG, "onReceiveMessageData -> messageId=" + messageId + ",payloadId=" + payloadId + ",taskId=" + taskId + ",appid=" + appid);
        // A transmission without a payload is logged and dropped; only a non-null byte array
        // reaches notification building.
        if (payload != null) {
            NotificationUtils.sendMessage(context, payload);
        } else {
            CommonLogger.d(TAG, "onReceiveMessageData -> payload == null");
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // Returns early only when the id is non-empty and equal to the cached one. For example,
        // "abc" with a null field is saved, and a second "abc" returns here. An empty or null id
        // never short-circuits and is still saved and bound.
        if (!TextUtils.isEmpty(clientId) && clientId.equals(this.clientId)){
            return;
        }
        CommonLogger.d(TAG, "onReceiveClientId -> clientId=" + clientId + ",this=" + this.clientId);
        this.clientId = clientId;
        MMKVHelper.putString(KEY_CID,clientId);
        // The brand id is read with a null default, so binding can go ahead with a null brand id.
        PushHelper.bindPush(MMKVHelper.getString(KEY_BRAND_ID,null),clientId,null);
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        CommonLogger.d(TAG, "onReceiveOnlineState -> online = " + b);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        CommonLogger.d(TAG, "onReceiveCommandResult -> cmdMessage = " + gtCmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        CommonLogger.d(TAG, "onNotificationMessageArrived -> msg = " + gtNotificationMessage);
        if (gtNotificationMessage != null) {
            CommonLogger.d(TAG, "onNotificationMessageArrived -> content = " + gtNotificationMessage.getContent() + ",messageId=" +
                    gtNotificationMessage.getMessageId() + ",title="
                    + gtNotificationMessage.getTitle() +
                    ",taskId=" + gtNotificationMessage.getTaskId());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        PushAutoTrackHelper.onGeTuiNotificationClicked(gtNotificationMessage);
        CommonLogger.d(TAG, "onNotificationMessageClicked -> msg = " + gtNotificationMessage);
    }
}
