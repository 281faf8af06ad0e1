package com.alibaba.mobileim.lib.model.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.gingko.model.contact.WxContact;
import com.alibaba.mobileim.utility.PinYinUtil;

import java.util.List;

public class Contact extends WxContact implements IYWDBContact {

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
        PinYinUtil.PinYinResult spellResult = PinYinUtil.generateSpell(value);
        List<String> shorts = spellResult.shortNamesList;
        List<String> spells = spellResult.nameSpellsList;
        nameSpells = spells.toArray(new String[spells.size()]);
        shortNames = shorts.toArray(new String[shorts.size()]);
    }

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
}
