/*
 * Holds one user's profile and moves it between three forms: a server JSON object, a database row
 * and Java serialization. setUserinfo(JSONObject) fills the name, description and avatar,
 * getContentValues writes the row, and setUserinfo(Cursor) reads the row back. generateSpell
 * builds every full spelling and every initials string for the shown name. It keeps them both as
 * arrays and as separator-joined strings, and only the joined strings are kept by the row and by
 * serialization.
 */
package com.alibaba.mobileim.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountFormatter;
import unnamed.MessengerAppHelper;

public class BaseUser implements Serializable
{
  private static final long serialVersionUID = -6640816702717474512L;
  public static final int ONLINE_STATUS = 0;
  public static final int OFFLINE_STATUS = 1;
  public static final int TYPE_NEW = 1;
  public static final int TYPE_ISNOT_NEW = 0;
  /**
   * Separator between spelling variants in nameSpell and shortname. generateSpell joins with it
   * and setUserinfo(Cursor) splits on it, so both sides must use the same value.
   */
  protected static final transient String SPELL_SPLIT = "\r";
  protected String userId;
  protected String userName;
  protected String userProfileName;
  protected String iconUrl;
  protected int relationShip;
  private transient boolean isChecked;
  protected String selfDesc;
  /**
   * setUserinfo(JSONObject) sets this to 1 when iconUrl is non-empty and to 2 when it is empty. It
   * stays 0 until then.
   */
  private int hadHead;
  private String nameSpell;
  private String shortname;
  /**
   * These arrays are transient and getNameSpells and getShortNames return them unchanged, so after
   * deserialization they are null until generateSpell or setUserinfo(Cursor) runs.
   */
  private transient String[] nameSpells;
  private transient String[] shortNames;
  private transient int online;

  public BaseUser(String userId)
  {
    this.userId = userId;
  }

  /**
   * When the name is null or empty, this falls back to the account formatted from userId, so every
   * call sets userProfileName.
   */
  public void setNameFromProfile(String userProfileName) {
    if (!TextUtils.isEmpty(userProfileName))
      this.userProfileName = userProfileName;
    else
      this.userProfileName = AccountFormatter.formatAccount(this.userId);
  }

  /**
   * Each key is read separately, so a missing key does not stop the rest. A missing self_desc or
   * avatar keeps the earlier value, and hadHead is then computed from that earlier iconUrl.
   */
  public void setUserinfo(JSONObject obj)
  {
    if (obj != null) {
      try {
        setNameFromProfile(obj.getString("name"));
      } catch (Exception e) {
        setNameFromProfile("");
      }
      try
      {
        this.selfDesc = obj.getString("self_desc");
      }
      catch (JSONException e)
      {
      }
      try {
        this.iconUrl = obj.getString("avatar");
      } catch (JSONException e) {
      }
      if (TextUtils.isEmpty(this.iconUrl))
        this.hadHead = 2;
      else
        this.hadHead = 1;
    }
  }

  /**
   * Returns null when userId is null. fullName and shortName are left out until spellings exist,
   * so the row's stored spellings are not replaced with null.
   */
  public ContentValues getContentValues()
  {
    ContentValues contentValues = null;
    if (this.userId != null) {
      contentValues = new ContentValues();
      contentValues.put("userId", this.userId);
      contentValues.put("nickName", this.userName);
      contentValues.put("headPath", this.iconUrl);
      contentValues.put("selfDesc", this.selfDesc);
      contentValues.put("hadHead", Integer.valueOf(this.hadHead));
      if (this.nameSpell != null)
        contentValues.put("fullName", this.nameSpell);
      if (this.shortname != null)
        contentValues.put("shortName", this.shortname);
    }
    return contentValues;
  }

