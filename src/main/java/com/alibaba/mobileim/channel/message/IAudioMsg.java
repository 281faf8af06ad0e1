/*
 * A message carrying a voice clip: its play time and file size.
 */
package com.alibaba.mobileim.channel.message;

public interface IAudioMsg extends IMsg {

    int getPlayTime();

    int getFileSize();
}
