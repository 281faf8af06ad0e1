/*
 * A video message: size, resource, picture with width and height, service, duration and a degrade
 * text.
 */
package com.alibaba.mobileim.channel.message;

public interface IVideoMsg extends IMsg {

    int getSize();

    String getResource();

    String getPic();

    int getPicW();

    int getPicH();

    String getService();

    int getDuration();

    String getDegrade_text();
}