  /**
   * Reads the columns that getContentValues writes and rebuilds the transient arrays by splitting
   * on SPELL_SPLIT. userId and userProfileName are not taken from the row.
   */
  public void setUserinfo(Cursor cursor)
  {
    if (cursor != null) {
      this.userName = cursor.getString(cursor.getColumnIndex("nickName"));

      this.iconUrl = cursor.getString(cursor
        .getColumnIndex("headPath"));

      this.shortname = cursor.getString(cursor
        .getColumnIndex("shortName"));
      if (this.shortname != null) {
        this.shortNames = this.shortname.split(SPELL_SPLIT);
      }
      this.nameSpell = cursor.getString(cursor
        .getColumnIndex("fullName"));
      if (this.nameSpell != null) {
        this.nameSpells = this.nameSpell.split(SPELL_SPLIT);
      }
      this.selfDesc = cursor.getString(cursor
        .getColumnIndex("selfDesc"));
      this.hadHead = cursor.getInt(cursor
        .getColumnIndex("hadHead"));
    }
  }

  // Builds every combination of full spellings and initials for the shown name.
  public void generateSpell() {
    String name = getShowName();
    if (!TextUtils.isEmpty(name)) {
      List shorts = new ArrayList();
      List spells = new ArrayList();
      int len = name.length();
      for (int i = 0; i < len; i++) {
        // Characters with no spellings are skipped. Each new character multiplies the list: with
        // spellings ab and cd for the first character and ef for the next, spells become [abef,
        // cdef] and shorts become [ae, ce].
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
          // The lists are replaced only when this character added entries, so a character whose
          // spellings are all null keeps the earlier prefixes.
          if (shorts2.size() > 0) {
            shorts.clear();
            shorts.addAll(shorts2);
            spells.clear();
            spells.addAll(spells2);
          }
        }
      }
      // If no character had spellings, both arrays are empty and the joined strings are empty.
      this.nameSpells = new String[spells.size()];
      spells.toArray(this.nameSpells);
      this.nameSpell = TextUtils.join(SPELL_SPLIT, this.nameSpells);

      this.shortNames = new String[shorts.size()];
      shorts.toArray(this.shortNames);
      this.shortname = TextUtils.join(SPELL_SPLIT, this.shortNames);
    }
  }

  public String getUserName() {
    return this.userName;
  }

  public String getUserProfileName() {
    return this.userProfileName;
  }

  public void setUserProfileName(String userProfileName) {
    this.userProfileName = userProfileName;
  }

  /**
   * Returns userName, not userProfileName, and this is the value that generateSpell spells.
   */
  public String getShowName() {
    return this.userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserId() {
    return this.userId;
  }

  public String getSelfDesc() {
    return this.selfDesc;
  }

  public void setSelfDesc(String selfDesc) {
    this.selfDesc = selfDesc;
  }

  public String getIconUrl() {
    return this.iconUrl;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String[] getNameSpells() {
    return this.nameSpells;
  }

  public void setNameSpells(String[] nameSpells) {
    this.nameSpells = nameSpells;
  }

  public String[] getShortNames() {
    return this.shortNames;
  }

  public void setShortNames(String[] shortNames) {
    this.shortNames = shortNames;
  }

  public String getNameSpell() {
    return this.nameSpell;
  }

  public void setNameSpell(String nameSpell) {
    this.nameSpell = nameSpell;
  }

  public String getShortname() {
    return this.shortname;
  }

  public void setShortname(String shortname) {
    this.shortname = shortname;
  }

  public int getHadHead() {
    return this.hadHead;
  }

  public void setHadHead(int hadHead) {
    this.hadHead = hadHead;
  }

  public int getRelationShip()
  {
    return this.relationShip;
  }

  public void setRelationShip(int relationShip) {
    this.relationShip = relationShip;
  }

  public int getOnline() {
    return this.online;
  }

  public void setOnline(int online) {
    this.online = online;
  }

  public boolean isChecked() {
    return this.isChecked;
  }

  public void setChecked(boolean isChecked) {
    this.isChecked = isChecked;
  }
}
