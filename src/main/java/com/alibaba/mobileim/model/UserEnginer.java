/*
 * Maps contact ids to ContactModel objects. Add, get and remove lock on this instance. getContacts
 * returns the live map itself, so changes through it bypass that lock.
 */
package com.alibaba.mobileim.model;

import java.util.HashMap;

public class UserEnginer
{
  private HashMap contacts = new HashMap();

  public ContactModel addUser(ContactModel model)
  {
    synchronized (this)
    {
      // Keyed by model.contact, so adding a second model with the same id replaces the first and
      // returns it; otherwise null is returned.
      return (ContactModel)this.contacts.put(model.contact, model);
    }
  }

  public void clear() 
  {
    this.contacts.clear();
  }

  public HashMap getContacts() 
  {
    return this.contacts;
  }

  public ContactModel getUser(String contactId)
  {
    synchronized (this)
    {
      return (ContactModel)this.contacts.get(contactId);
    }
  }

  public ContactModel removeUser(String contactId)
  {
    synchronized (this)
    {
      return (ContactModel)this.contacts.remove(contactId);
    }
  }
}
