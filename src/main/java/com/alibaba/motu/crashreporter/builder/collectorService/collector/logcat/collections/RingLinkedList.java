/*
 * Keeps at most max elements in a LinkedList by evicting the oldest entries from the head when new
 * ones are appended at the tail. Only add(T) and addAll(Collection) insert; the positional and
 * head/tail insertion overrides throw UnsupportedOperationException.
 */
package com.alibaba.motu.crashreporter.builder.collectorService.collector.logcat.collections;

import java.util.Collection;
import java.util.LinkedList;

/**
 * linkedlist ring buffer
 */
public class RingLinkedList<T> extends LinkedList<T>
{

    private final int max;

    public RingLinkedList(int max)
    {
        this.max = max;
    }

    @Override
    public boolean add(T object)
    {

        // Full so drop first one.
        if (size() == max)
        {
            removeFirst();
        }

        return super.add(object);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {

        // Full so drop first X ones.
        int dropFirstX = size() + collection.size() - max;
        if (dropFirstX > 0) {
            // Evicts the overflow before appending. For example, with max 3, size 2 and 2 items
            // being added, dropFirstX is 1, so one oldest element is removed and the list ends at
            // 3.
            removeRange(0, dropFirstX);
        }

        // Calls the superclass positional addAll directly, because this class's own positional
        // overload throws.
        return super.addAll(size(), collection);
    }

    /**
     * Unsupported
     */
    @Override
    public void add(int i, T o)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported
     */
    @Override
    public boolean addAll(int i, Collection<? extends T> collection)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported
     */
    @Override
    public void addFirst(T object)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported
     */
    @Override
    public void addLast(T object)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        // Concatenates each element's text with no separator.
        for (T object : this) {
            ret.append(object.toString());
        }
        return ret.toString();
    }
}
