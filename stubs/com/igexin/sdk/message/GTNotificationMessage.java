// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTNotificationMessage.
package com.igexin.sdk.message;

/** A notification message shown by Getui itself. */
public class GTNotificationMessage {

    private final String title;
    private final String content;
    private final String messageId;
    private final String taskId;

    public GTNotificationMessage(String title, String content, String messageId, String taskId) {
        this.title = title;
        this.content = content;
        this.messageId = messageId;
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTaskId() {
        return taskId;
    }
}
