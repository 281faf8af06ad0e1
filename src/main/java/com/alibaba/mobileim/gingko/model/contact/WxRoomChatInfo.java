/*
 * Holds one group chat room, with its id, name and member ids, and maps it to and from a database
 * row along with the pinyin spellings used for search. The Cursor constructor reads the stored
 * columns, then generateSpell rebuilds the spellings from the name plus the id; setRoomName
 * repeats that step. getContentValues writes the joined spellings only once they have been
 * generated, so the fullname and shortname keys are absent before then.
 */
package com.alibaba.mobileim.gingko.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatInfo;
import com.alibaba.mobileim.utility.PinYinUtil;
import com.taobao.statistic.TBS;

import java.util.List;

public class WxRoomChatInfo implements ISearchable<String>, IRoomChatInfo {

    private static final String TAG = "WxRoomChatInfo";

    private String mRoomId;
    private String mRoomName;
    private String[] mRoomMemberIds;

    /**
     * Split forms of nameSpell and shortname; being transient, Java serialization keeps only the
     * joined strings.
     */
    private transient String[] nameSpells;
    private transient String[] shortNames;
    private boolean isFirstCharChinese;

    /**
     * Joins both member ids and spellings; String.split treats it as a regex that matches a
     * carriage return.
     */
    public static final String SPELL_SPLIT = "\r";

    private String nameSpell;
    private String shortname;


    public WxRoomChatInfo(String roomId, String roomName, String[] members) {
        this.mRoomId = roomId;
        this.mRoomName = roomName;
        this.mRoomMemberIds = members;
    }

    public WxRoomChatInfo(String roomId) {
        this.mRoomId = roomId;
    }

    public String getRoomChatID() {
        return mRoomId;
    }

    public String[] getRoomChatMemberIds() {
        return mRoomMemberIds;
    }

    public String getRoomChatName() {
        return mRoomName;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("roomId", mRoomId);
        values.put("roomName", mRoomName);
        // A null or empty array leaves roomMemberIds out of the row. Each id gets a trailing
        // separator, so {a, b} becomes a, separator, b, separator; split drops the trailing empty
        // piece when the Cursor constructor reads it back.
        if (mRoomMemberIds != null && mRoomMemberIds.length > 0) {
            StringBuffer memberIds = new StringBuffer();
            for (String mid : mRoomMemberIds) {
                memberIds.append(mid).append(SPELL_SPLIT);
            }
            values.put("roomMemberIds", memberIds.toString());
        }
        // Parses the room id as a long, shifts it right 5 bits and masks it to 31 bits, e.g. id
        // 6400 gives 6400 >> 5 = 200. A null or non-numeric id throws NumberFormatException here.
        values.put("time", Long.valueOf(mRoomId) >> 5 & 0x7FFFFFFF);
        if (nameSpell != null) {
            values.put("fullname", nameSpell);
        }
        if (shortname != null) {
            values.put("shortname", shortname);
        }
        return values;
    }

    public WxRoomChatInfo(Cursor c) {
        if (c == null) {
            throw new IllegalArgumentException("cursor null");
        }
        mRoomId = c.getString(c.getColumnIndex("roomId"));
        mRoomName = c.getString(c.getColumnIndex("roomName"));
        String roomMemberIds = c.getString(c.getColumnIndex("roomMemberIds"));
        if (!TextUtils.isEmpty(roomMemberIds)) {
            mRoomMemberIds = roomMemberIds.split(SPELL_SPLIT);
        }

        shortname = c.getString(c.getColumnIndex("shortname"));
        nameSpell = c.getString(c.getColumnIndex("fullname"));
        // generateSpell below overwrites these stored spellings with ones rebuilt from the name
        // and id.
        if (nameSpell != null) {
            nameSpells = nameSpell.split(SPELL_SPLIT);
        }
        String name = getShowName();
        isFirstCharChinese = (!TextUtils.isEmpty(name) && name.length() > 0 && chinesePattern
                .matcher(String.valueOf(name.charAt(0))).matches());
        generateSpell();
    }

    @Override
    public void setRoomChatID(String mRoomId) {
        // Does not rerun generateSpell, so the spellings keep the previous id until the name is
        // set again.
        this.mRoomId = mRoomId;
    }

    @Override
    public void setRoomName(String mRoomName) {
        this.mRoomName = mRoomName;
        generateSpell();
    }

    @Override
    public void setRoomMemberIds(String[] mRoomMemberIds) {
        this.mRoomMemberIds = mRoomMemberIds;
    }

    @Override
    public String getId() {
        return mRoomId;
    }

    @Override
    public String getShowName() {
        return mRoomName;
    }

    @Override
    public String[] getShortPinyins() {
        return shortNames;
    }

    @Override
    public String[] getPinyins() {
        return nameSpells;
    }

    @Override
    public boolean isFirstCharChinese() {
        return isFirstCharChinese;
    }

    @Override
    public String getIcon() {
        return null;
    }

    public void generateSpell() {
        String name = getShowName();
        String uniqueID = getId();
        // Spellings cover the id as well as the name; a null name becomes the text null in this
        // concatenation.
        String content = name + " " + uniqueID;
        if (!TextUtils.isEmpty(content)) {
            PinYinUtil.PinYinResult result = PinYinUtil.generateSpell(content);
            List<String> shortNamesList = result.shortNamesList;
            List<String> nameSpellsList = result.nameSpellsList;
            nameSpells = nameSpellsList.toArray(new String[nameSpellsList.size()]);
            try {
                nameSpell = TextUtils.join(SPELL_SPLIT, nameSpells);
            } catch (OutOfMemoryError error) {
                if (nameSpellsList != null)
                    TBS.Ext.commitEvent(24211, nameSpellsList.size(),
                            nameSpellsList.toString());
            }
            shortNames = shortNamesList.toArray(new String[shortNamesList.size()]);
            try {
                shortname = TextUtils.join(SPELL_SPLIT, shortNames);
            } catch (OutOfMemoryError error) {
                if (shortNamesList != null)
                    TBS.Ext.commitEvent(24211, shortNamesList.size(),
                            shortNamesList.toString());
                WxLog.w(TAG, "generateSpell", error);
            }

            // Same first-character check as the constructor, applied to the name plus id, so it
            // tests the name's first char when the name is non-empty.
            isFirstCharChinese = (!TextUtils.isEmpty(content) && content.length() > 0
                    && chinesePattern.matcher(String.valueOf(content.charAt(0))).matches());
        }
    }

}
