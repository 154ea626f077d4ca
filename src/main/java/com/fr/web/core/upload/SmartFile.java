package com.fr.web.core.upload;

/**
 * A file uploaded in a multipart/form-data request.
 */
public class SmartFile {

    private String fileName;
    private String contentType;
    private byte[] bytes;

    SmartFile(String fileName, String contentType, byte[] bytes) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    /**
     * The name of the file on the client, without its folders.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * The Content-Type the client gave the file, e.g. image/png.
     */
    public String getContentType() {
        return contentType;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
