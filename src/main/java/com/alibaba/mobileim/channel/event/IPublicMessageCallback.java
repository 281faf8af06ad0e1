package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.IMsg;

import java.util.List;

/**
 * Messages of public accounts; returns whether they were taken.
 */
public interface IPublicMessageCallback {

    boolean onPublicMessage(String publicId, List<IMsg> msgs, boolean dingdong);

    void onPublicReadTime(String publicId, int time);
}
