/*
 * Extends IContact with identity codes, user and shop names, a last-update time for the profile
 * that can be both read and set, and flags for seller, blocked and profile-present states.
 */
package com.alibaba.mobileim.lib.presenter.contact;

public interface IIMContact extends IContact {
    /**
     * 消费者身份(普通用户)
     */
    int IDENTITY_CUSTOMER = 1;

    /**
     * 商家身份
     */
    int IDENTITY_BUSINESS = 2;

    /**
     * 物流身份
     */
    int IDENTITY_DELIVERY = 3;

    /**
     * 临时号码身份
     */
    int IDENTITY_TEMP_NUM = 4;

    /**
     * B2C商家身份
     */
    int IDENTITY_B2C_BUSINESS = 22;

    /**
     * C2C商家身份
     */
    int IDENTITY_C2C_BUSINESS = 21;

    /**
     * 阿里商家身份
     */
    int IDENTITY_ALI_BUSINESS = 23;

    String getUserName();

    String getShopName();

    /**
     * profile的最后更新时间
     */
    long getLastUpdateProfile();

    /**
     * The only setter in this interface, so the profile update time is the one value callers can
     * change through it.
     */
    void setLastUpdateProfile(long time);

    /**
     * 是否应该请求服务器
     * @return true，需要请求
     */
    boolean isNeedRequestServer();

    /**
     * 是否为商家
     */
    boolean isSeller();

    /**
     * profile是否存在
     */
    boolean isProfileExists();

    /**
     * 是否被拉黑
     */
    boolean isBlocked();

    int getOnlineStatus();

    /**
     * Redeclared from IContact with the same signature; the override annotation makes the compiler
     * check that it still matches.
     */
    @Override
    String getLid();

    /**
     * 获取用户的昵称
     */
    String getUserProfileName();

}
