// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage.
package com.igexin.sdk.message;

/** The result of a Getui command (the app only logs it). */
public class GTCmdMessage {
}
