/*
 * Contract for turning a ChatRobotResponse into MessageItems, tagged with a level and a type
 * string.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.gingko.model.robot.ChatRobotResponse;

import java.util.List;

public interface IRobotMsgGenerator {

    int getLevel();

    String getType();

    List<MessageItem> parseMessageFromData(ChatRobotResponse chatRobotResponse);
}
