/*
 * Gives a contact's online status as a plain int, with no enum mapping.
 */
package com.alibaba.mobileim.channel.contact;

public interface IOnlineContact {

    int getOnlineStatus();
}
