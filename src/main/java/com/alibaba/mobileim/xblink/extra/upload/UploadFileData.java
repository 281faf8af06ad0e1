package com.alibaba.mobileim.xblink.extra.upload;

/**
 * Result of one uploaded file: the id and local URL it was picked with and the address the
 * server gave it.
 */
public class UploadFileData {

    public String id;
    public String localUrl;
    public String resourceUri;
    public String tfsKey;
}
