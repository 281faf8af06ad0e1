/*
 * A thread-safe set whose members are the keys of a WeakHashMap, so an element drops out once
 * nothing else references it. Every operation synchronizes on the set, and iteration walks a
 * snapshot list, so changes made during a loop never raise ConcurrentModificationException.
 */
package com.alibaba.wxlib.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A set that does not keep its members alive.
 */
public class WXWeakHashSet<E> extends AbstractSet<E> {

    private final java.util.Set<E> mSet = Collections.newSetFromMap(new WeakHashMap<E, Boolean>());

    @Override
    public synchronized boolean add(E e) {
        return mSet.add(e);
    }

    @Override
    public synchronized boolean remove(Object o) {
        return mSet.remove(o);
    }

    @Override
    public synchronized boolean contains(Object o) {
        return mSet.contains(o);
    }

    @Override
    public synchronized Iterator<E> iterator() {
        // The snapshot holds strong references, so its elements stay alive until the iterator is
        // released.
        final Iterator<E> it = new java.util.ArrayList<E>(mSet).iterator();
        return new Iterator<E>() {
            private E mLast;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public E next() {
                mLast = it.next();
                return mLast;
            }

            @Override
            public void remove() {
                // Removes the element from the snapshot first and then from the real set, which
                // takes the set's lock.
                it.remove();
                WXWeakHashSet.this.remove(mLast);
            }
        };
    }

    @Override
    public synchronized int size() {
        return mSet.size();
    }
}
