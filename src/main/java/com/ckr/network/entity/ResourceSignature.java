package com.ckr.network.entity;

/**
 * A signed upload policy for the storage host; its fields are posted unchanged with the file.
 */
public class ResourceSignature {
    private String accessId;
    private String policy;
    private String signature;
    private String key;
    private String callback;
    private String host;
    private String expire;

    public String getAccessId() {
        return accessId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getKey() {
        return key;
    }

    public String getCallback() {
        return callback;
    }

    public String getHost() {
        return host;
    }

    public String getExpire() {
        return expire;
    }
}
