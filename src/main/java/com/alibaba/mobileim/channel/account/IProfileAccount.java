/*
 * Read-only access to a user's profile fields and to a nested group of setting flags.
 * ProfileAccount supplies both from the server's JSON.
 */
package com.alibaba.mobileim.channel.account;

/**
 * The profile of the logged-in user as the server keeps it.
 */
public interface IProfileAccount {

    /**
     * These are the three flags returned by getSettings. ProfileAccount reads each one as 0 when
     * the server omits it.
     */
    interface ISettings {

        int getFriendVerifyFlag();

        int getLogisticsAlarmFlag();

        int getHotBuyAlarmFlag();
    }

    String getProfileName();

    int getUserIdentity();

    String getIsAliEmployee();

    String getAvatarUrl();

    String getSelfDesc();

    int getGender();

    String getPhoneNum();

    String getProvince();

    String getCity();

    String getShopName();

    String getShopUrl();

    long getBuyerRank();

    String getBuyerRankImg();

    long getSellerRank();

    String getSellerRankImg();

    int getTbVipLevel();

    int getSellerChannel();

    String getBgImg();

    ISettings getSettings();
}
