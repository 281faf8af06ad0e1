/*
 * List of IEqual items that routes add to a subclass's addItem. It can also remove the first item
 * that isEqual a given one, returning that item's old index or -1.
 */
package com.alibaba.mobileim.util;

import java.util.ArrayList;

public abstract class AliArrayList extends ArrayList
{
  public abstract boolean addItem(IEqual item);

  @Override
  public boolean add(Object object)
  {
    // Objects that are not IEqual fail this cast.
    return addItem((IEqual)object);
  }

  public int removeEqual(IEqual object) {
    for (int i = 0; i < size(); i++) {
      IEqual item = (IEqual)get(i);
      if (item.isEqual(object)) {
        remove(i);
        return i;
      }
    }
    return -1;
  }
}
