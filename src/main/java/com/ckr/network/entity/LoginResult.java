/*
 * The login payload. Jackson fills the private fields through the setters, and LoginActivity
 * writes it back as JSON through the getters under "loginResult".
 */
package com.ckr.network.entity;

/**
 * The logged-in user; jwtToken goes in the "token" header.
 */
public class LoginResult {
    private long userId;
    private String userName;
    private String phone;
    private String jwtToken;

    /**
     * userId is a long, so JSON ids beyond the int range still fit.
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }
}
