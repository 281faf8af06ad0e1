package com.alibaba.mobileim.channel.itf;

/**
 * A binary IM protocol message that packs itself for sending and unpacks a received body.
 */
public interface ItfPacker {

    byte[] packData();

    int unpackData(byte[] data);
}
