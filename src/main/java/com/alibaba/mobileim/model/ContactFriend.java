/*
 * Represents one address-book contact that may also carry a server account, and exposes it through
 * the Contact interface. Contacts creates it from a phone number and a local name. setFriendInfo
 * then adds the account fields from server JSON, and generateSpell derives spellings from the
 * local name. The spelling arrays are transient and are rebuilt on demand from their joined
 * strings.
 */
package com.alibaba.mobileim.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AccountFormatter;
import unnamed.Contact;
import unnamed.MessengerAppHelper;

public class ContactFriend
  implements Contact, Serializable, Comparable
{
  private static final transient String SPELL_SPLIT = "\r";
  private static final long serialVersionUID = -6512751681450767518L;
  public static final int TYPE_LOCAL_CONTACT = 0;
  public static final int TYPE_STRANGER = 1;
  public static final int TYPE_FIREND = 2;
  /**
   * Holds one of the TYPE_ values. getRelationShip and setRelationShip read and write this same
   * field.
   */
  private int type;
  private String userId;
  private String userName;
  private String localName;
  private String phoneNum;
  private String headPath;
  private String md5Phone;
  /**
   * setFriendInfo sets 1 or 0 for its two gender literals and -1 for any other value. The default
   * is also 0.
   */
  private int mGender;
  private String nameSpell;
  private String shortname;
  private transient String[] nameSpells;
  private transient String[] shortNames;
  private transient boolean checked;

  /**
   * Casts and delegates to compareTo(ContactFriend), so comparing with any other type throws
   * ClassCastException.
   */
  @Override
  public int compareTo(Object other)
  {
    return compareTo((ContactFriend)other);
  }

  public String getUserId() {
    return this.userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return this.userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getLocalName() {
    return this.localName;
  }

  public void setLocalName(String localName) {
    this.localName = localName;
  }

  public String getHeadPath() {
    return this.headPath;
  }

  public void setHeadPath(String headPath) {
    this.headPath = headPath;
  }

  public String getPhoneNum() {
    return this.phoneNum;
  }

  public void setPhoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }

  @Override
  public int getType() {
    return this.type;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * Orders by md5Phone, with entries that lack one placed last. If the argument or its md5Phone is
   * null, the result is 1 even when this md5Phone is null too.
   */
  public int compareTo(ContactFriend r)
  {
    if ((r == null) || (r.md5Phone == null)) return 1;
    if (this.md5Phone == null) return -1;

    return this.md5Phone.compareTo(r.md5Phone);
  }

  /**
   * Each key is read separately, and a missing key keeps the earlier value. An empty name falls
   * back to the formatted userId read just above; with no userId, userName is left unchanged.
   */
  public void setFriendInfo(JSONObject obj) {
    if (obj != null) {
      try {
        this.userId = obj.getString("user_id");
      }
      catch (Exception e)
      {
      }
      try
      {
        String name = obj.getString("name");

        if (!TextUtils.isEmpty(name))
          this.userName = name;
        else if (this.userId != null)
          this.userName = AccountFormatter.formatAccount(this.userId);
      }
      catch (Exception e)
      {
      }
      try
      {
        this.headPath = obj.getString("avatar");
      }
      catch (Exception e)
      {
      }
      try
      {
        this.md5Phone = obj.getString("md5_phone");
      }
      catch (Exception e)
      {
      }
      try
      {
        String g = obj.getString("gender");

        if ("男".equals(g))
          this.mGender = 1;
        else if ("女".equals(g))
          this.mGender = 0;
        else
          this.mGender = -1;
      }
      catch (Exception e)
      {
      }
    }
  }

  public String getMd5Phone() {
    return this.md5Phone;
  }

  public void setMd5Phone(String md5Phone) {
    this.md5Phone = md5Phone;
  }

  public void setGender(int gender) {
    this.mGender = gender;
  }

  /**
   * Uses the account id, and falls back to the phone number for contacts that have no account.
   */
  @Override
  public String getId()
  {
    return !TextUtils.isEmpty(this.userId) ? this.userId : this.phoneNum;
  }

  /**
   * The local address-book name is the display name, and the server userName is returned as
   * getShowContent.
   */
  @Override
  public String getShowName()
  {
    return this.localName;
  }

  @Override
  public String getShowImagePath()
  {
    return this.headPath;
  }

  @Override
  public String getShowContent()
  {
    return this.userName;
  }

  @Override
  public int getGender()
  {
    return this.mGender;
  }

  /**
   * Contacts have no distance, so this always returns 0; getOnline does the same for online state.
   */
  @Override
  public int getDistance()
  {
    return 0;
  }

  @Override
  public int getRelationShip()
  {
    return this.type;
  }

  @Override
  public void setRelationShip(int relationShip)
  {
    this.type = relationShip;
  }

  @Override
  public boolean isChecked()
  {
    return this.checked;
  }

  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  @Override
  public int getOnline()
  {
    return 0;
  }

  @Override
  public String getShortname() {
    return this.shortname;
  }

  /**
   * Splits the joined string on the first call, which is needed after deserialization, and caches
   * the result until generateSpell replaces it.
   */
  @Override
  public String[] getShortNames() {
    if ((this.shortNames == null) && (!TextUtils.isEmpty(this.shortname))) {
      this.shortNames = this.shortname.split(SPELL_SPLIT);
    }
    return this.shortNames;
  }

  @Override
  public String[] getNameSpells() {
    if ((this.nameSpells == null) && (!TextUtils.isEmpty(this.nameSpell))) {
      this.nameSpells = this.nameSpell.split(SPELL_SPLIT);
    }
    return this.nameSpells;
  }

  // Builds every combination of full spellings and initials for the local name.
  public void generateSpell()
  {
    // Uses the same combination logic as BaseUser.generateSpell, but applies it to localName.
    String name = this.localName;
    if (!TextUtils.isEmpty(name)) {
      List shorts = new ArrayList();
      List spells = new ArrayList();
      int len = name.length();
      for (int i = 0; i < len; i++) {
        List chars = MessengerAppHelper.getSpellings(name.charAt(i));
        if ((chars != null) && (chars.size() > 0)) {
          int shortsLen = shorts.size();

          List shorts2 = new ArrayList();
          List spells2 = new ArrayList();

          for (int j = 0; j < chars.size(); j++) {
            String strs = (String)chars.get(j);

            if (strs != null) {
              if (shortsLen == 0) {
                shorts2.add(String.valueOf(strs.charAt(0)));
                spells2.add(strs);
              }
              else {
                for (int k = 0; k < shortsLen; k++) {
                  shorts2.add((String)shorts.get(k) + String.valueOf(strs.charAt(0)));

                  spells2.add((String)spells.get(k) + strs);
                }
              }
            }
          }
          if (shorts2.size() > 0) {
            shorts.clear();
            shorts.addAll(shorts2);
            spells.clear();
            spells.addAll(spells2);
          }
        }
      }
      this.nameSpells = new String[spells.size()];
      spells.toArray(this.nameSpells);
      this.nameSpell = TextUtils.join(SPELL_SPLIT, this.nameSpells);

      this.shortNames = new String[shorts.size()];
      shorts.toArray(this.shortNames);
      this.shortname = TextUtils.join(SPELL_SPLIT, this.shortNames);
    }
  }

  @Override
  public long getLongId()
  {
    // Contacts have only string ids, so this always throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public String getTribeNick() {
    return null;
  }

  @Override
  public String getTribeNickSpell() {
    return null;
  }
}
