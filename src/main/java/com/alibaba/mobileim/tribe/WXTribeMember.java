/*
 * A member of one tribe: its long uid, tribe id, nick in the tribe and role type. The short id and
 * app key are derived from the uid on every call. The show name is the tribe nick, or the short id
 * when there is no nick. Its pinyin spellings are built only when asked for and are dropped
 * whenever the uid or the nick changes. The spellings are transient, so after deserialization they
 * come back null and are rebuilt on first use.
 */
package com.alibaba.mobileim.tribe;

import android.text.TextUtils;

import java.io.Serializable;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.PinYinUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeMember;

/**
 * 群成员
 */
public class WXTribeMember implements IXTribeMember, ISearchable<String>, Serializable {

    private String mUid;
    private long mTribeId;
    private String mTribeNick;
    /**
     * A new member counts as an ordinary member until setRole is called.
     */
    private int mTribeRole = YWTribeRole.TRIBE_MEMBER.type;
    /** 显示名的拼音，按需生成，显示名变了就重新生成 */
    private transient String[] mPinyins;
    private transient String[] mShortPinyins;

    public WXTribeMember() {
    }

    /**
     * @param uid 带前缀的长userId
     */
    public WXTribeMember(String uid) {
        mUid = uid;
    }

    @Override
    public String getUid() {
        return mUid;
    }

    @Override
    public void setUid(String uid) {
        mUid = uid;
        // Clearing mPinyins alone is enough, because generateSpell tests only that field. The show
        // name can fall back to the id derived from the uid, so the spellings must be rebuilt.
        mPinyins = null;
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

    @Override
    public void setTribeId(long tribeId) {
        mTribeId = tribeId;
    }

    @Override
    public String getTribeNick() {
        return mTribeNick;
    }

    public void setTribeNick(String tribeNick) {
        mTribeNick = tribeNick;
        // A new nick changes the show name, so the spellings must be built again.
        mPinyins = null;
    }

    @Override
    public void setNick(String nick) {
        setTribeNick(nick);
    }

    @Override
    public int getTribeRole() {
        return mTribeRole;
    }

    /**
     * @param role 角色描述：host、manager或normal
     */
    public void setRole(String role) {
        // The role description is turned into its type number through
        // YWTribeRole.getEnumDescription.
        mTribeRole = YWTribeRole.getEnumDescription(role).type;
    }

    /**
     * @return 群昵称，没有时为userId
     */
    @Override
    public String getShowName() {
        // An empty or null nick falls back to the short id, so the show name follows a change of
        // uid.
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
        // No avatar is kept, so getIcon also returns null.
        return null;
    }

    @Override
    public String[] getShortPinyins() {
        generateSpell();
        return mShortPinyins;
    }

    @Override
    public String[] getPinyins() {
        generateSpell();
        return mPinyins;
    }

    @Override
    public boolean isFirstCharChinese() {
        String name = getShowName();
        // Only the first character is tested; an empty name counts as not Chinese.
        return !TextUtils.isEmpty(name) && chinesePattern.matcher(name.substring(0, 1)).matches();
    }

    @Override
    public String getIcon() {
        return getAvatarPath();
    }

    /**
     * Both arrays are rebuilt together from the current show name the first time either is read
     * after a change.
     */
    private void generateSpell() {
        if (mPinyins == null) {
            PinYinUtil.PinYinResult result = PinYinUtil.generateSpell(getShowName());
            mShortPinyins = result.shortNamesList.toArray(new String[result.shortNamesList.size()]);
            mPinyins = result.nameSpellsList.toArray(new String[result.nameSpellsList.size()]);
        }
    }
}
