/*
 * Stand-in for the CMB pay SDK's cmbapi.CMBEventHandler: receives the bank's response.
 */
package cmbapi;

public interface CMBEventHandler {
    void onResp(CMBResponse response);
}
