/*
 * Models a chat contact whose full key is an 8-character account-type token followed by the
 * account name, and keeps pinyin forms of the name and nickname. Both constructors route through
 * init, which builds the key from the type's token and falls back to the account name when no
 * nickname is given. The static helpers work on raw key strings without building a node, and nodes
 * are ordered by their full key.
 */
package com.alibaba.mobileim.model;

import com.alibaba.mobileim.util.HGB2PINYIN;
import com.alibaba.mobileim.xml.AccountType;

public class ContactNode implements IContactNode, Comparable {
    public String accountRemark = "";
    public String contact;
    public String contactName;
    protected String contactNamePinyin;
    protected AccountType contactType;
    protected String nickName;
    protected String nickNamePinyin;

    public ContactNode(String contactName, AccountType contactType,
            String nickName) {
        init(contactName, contactType, nickName);
    }

    // the first 8 characters of contact are the account type token
    public ContactNode(String contact, String nickName) {
        // A key of 8 characters or fewer has no name part, so the node gets the name "unknown" and
        // the first entry of AccountType.loginTypes as its type.
        if (contact.length() <= 8) {
            init("unknown", (AccountType) AccountType.loginTypes.get(0), nickName);
            return;
        } else {
            init(contact.substring(8), AccountType
                    .findByToken(contact.substring(0, 8)), nickName);
        }

    }

    private void init(String contactName, AccountType contactType,
            String nickName) {
        // If either argument is null, init returns before setting anything, so every field except
        // accountRemark keeps its default null.
        if ((contactType == null) || (contactName == null)) {
            return;
        }

        this.contactType = contactType;
        this.contactName = contactName;
        // The key is rebuilt from the type's own token rather than kept from the caller's string.
        this.contact = (contactType.token + contactName);
        this.contactNamePinyin = HGB2PINYIN.toPinyin(contactName);
        if ((nickName != null) && (nickName.length() != 0)) {
            this.nickName = nickName;
            this.nickNamePinyin = HGB2PINYIN.toPinyin(nickName);
        } else {
            // A null or empty nickname falls back to the account name and reuses its pinyin
            // instead of converting again.
            this.nickName = contactName;
            this.nickNamePinyin = this.contactNamePinyin;
        }
    }

    public static ContactNode getContactNode(String contact) {
        // Keys without a name part give null; an unknown token passes a null type to the
        // constructor, and the node's fields then stay null.
        if (contact.length() <= 8) {
            return null;
        }

        String token = contact.substring(0, 8);
        String name = contact.substring(8);
        return new ContactNode(name, AccountType.findByToken(token), null);
    }

    public static String getShowText(String contact) {
        if (contact.length() <= 8) {
            return null;
        }
        String token = contact.substring(0, 8);
        String name = contact.substring(8);
        return name + "(" + AccountType.findByToken(token).displayName + ")";
    }

    public static String getUnreadMsgCountStr(int count) {
        // Caps the badge text: 10 and above give "9+", while 0 to 9 and negative counts give their
        // decimal form.
        if (count > 9) {
            return "9+";
        }
        return String.valueOf(count);
    }

    public int compareTo(ContactNode other) {
        // Ordering goes by full key, so the type token decides first and the account name breaks
        // ties.
        return this.contact.compareTo(other.contact);
    }

    public int compareTo(Object other) {
        // Bridges the raw Comparable; an argument that is not a ContactNode throws
        // ClassCastException.
        return compareTo((ContactNode) other);
    }

    public String getContactName() {
        return this.contactName;
    }

    public String getContactNamePinyin() {
        return this.contactNamePinyin;
    }

    public AccountType getContactType() {
        return this.contactType;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getNickNamePinyin() {
        return this.nickNamePinyin;
    }

    public String getShowText() {
        return this.nickName + "(" + contactType.displayName + ")";
    }

    public void setNickName(String nickName) {
        // Null, empty or unchanged nicknames are ignored, so pinyin is recomputed only on a real
        // change.
        if ((nickName == null) || (nickName.length() == 0)) {
            return;
        }
        if (this.nickName.equals(nickName)) {
            return;
        }

        this.nickName = nickName;
        this.nickNamePinyin = HGB2PINYIN.toPinyin(nickName);
    }

    public String toString() {
        return this.contactName;
    }
}
