/*
 * Pairs a group map with a contact-list data model. Ordering and equality both go through the
 * group map alone, so the list model plays no part in them.
 */
package com.alibaba.mobileim.model;

import com.alibaba.mobileim.util.GroupMap;
import com.alibaba.mobileim.util.IEqual;

public class ContactGroupModel
  implements IEqual<ContactGroupModel>
{
  private GroupMap mGroupMap;
  private ContactListSimpleDataModel mContactListSimpleDataModel;

  public ContactGroupModel(GroupMap mGroupMap, ContactListSimpleDataModel mContactListSimpleDataModel)
  {
    this.mGroupMap = mGroupMap;
    this.mContactListSimpleDataModel = mContactListSimpleDataModel;
  }

  public GroupMap getGroupMap()
  {
    return this.mGroupMap;
  }

  /**
   * A null n, or a null group map on this instance, throws NullPointerException before any
   * comparison runs.
   */
  public int compareTo(ContactGroupModel n)
  {
    return this.mGroupMap.compareByGroup(n.getGroupMap());
  }

  public boolean isEqual(ContactGroupModel e)
  {
    return this.mGroupMap.isSameGroup(e.mGroupMap);
  }

  public ContactListSimpleDataModel getmContactListSimpleDataModel() {
    return this.mContactListSimpleDataModel;
  }
}
