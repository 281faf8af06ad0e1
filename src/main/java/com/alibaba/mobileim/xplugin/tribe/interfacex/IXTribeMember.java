package com.alibaba.mobileim.xplugin.tribe.interfacex;

/**
 * A tribe member: its ids, its nick in the tribe and its role (1 host, 2 manager).
 */
public interface IXTribeMember {
    String getUid();

    String getUserId();

    String getTribeNick();

    int getTribeRole();
}
