/*
 * Contact model that adds to WxContact an app key override, a clerk, a vip level and its own
 * pinyin arrays. The app key and pinyin getters return the local value when it is set and fall
 * back to the parent's otherwise. generatePureSpell fills the pinyin arrays from any given text,
 * and setUserinfo(Contact) merges a newer profile into this one. It is Parcelable through CREATOR,
 * and database rows are read through setUserinfo(Cursor).
 */
package com.alibaba.mobileim.lib.model.contact;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.gingko.model.contact.WxContact;
import com.alibaba.mobileim.utility.PinYinUtil;

import java.util.List;

public class Contact extends WxContact implements IYWDBContact {

    /**
     * Null until generatePureSpell runs; while null, the pinyin getters use the parent's values.
     */
    protected String[] shortNames;
    protected String[] nameSpells;
    private String appKey;
    private Clerk clerk;
    private int tbVipLevel;

    public Contact(String lid) {
        super(lid);
    }

    public Contact(Parcel parcel) {
        super(parcel);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getAppKey() {
        // An empty local key counts as unset, so the inherited one is returned.
        if (!TextUtils.isEmpty(appKey)) {
            return appKey;
        }
        return super.getAppKey();
    }

    public Clerk getClerk() {
        return clerk;
    }

    public void setClerk(Clerk clerk) {
        this.clerk = clerk;
    }

    public int getTbVipLevel() {
        return tbVipLevel;
    }

    public void setTbVipLevel(int tbVipLevel) {
        this.tbVipLevel = tbVipLevel;
    }

    @Override
    public String[] getPinyins() {
        return nameSpells != null ? nameSpells : super.getPinyins();
    }

    @Override
    public String[] getShortPinyins() {
        return shortNames != null ? shortNames : super.getShortPinyins();
    }

    /**
     * Spells only the given text (a tribe show name, say) instead of the contact's own names.
     */
    public void generatePureSpell(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Both lists are copied into arrays of their exact size, replacing any earlier spelling;
        // an empty value has already returned and left the arrays as they were.
        PinYinUtil.PinYinResult spellResult = PinYinUtil.generateSpell(value);
        List<String> shorts = spellResult.shortNamesList;
        List<String> spells = spellResult.nameSpellsList;
        nameSpells = spells.toArray(new String[spells.size()]);
        shortNames = shorts.toArray(new String[shorts.size()]);
    }

    /**
     * The Parcel constructor rebuilds a Contact, so unparcelling yields this subclass, not a plain
     * WxContact.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /** Reads the row of the contacts table of account userId (see {@link #setUserinfo(Cursor)}). */
    public void setUserinfo(String userId, Cursor cursor) {
        setUserinfo(cursor);
    }

    /**
     * Takes over the profile of another copy of this contact (newer, from the server): every
     * non-empty field of other replaces this one's.
     */
    public void setUserinfo(Contact other) {
        if (other == null) {
            return;
        }
        if (!TextUtils.isEmpty(other.getSignatures())) {
            setSelfDesc(other.getSignatures());
        }
        if (!TextUtils.isEmpty(other.getAvatarPath())) {
            setIconUrl(other.getAvatarPath());
            // A non-empty avatar path also marks the contact as having a head image.
            setHadHead(1);
        }
        if (!TextUtils.isEmpty(other.getUserProfileName())) {
            setNameFromProfile(other.getUserProfileName());
        }
        if (!TextUtils.isEmpty(other.getUserName())) {
            setUserName(other.getUserName());
        }
        if (!TextUtils.isEmpty(other.getRegion())) {
            setRegion(other.getRegion());
        }
        if (!TextUtils.isEmpty(other.getMd5Phone())) {
            setMd5Phone(other.getMd5Phone());
        }
        if (!TextUtils.isEmpty(other.getShopName())) {
            setShopName(other.getShopName());
        }
        // Gender is copied unconditionally, unlike the text fields above.
        setGender(other.getGender());
        // The newer update time wins: an existing 100 against the other's 90 keeps 100.
        setLastUpdateProfile(Math.max(getLastUpdateProfile(), other.getLastUpdateProfile()));
    }
}
