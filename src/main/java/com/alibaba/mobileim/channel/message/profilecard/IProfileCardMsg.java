package com.alibaba.mobileim.channel.message.profilecard;

import com.alibaba.mobileim.channel.message.IMsg;

/**
 * A message that recommends a person or a shop: its id, name, picture and signature.
 */
public interface IProfileCardMsg extends IMsg {

    String getProfileCardUserId();

    String getProfileCardShowName();

    String getProfileCardAvatarUrl();

    String getProfileCardSignature();

    int getProfileType();

    String getShopId();
}
