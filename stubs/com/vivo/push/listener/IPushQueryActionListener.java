// Stand-in for vivo push's com.vivo.push.listener.IPushQueryActionListener.
package com.vivo.push.listener;

/** The answer to a vivo push query. */
public interface IPushQueryActionListener {

    void onSuccess(String result);

    void onFail(Integer errorCode);
}
