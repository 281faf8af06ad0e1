package com.alibaba.mobileim.xblink.util;

import java.util.ArrayList;

/**
 * A list kept in order of priority, highest first; equal priorities keep their order of adding.
 */
public class SimplePriorityList<T extends SimplePriorityList.PriorityInterface> extends ArrayList<T> {

    public interface PriorityInterface {
        int getPriority();
    }

    public SimplePriorityList(int capacity) {
        super(capacity);
    }

    @Override
    public synchronized boolean add(T item) {
        int i = 0;
        while (i < size() && get(i).getPriority() >= item.getPriority()) {
            i++;
        }
        super.add(i, item);
        return true;
    }
}
