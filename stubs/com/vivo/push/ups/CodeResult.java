// Stand-in for vivo push's com.vivo.push.ups.CodeResult.
package com.vivo.push.ups;

/** The result code of a vivo UPS call: 0 is success. */
public class CodeResult {

    private final int returnCode;

    public CodeResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
