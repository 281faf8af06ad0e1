/*
 * Map whose text form is the contact name stored under the "user" key, or an empty string when
 * that key is absent.
 */
package com.alibaba.mobileim.util;

import com.alibaba.mobileim.model.ContactModel;

import java.util.HashMap;

public class AliHashMap extends HashMap
{
  @Override
  public String toString()
  {
    ContactModel user = (ContactModel)get("user");
    return user != null ? user.getContactName() : "";
  }
}
