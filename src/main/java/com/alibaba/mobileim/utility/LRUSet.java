/*
 * Keeps a bounded set of recently used elements on an access-ordered LRUMap, each element mapped
 * to Boolean.TRUE; add, contains, remove, size and clear lock the set itself.
 */
package com.alibaba.mobileim.utility;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A set that keeps at most maxSize elements, dropping the least recently added or checked.
 */
public class LRUSet<E> extends AbstractSet<E> {

    private final LRUMap<E, Boolean> map;

    public LRUSet(int maxSize) {
        map = new LRUMap<E, Boolean>(maxSize);
    }

    @Override
    public synchronized boolean add(E e) {
        return map.put(e, Boolean.TRUE) == null;
    }

    @Override
    public synchronized boolean contains(Object o) {
        // get on the access-ordered map moves a found element to the newest end, so checking an
        // element keeps it from being dropped next.
        return map.get(o) != null;
    }

    @Override
    public synchronized boolean remove(Object o) {
        return map.remove(o) != null;
    }

    @Override
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public synchronized int size() {
        return map.size();
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }
}
