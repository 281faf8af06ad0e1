package com.alibaba.mobileim.tribe;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;

/**
 * 群成员
 */
public class WXTribeMember implements YWTribeMember {

    private final String mUid;
    private long mTribeId;
    private String mTribeNick;
    private int mTribeRole = YWTribeRole.TRIBE_MEMBER.type;

    /**
     * @param uid 带前缀的长userId
     */
    public WXTribeMember(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    @Override
    public String getId() {
        return mUid;
    }

    @Override
    public String getUserId() {
        return AccountUtils.getShortUserID(mUid);
    }

    @Override
    public String getAppKey() {
        return AccountInfoTools.getAppkeyFromUserId(mUid);
    }

    public long getTribeId() {
        return mTribeId;
    }

    public void setTribeId(long tribeId) {
        mTribeId = tribeId;
    }

    @Override
    public String getTribeNick() {
        return mTribeNick;
    }

    public void setTribeNick(String tribeNick) {
        mTribeNick = tribeNick;
    }

    @Override
    public int getTribeRole() {
        return mTribeRole;
    }

    /**
     * @param role 角色描述：host、manager或normal
     */
    public void setRole(String role) {
        mTribeRole = YWTribeRole.getEnumDescription(role).type;
    }

    /**
     * @return 群昵称，没有时为userId
     */
    @Override
    public String getShowName() {
        return TextUtils.isEmpty(mTribeNick) ? getUserId() : mTribeNick;
    }

    /**
     * @param useTribeNick 是否优先用群昵称
     */
    public String getTribeMemberShowName(UserContext userContext, boolean useTribeNick) {
        return useTribeNick ? getShowName() : getUserId();
    }

    @Override
    public String getAvatarPath() {
        return null;
    }
}
