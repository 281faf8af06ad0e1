package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * 对wangwangsdk IYWContact进行了扩充
 */
public interface IContact extends IYWContact {

    /**
     * Only 0, 1 and 5 are defined for getType(). Values 2 to 4 have no constant here.
     */
    int TYPE_STRANGER = 0;//陌生人
    int TYPE_FRIEND = 1;
    int TYPE_BLOCK = 5;
    /**
     * 分隔符号
     */
    String SPELL_SPLIT = "\r";
    /**
     * 普通成员 wx client in 0x1,admin in 0x3
     */
    int IDTRIBETAG_ADMIN = 3;
    /**
     * 聊天主持人
     */
    int IDTRIBETAG_HOST = 4;
    /**
     * 在线状态
     * <p/>
     * 0x0 在线
     */
    int ONLINESTATUS_ONLINE = 0;
    /**
     * 该用户没有required的profile field
     */
    int PROFILE_NULL = 0;
    /**
     * 获取profile成功
     */
    int PROFILE_SUCCESS = 1;
    /**
     * 上次获取profile失败
     */
    int PROFILE_NOT_EXISTL = 2;

    /**
     * 获取联系人类型
     *
     * @return 联系人的类型可能是下列值. @see {@link #TYPE_STRANGER} <br/>
     */
    int getType();

    /**
     * 获取该联系人头像的缓存路径
     */
    @Override
    String getAvatarPath();

    /**
     * 返回联系人显示名称
     */
    @Override
    String getShowName();

    String getLid();

    String getFirstChar();

    boolean isFirstCharEnglish();

    /**
     * 联系人的拼音结合，用于根据拼音搜索
     */
    String[] getPinyins();

    /**
     * 联系人的拼音简写结合，用于根据拼音搜索
     */
    String[] getShortPinyins();


    /**
     * contact的签名
     */
    String getSignatures();

    long getGroupId();

    int getMsgRecFlag();
}
