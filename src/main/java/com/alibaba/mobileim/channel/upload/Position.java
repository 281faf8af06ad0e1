package com.alibaba.mobileim.channel.upload;

/**
 * How far the upload of a file in blocks has got: the server's file id, the bytes sent and the
 * next block.
 */
public class Position {

    public Integer id;
    public String filePath;
    public String fileId;
    public Long position;
    public Integer blockOrder;
}
