package com.ckr.network.entity;

/**
 * The backend's answer: code 0 is success, message the server's text, data the payload.
 */
public class ApiResult<T> {
    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
