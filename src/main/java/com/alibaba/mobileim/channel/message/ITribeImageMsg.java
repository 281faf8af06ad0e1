package com.alibaba.mobileim.channel.message;

/**
 * A picture sent to a tribe through the file server: where the server keeps it (ftsip, ftsport,
 * ssession), its hash and kind.
 */
public interface ITribeImageMsg extends IImageMsg {

    String getMimeType();

    String getSsession();

    String getFtsip();

    int getFtsport();

    String getFileHash();
}
