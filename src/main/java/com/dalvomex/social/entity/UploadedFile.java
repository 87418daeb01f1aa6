package com.dalvomex.social.entity;

import java.io.Serializable;

/**
 * A photo to upload with a post: its bytes, or, when data is null, the file at fileName.
 */
public class UploadedFile implements Serializable {

    private final String fileName;
    private final byte[] data;

    public UploadedFile(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }
}
