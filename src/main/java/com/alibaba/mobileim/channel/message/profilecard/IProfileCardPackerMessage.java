/*
 * Setters matching the getters of IProfileCardMsg, through which
 * ProfileCardMessagePacker.unpackData stores the fields it reads from JSON.
 */
package com.alibaba.mobileim.channel.message.profilecard;

/**
 * A card message that a ProfileCardMessagePacker can fill.
 */
public interface IProfileCardPackerMessage extends IProfileCardMsg {

    void setProfileCardUserId(String id);

    void setProfileCardShowName(String showName);

    void setProfileCardAvatarUrl(String avatarUrl);

    void setProfileCardSignature(String signature);

    /**
     * Receives 0 when "type" is absent.
     */
    void setProfileType(int type);

    void setShopId(String shopId);
}
