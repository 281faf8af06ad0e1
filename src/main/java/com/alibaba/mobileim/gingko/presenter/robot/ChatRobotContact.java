/*
 * Robot contact that discards every setOnline call and always reports online status 0, whatever
 * value was passed.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import com.alibaba.mobileim.lib.model.contact.Contact;

public class ChatRobotContact extends Contact {
    public ChatRobotContact(String id) {
        super(id);
    }

    @Override
    public void setOnline(int online) {
        //机器人不用显示在线状态
    }

    @Override
    public int getOnlineStatus() {
        return 0;
    }
}
