/*
 * Holds the settings for a new tribe: its name, head image URL, type, check mode, initial members
 * and the cloud-recent-messages flag. YWTribeManagerImpl.createTribe treats a null type as a
 * chatting tribe and sends the check mode and flag as tribe properties. It turns each user into a
 * long id with the account's own app key, and sets a non-empty head image with a separate request.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

import java.util.List;

/**
 * 建群参数
 */
public class YWTribeCreationParam {

    private String mTribeName;
    private String mHeadImageUrl;
    private YWTribeType mTribeType;
    private int mCheckmode;
    private List<String> mUsers;
    private boolean mCloudRecentMsgsFlag;

    public String getTribeName() {
        return mTribeName;
    }

    public void setTribeName(String tribeName) {
        mTribeName = tribeName;
    }

    public String getHeadImageUrl() {
        return mHeadImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        mHeadImageUrl = headImageUrl;
    }

    public YWTribeType getTribeType() {
        return mTribeType;
    }

    public void setTribeType(YWTribeType tribeType) {
        mTribeType = tribeType;
    }

    public int getCheckmode() {
        return mCheckmode;
    }

    public void setCheckmode(int checkmode) {
        mCheckmode = checkmode;
    }

    public boolean getCloudRecentMsgsFlag() {
        return mCloudRecentMsgsFlag;
    }

    /**
     * @param flag 新成员是否可看最近的云端消息
     */
    public void setCloudRecentMsgsFlag(boolean flag) {
        mCloudRecentMsgsFlag = flag;
    }

    public List<String> getUsers() {
        return mUsers;
    }

    public void setUsers(List<String> users) {
        mUsers = users;
    }
}
