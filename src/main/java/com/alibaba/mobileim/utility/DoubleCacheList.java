package com.alibaba.mobileim.utility;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list kept twice: the working copy that every List method reads and changes, each call
 * under {@link #getCacheLock()}, and a published copy that only {@link #sync()} refreshes.
 * Callers that change or walk the working copy in several steps hold the lock around them;
 * readers on other threads that want a stable view take {@link #getSnapshot()}.
 */
public class DoubleCacheList<E> extends AbstractList<E> implements RandomAccess {

    private final Object mLock = new Object();
    private final ArrayList<E> mCache = new ArrayList<E>();
    private volatile List<E> mSnapshot = Collections.emptyList();

    public DoubleCacheList() {
    }

    public DoubleCacheList(Collection<? extends E> items) {
        mCache.addAll(items);
        sync();
    }

    /** The lock of the working copy. */
    public Object getCacheLock() {
        return mLock;
    }

    /** Publishes the working copy as the new snapshot. */
    public void sync() {
        synchronized (mLock) {
            mSnapshot = Collections.unmodifiableList(new ArrayList<E>(mCache));
        }
    }

    /** The copy published by the last {@link #sync()}; it does not change afterwards. */
    public List<E> getSnapshot() {
        return mSnapshot;
    }

    @Override
    public E get(int index) {
        synchronized (mLock) {
            return mCache.get(index);
        }
    }

    @Override
    public int size() {
        synchronized (mLock) {
            return mCache.size();
        }
    }

    @Override
    public E set(int index, E element) {
        synchronized (mLock) {
            return mCache.set(index, element);
        }
    }

    @Override
    public void add(int index, E element) {
        synchronized (mLock) {
            mCache.add(index, element);
            modCount++;
        }
    }

    @Override
    public boolean add(E element) {
        synchronized (mLock) {
            modCount++;
            return mCache.add(element);
        }
    }

    @Override
    public E remove(int index) {
        synchronized (mLock) {
            modCount++;
            return mCache.remove(index);
        }
    }

    @Override
    public boolean remove(Object o) {
        synchronized (mLock) {
            int i = mCache.indexOf(o);
            if (i < 0) {
                return false;
            }
            mCache.remove(i);
            modCount++;
            return true;
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        synchronized (mLock) {
            modCount++;
            return mCache.addAll(c);
        }
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            mCache.clear();
            modCount++;
        }
    }

    @Override
    public boolean contains(Object o) {
        synchronized (mLock) {
            return mCache.contains(o);
        }
    }

    @Override
    public int indexOf(Object o) {
        synchronized (mLock) {
            return mCache.indexOf(o);
        }
    }

    @Override
    public Object[] toArray() {
        synchronized (mLock) {
            return mCache.toArray();
        }
    }

    @Override
    public <T> T[] toArray(T[] a) {
        synchronized (mLock) {
            return mCache.toArray(a);
        }
    }
}
