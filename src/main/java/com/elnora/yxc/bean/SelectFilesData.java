package com.elnora.yxc.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files the user picked for the page, each with its name, readable path and size in bytes.
 */
public class SelectFilesData {

    private final List<FileInfo> files = new ArrayList<>();

    /**
     * Adds the file at path; a null path (an unreadable pick) is skipped.
     */
    public void add(String path) {
        if (path != null) {
            File file = new File(path);
            files.add(new FileInfo(file.getName(), path, file.length()));
        }
    }

    static class FileInfo {
        final String name;
        final String path;
        final long size;

        FileInfo(String name, String path, long size) {
            this.name = name;
            this.path = path;
            this.size = size;
        }
    }
}
