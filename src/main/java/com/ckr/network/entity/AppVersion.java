/*
 * A plain holder for the version check's payload: Jackson fills the public fields, and the getters
 * only read them back.
 */
package com.ckr.network.entity;

/**
 * The latest app version on the server.
 */
public class AppVersion {
    public int versionCode;
    public String versionName;
    public String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
