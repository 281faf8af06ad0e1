package com.alibaba.mobileim.xblink.cache;

/**
 * What the cache knows of one stored file: its name in the cache folder, its HTTP metadata, when
 * it expires, and for non-image files the SHA-256 of its contents.
 */
public class FileInfo {
    public String fileName;
    public String mimeType;
    public String encoding;
    public String etag;
    public long expireTime;
    public long lastModified;
    public String sha256ToHex;
}
