package com.alibaba.mobileim.utility;

import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that adapters read on the UI thread, so it may only be changed there; a change from
 * another thread fails in debug builds.
 */
public class UIThreadArrayList<E> extends ArrayList<E> {

    private static void checkThread() {
        if (IMChannel.DEBUG && Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("UIThreadArrayList changed off the UI thread");
        }
    }

    @Override
    public boolean add(E e) {
        checkThread();
        return super.add(e);
    }

    @Override
    public void add(int index, E e) {
        checkThread();
        super.add(index, e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        checkThread();
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        checkThread();
        return super.addAll(index, c);
    }

    @Override
    public E remove(int index) {
        checkThread();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        checkThread();
        return super.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        checkThread();
        return super.removeAll(c);
    }

    @Override
    public void clear() {
        checkThread();
        super.clear();
    }
}
