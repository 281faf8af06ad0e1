/*
 * Defines the hooks for showing and handling custom and geo messages in a chat.
 * getCustomViewTypeCount declares how many custom types exist, and getCustomViewType picks one per
 * message. That type is then passed to getCustomView, needHideName and needHideHead, so the layout
 * and its name and head decorations agree for each message.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

/** 
 * 自定义消息切面，可自定义消息展示、点击等
 *<br>
 */
public interface CustomMessageAdvice {
    
    /**
     * 获取自定义消息的类型数量
     */
    int getCustomViewTypeCount();

    /**
     * 获取自定义消息的类型，如果为自定义的消息类型，则getCustomView被调用，并且getCustomView做相应的处理
     * @param msg
     */
    int getCustomViewType(YWMessage msg);

    /**
     * 获取自定义消息的整条view，返回null时按默认方式显示
     */
    View getCustomMessageView(Fragment fragment, YWMessage msg);

    /**
     * 获取自定义消息view
     * @param fragment
     * @param msg
     */
    View getCustomView(Fragment fragment, YWMessage msg, View convertView, int viewType, YWContactHeadLoadHelper headLoadCat);

    /**
     * These are the click and long-click hooks for custom messages. The geo message pair below has
     * the same shape.
     */
    void onCustomMessageClick(Fragment fragment, YWMessage msg);

    void onCustomMessageLongClick(Fragment fragment, YWMessage message);

    /**
     * 获取自定义地理位置的view
     * @param fragment
     * @param msg
     */
    View getCustomGeoMessageView(Fragment fragment, YWMessage msg);
    void onGeoMessageClick(Fragment fragment, YWMessage msg);
    void onGeoMessageLongClick(Fragment fragment, YWMessage msg);

    /**
     * 判断消息显示在左侧还是右侧
     */
    int getMessageShowAtLeftOrRight(Fragment fragment, YWMessage msg, YWConversation conversation, String myUid);

    /**
     * Receives the conversation as well as the message, so a resend can be decided per
     * conversation.
     */
    boolean onResendMessage(Fragment fragment, YWMessage msg, YWConversation conversation);

    /**
     * 某些场景去掉消息的名字显示
     */
    boolean needHideName(int viewType);

    /**
     * 某些场景去掉消息的头像显示
     */
    boolean needHideHead(int viewType);

}
