// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTTransmitMessage.
package com.igexin.sdk.message;

/** A pass-through message: its payload and ids. */
public class GTTransmitMessage {

    private final byte[] payload;
    private final String messageId;
    private final String payloadId;
    private final String taskId;
    private final String appid;

    public GTTransmitMessage(byte[] payload, String messageId, String payloadId, String taskId, String appid) {
        this.payload = payload;
        this.messageId = messageId;
        this.payloadId = payloadId;
        this.taskId = taskId;
        this.appid = appid;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPayloadId() {
        return payloadId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getAppid() {
        return appid;
    }
}
