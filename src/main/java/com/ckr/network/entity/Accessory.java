package com.ckr.network.entity;

/**
 * An uploaded file as the storage host describes it.
 */
public class Accessory {
    public String fileName;
    public String fileUrl;
    public long fileSize;
    public String fileType;
}
