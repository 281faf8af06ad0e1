package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

/**
 * A tribe member: its ids, its nick in the tribe and its role (1 host, 2 manager).
 */
public interface IXTribeMember extends YWTribeMember {
    String getUid();

    String getUserId();

    String getTribeNick();

    int getTribeRole();

    void setUid(String uid);

    void setTribeId(long tribeId);

    /** The member's nick in the tribe; null drops it. */
    void setNick(String nick);
}
