/*
 * An image message that also exposes an MD5 string.
 */
package com.alibaba.mobileim.channel.message;

public interface IImageContentMsg extends IImageMsg {

    String getMd5();
}
