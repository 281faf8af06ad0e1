/*
 * Keeps a snapshot of the address book and builds the upload request of hashed phone numbers.
 * Callers stage every current phone with putPhone and then call generJsonObject. It returns a
 * request when a phone is new, when nothing has been uploaded yet, or when the count changed. In
 * every case it promotes the staged map to the saved one. md5PhoneMap maps each hash back to its
 * raw number and is rebuilt under the shared static lock.
 */
package com.alibaba.mobileim.model;

import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MessengerAppHelper;

public class Contacts
  implements Serializable
{
  public static final Object lock = new Object();
  public static final String PHONE_MD5_FIX = "<phone-md5-salt>";
  public static final String CONTACT_PATH = "contacts.obj";
  private static final long serialVersionUID = -5708410997319764898L;
  private transient boolean contactAdd;
  private boolean updateToServer;
  private Map contactFriendMap = new LinkedHashMap();
  /**
   * This map is transient, so readObject recreates it after deserialization.
   */
  private transient Map newContactFriendMap = new LinkedHashMap();
  private Map md5PhoneMap = new HashMap();

  /**
   * Reuses the saved ContactFriend for a known phone, which keeps its server fields, and sets
   * contactAdd for a new phone. Empty phones are ignored.
   */
  public void putPhone(String phone, String name) {
    if (!TextUtils.isEmpty(phone)) {
      ContactFriend cf = (ContactFriend)this.contactFriendMap.get(phone);

      if (cf == null) {
        cf = new ContactFriend();
        cf.setPhoneNum(phone);
        this.contactAdd = true;
      }
      cf.setLocalName(name);

      this.newContactFriendMap.put(phone, cf);
    }
  }

  public JSONObject generJsonObject()
  {
    // The size check catches removals. For example, three saved phones and two staged phones, with
    // none new, still produce a request.
    if ((this.contactAdd) || (!this.updateToServer) || 
      (this.contactFriendMap.size() != this.newContactFriendMap.size())) {
      JSONObject obj = new JSONObject();
      JSONObject data = new JSONObject();
      JSONArray arr = new JSONArray();
      int contactlistNum = 0;
      if (this.md5PhoneMap == null) {
        this.md5PhoneMap = new HashMap();
      }

      synchronized (lock)
      {
        this.md5PhoneMap.clear();

        for (Map.Entry contactFriendEntry : (Set<Map.Entry>) this.newContactFriendMap.entrySet()) {
          String phoneNum = (String)contactFriendEntry.getKey();

          String phone = MessengerAppHelper.extractPhoneNumber(phoneNum);

          // Numbers that extract to an empty string are left out of the request and of
          // md5PhoneMap, but they stay in the staged map.
          if (phone.length() > 0) {
            String phoneMD5 = MessengerAppHelper.md5WithSalt(phone, "<phone-md5-salt>");
            ContactFriend cf = (ContactFriend)contactFriendEntry.getValue();
            cf.generateSpell();

            cf.setMd5Phone(phoneMD5);
            JSONObject jasonObject = new JSONObject();
            this.md5PhoneMap.put(phoneMD5, phoneNum);
            try {
              jasonObject.put("phone", phoneMD5);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            arr.put(jasonObject);
            contactlistNum++;
          }

        }

      }

      // When no number was usable, the method falls through and returns null, as it does when
      // nothing changed.
      if (contactlistNum > 0) {
        try {
          data.put("contacts", arr);

          data.put("contacts_num", contactlistNum);
          obj.put("data", data);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        copyNewToOld();

        return obj;
      }
    }
    copyNewToOld();
    return null;
  }

  private void copyNewToOld() {
    synchronized (lock) {
      this.contactFriendMap.clear();
      this.contactFriendMap.putAll(this.newContactFriendMap);
    }
  }

  public Map getContactFriendMap() {
    return this.contactFriendMap;
  }

  public Map getMd5PhoneMap() {
    return this.md5PhoneMap;
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();

    this.newContactFriendMap = new LinkedHashMap();
  }

  public boolean isUpdateToServer() {
    return this.updateToServer;
  }

  public void setUpdateToServer(boolean updateToServer) {
    this.updateToServer = updateToServer;
  }
}
