package com.alibaba.mobileim.channel.contact;

/**
 * An extra line of a contact's profile: what it shows and what a tap does.
 */
public interface IContactExt {

    int getType();

    int getIndex();

    String getDisplayName();

    String getDisplayContent();

    String getAction();
}
