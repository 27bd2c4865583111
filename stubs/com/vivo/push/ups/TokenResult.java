// Stand-in for vivo push's com.vivo.push.ups.TokenResult.
package com.vivo.push.ups;

/** The result of a vivo UPS token registration. */
public class TokenResult extends CodeResult {

    private final String token;

    public TokenResult(int returnCode, String token) {
        super(returnCode);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
