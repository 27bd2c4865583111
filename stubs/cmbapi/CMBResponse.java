/*
 * Stand-in for the CMB pay SDK's cmbapi.CMBResponse: the bank's answer to a pay request.
 */
package cmbapi;

public class CMBResponse {
    public int respCode;
    public String respMsg;
}
