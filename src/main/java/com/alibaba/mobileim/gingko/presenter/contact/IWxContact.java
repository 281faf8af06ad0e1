/*
 * Declares the contact model that presenter code reads: identity and tag, display names scoped to
 * a group by id, buyer and seller ranks with their images, shop scores and rates, public-account
 * fields, VIP levels and online status. It extends IContact with these extra getters and a few
 * setters. It also extends Comparable<IWxContact>, so lists of contacts can be sorted, but the
 * order comes from whichever class implements it. The interface only fixes signatures and int
 * constants; where values are stored and when they refresh is left to implementations.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.lib.model.contact.Clerk;

import java.util.List;

public interface IWxContact extends IContact , Comparable<IWxContact> {

    /**
     * Identity codes run 1 to 4, then 21 to 23 for business kinds, so tests must match exact
     * values rather than ranges; nothing here ties them to getUserIdentity or setIdTag.
     */
    public final static int IDENTITY_CUSTOMER = 1;
    public final static int IDENTITY_BUSINESS = 2;
    public final static int IDENTITY_DELIVERY = 3;
    public final static int IDENTITY_TEMP_NUM = 4;
    public final static int IDENTITY_C2C_BUSINESS= 21;
    public final static int IDENTITY_B2C_BUSINESS= 22;
    public final static int IDENTITY_ALI_BUSINESS= 23;
    /**
     * VIP levels step by 10 from 0, so the three named levels keep their order when compared as
     * plain ints.
     */
    public final static int TB_VIP_LEVEL_NORMAL = 0;
    public final static int TB_VIP_LEVEL_GOLD = 10;
    public final static int TB_VIP_LEVEL_APASS = 20;

    /**
     * 获取用户的lid
     *
     * @return 用户lid
     */
    public abstract String getLid();

    /**
     * 获取发起在线群Id
     * @return groupId
     */
    public abstract long getGroupId();

    /**
     * Takes nothing and returns nothing, so whatever spelling it builds has to live in the
     * implementing object for getTribeNickSpell to read afterwards.
     */
    public void generalTribeNickSpell();

    public String getTribeNickSpell();
    /**
     * 获取用户名称
     *
     * @return 用户名称
     */
    public abstract String getUserName();

    /**
     * 获取用户标志符
     *
     * @return 用户标志符
     */
    public abstract int getIdTag();

    public abstract String getRegion();

    /**
     * 设置标识符
     *
     * @param idTag
     */
    public abstract void setIdTag(int idTag);

    /**
     * 获取用户自己的昵称
     */
    public abstract String getUserProfileName();

    /**
     * 获取用户真实昵称，用于显示名称的优先级中。
     *
     * @return
     */
    public abstract String getLocalName();

    /**
     * 获取在某个组中对应的拼音字段
     *
     * @param contactId
     * @return
     */
    public abstract String getPinyinOfTribeShowName(long contactId);

    /**
     * Group-scoped variants take the group id, so one contact can show a different name and tag in
     * each group it belongs to.
     */
    public abstract String getTribeShowName(long contactId);

    public abstract int getIdTribeTag(long contactId);

    /**
     * Kept as a long next to its setter, so callers can store when the profile was last refreshed
     * and compare that against isNeedRequestServer.
     */
    public abstract long getLastUpdateProfile();

    public abstract void setLastUpdateProfile(long lastUpdateProfile);

    public abstract boolean isNeedRequestServer();

    public abstract boolean isProfileExists();

    public abstract boolean isBlocked();

    public abstract Clerk getClerk();

    /**
     * 获取买家星级image url
     * @return
     */
    public abstract String getBuyerImg();

    /**
     * 获取买家等级
     * @return
     */
    public abstract long getBuyerRank();

    /**
     * 获取卖家星级image url
     * @return
     */
    public abstract String getSellerRankImage();

    /**
     * 获取卖家等级
     * @return
     */
    public abstract long getSellerRank();

    public abstract boolean isSeller();

    public abstract void setTribeNick(String tribenick);

    public abstract String getTribeNick();

    public abstract String getShopUrl();
    public abstract String getCreateDate();
    public abstract String getPubAccountName();
    public abstract String getDescriptionScore();
    public abstract String getDeliveryRate();
    public abstract String getPubAccountContent();
    public abstract String getSellerPraiseRate();
    public abstract int getDeliveryFlag();
    public abstract int getDescriptionFlag();
    public abstract int getServiceFlag();
    public abstract String getShopBenfit();
    public abstract String getRecommendReason();
    public abstract String getServiceRate();
    public abstract String getShopName();
    /**
     * Extension entries come back as a list of IContactExt, so a contact can carry any number of
     * them, including none.
     */
    public abstract List<IContactExt> getContactExt();
    public abstract String getDeliveryScore();
    public abstract int getDistance();
    public abstract String getServiceScore();
    public abstract String getShopRelation();
    public abstract long getPubAccountId();
    public abstract int getPubAccountFollowFlag();
    public abstract String getDescriptionRate();
    public abstract String getProfileCardBackground();

    public abstract int getVipLevel();

    public abstract int getTbVipLevel();

    public abstract int getUserIdentity();

    /**
     * @return 是否阿里员工
     */
    public abstract String getIsAliEmployee();

    /**
     * 返回此联系人的在线状态。
     */
    public int getOnlineStatus();

    /**
     * 是否互粉好友
     * @return
     */
    public boolean isCnhhupanFriend();

}
