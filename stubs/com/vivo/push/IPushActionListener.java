// Stand-in for vivo push's com.vivo.push.IPushActionListener.
package com.vivo.push;

/** The result of turning vivo push on or off: 0 is success. */
public interface IPushActionListener {

    void onStateChanged(int state);
}
