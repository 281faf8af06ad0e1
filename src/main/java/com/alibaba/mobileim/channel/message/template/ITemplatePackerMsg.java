/*
 * Setters matching the getters of ITemplateMsg, through which TemplateMsgPacker.unpackData stores
 * what it parses.
 */
package com.alibaba.mobileim.channel.message.template;

/**
 * A template message that a TemplateMsgPacker can fill.
 */
public interface ITemplatePackerMsg extends ITemplateMsg {

    /**
     * Receives 0 when "tmpid" is absent.
     */
    void setTmpid(int tmpid);

    void setTmp(String tmp);

    void setTitle(String title);

    void setSummary(String summary);

    void setIcon(String icon);

    void setGroupid(String groupid);

    void setGroupType(int groupType);

    void setDegreeText(String degreeText);

    void setDegreeType(String degreeType);

    void setExpiretime(int expiretime);

    void setAction(String action);

    void setUsertrackArgs(String usertrackArgs);

    void setData(String data);

    void setLayout(String layout);

    void setBgLeft(String bgLeft);

    void setBgRight(String bgRight);

    void setBgCenter(String bgCenter);

    /**
     * After unpackData this is NaN when "wd" was absent, since optDouble defaults to NaN.
     */
    void setWd(double wd);
}
