package com.alibaba.mobileim.model;

import java.util.HashMap;

/**
 * Contacts keyed by contact id. Add, get and remove lock on this instance, but clear and
 * getContacts do not.
 */
public class UserEnginer
{
  private HashMap contacts = new HashMap();

  public ContactModel addUser(ContactModel model)
  {
    synchronized (this)
    {
      // A second add with the same id replaces the entry and returns the old one, or null.
      ContactModel previousUser = (ContactModel)this.contacts.put(model.contact, model);
      return previousUser;
    }
  }

  public void clear() 
  {
    this.contacts.clear();
  }

  /**
   * Returns the live map, not a copy.
   */
  public HashMap getContacts() 
  {
    return this.contacts;
  }

  public ContactModel getUser(String contactId)
  {
    synchronized (this)
    {
      ContactModel user = (ContactModel)this.contacts.get(contactId);
      return user;
    }
  }

  public ContactModel removeUser(String contactId)
  {
    synchronized (this)
    {
      ContactModel removedUser = (ContactModel)this.contacts.remove(contactId);
      return removedUser;
    }
  }
}
