/*
 * Plain mutable holder for one chat message's text and author fields.
 */
package com.alibaba.mobileim.ui.model;

public class ChatMsgItem {
    public String  content;
    public String authorId;
    public String avator;
}
