/*
 * Getters only, with no setters, so an implementation decides the defaults; in ProfileContact
 * absent text is null and absent numbers are 0, -1 or 2 depending on the field.
 */
package com.alibaba.mobileim.channel.contact;

import java.util.List;

/**
 * A contact's profile as the server gives it.
 */
public interface IProfileContact {

    String getLid();

    String getProfileName();

    String getSelfDesc();

    String getAvatarUrl();

    String getBgImg();

    /**
     * ProfileContact returns 2 when gender is absent.
     */
    int getGender();

    String getRegion();

    String getShopName();

    String getShopUrl();

    int getUserIdentity();

    String getIsAliEmployee();

    /**
     * Can be null when there is no "ext" array, which is different from an empty list.
     */
    List<IContactExt> getContactExt();

    String getPubAccountName();

    String getPubAccountContent();

    long getPubAccountId();

    int getPubAccountFollowFlag();

    /**
     * -1 in ProfileContact when absent.
     */
    long getBuyerRank();

    String getBuyerImg();

    long getSellerRank();

    String getSellerRankImage();

    String getSellerPraiseRate();

    String getDescriptionScore();

    int getDescriptionFlag();

    String getDescriptionRate();

    String getServiceScore();

    int getServiceFlag();

    String getServiceRate();

    String getDeliveryScore();

    int getDeliveryFlag();

    String getDeliveryRate();

    int getVipLevel();

    String getShopBenefit();

    String getBuyerRelation();

    String getCreateTime();
}
