/*
 * Plugin notification message read mostly through getters; six setters let callers update payload
 * data, tracking arguments, logo, degree labels and locally stored extra content. Through IMessage
 * it is also Serializable and a database model.
 */
package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;

public interface IPluginNotifyMessage extends IMessage {

    public String getTitle();

    public String getDetailContent();

    @Override
    public String getContent();

    public long getPluginId();

    public String getData();

    void setData(String value);

    void setUsertrackArgs(String value);

    public String getClickParam();

    void setLogoUrl(String value);

    public String getLogoUrl();

    public long getReceiveTime();

    public String getPluginMsgId();

    public boolean isReaded();

    public int getMsgType();

    public void setDegreeType(String value);

    public void setDegreeText(String value);

    public String getDegreeType();

    public String getDegreeText();

    public void setLocalExternalContent(String value);

    public String getLocalExternalContent();

    public int getDetailContentType();

    public int getMsgClickType();

    public long getExpireTime();

    public BaseTemplateMsg getTemplateMsg();
}
