package com.alibaba.mobileim.channel.message.template;

import com.alibaba.mobileim.channel.message.IMsg;

/**
 * A template message: a card laid out by a template (tmp) with its data, header and background.
 */
public interface ITemplateMsg extends IMsg {

    int getTmpid();

    String getTmp();

    String getTitle();

    String getSummary();

    String getIcon();

    String getGroupid();

    int getGroupType();

    String getDegreeText();

    String getDegreeType();

    int getExpiretime();

    String getAction();

    String getUsertrackArgs();

    String getData();

    String getLayout();

    String getBgLeft();

    String getBgRight();

    String getBgCenter();

    double getWd();
}
