/*
 * Sends the add, remove, removeAll, addAll and clear overloads of an ArrayList through onUIThread.
 * On the main looper's thread the change runs at once. From any other thread it is handed to
 * SyncRunInMainThread.syncRun, and the value the change stored in a holder is returned. Reads such
 * as get, size and iteration are not wrapped and run on the calling thread.
 */
package com.alibaba.mobileim.utility;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that adapters read on the UI thread, so it is only changed there: a change made on
 * another thread (a pushed message) runs on the UI thread, and the caller waits for it.
 */
public class UIThreadArrayList<E> extends ArrayList<E> {

    /**
     * One list change that returns what its overridden method returns, or Void for methods with no
     * result.
     */
    private interface Change<T> {
        T run();
    }

    @SuppressWarnings("unchecked")
    private <T> T onUIThread(final Change<T> change) {
        // Comparing loopers tells whether the caller is already on the main thread; there the
        // change runs directly instead of being handed to that same thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return change.run();
        }
        // A one-element array lets the anonymous Runnable pass the result back, since a captured
        // local must be final.
        final Object[] result = new Object[1];
        new SyncRunInMainThread().syncRun(new Runnable() {
            @Override
            public void run() {
                result[0] = change.run();
            }
        });
        return (T) result[0];
    }

    @Override
    public boolean add(final E e) {
        return onUIThread(new Change<Boolean>() {
            public Boolean run() {
                // The qualified super reaches ArrayList's own method; a plain add here would go
                // back into onUIThread.
                return UIThreadArrayList.super.add(e);
            }
        });
    }

    @Override
    public void add(final int index, final E e) {
        onUIThread(new Change<Void>() {
            public Void run() {
                UIThreadArrayList.super.add(index, e);
                return null;
            }
        });
    }

    @Override
    public boolean addAll(final Collection<? extends E> c) {
        return onUIThread(new Change<Boolean>() {
            public Boolean run() {
                return UIThreadArrayList.super.addAll(c);
            }
        });
    }

    @Override
    public boolean addAll(final int index, final Collection<? extends E> c) {
        return onUIThread(new Change<Boolean>() {
            public Boolean run() {
                return UIThreadArrayList.super.addAll(index, c);
            }
        });
    }

    @Override
    public E remove(final int index) {
        return onUIThread(new Change<E>() {
            public E run() {
                return UIThreadArrayList.super.remove(index);
            }
        });
    }

    @Override
    public boolean remove(final Object o) {
        return onUIThread(new Change<Boolean>() {
            public Boolean run() {
                return UIThreadArrayList.super.remove(o);
            }
        });
    }

    @Override
    public boolean removeAll(final Collection<?> c) {
        return onUIThread(new Change<Boolean>() {
            public Boolean run() {
                return UIThreadArrayList.super.removeAll(c);
            }
        });
    }

    @Override
    public void clear() {
        onUIThread(new Change<Void>() {
            public Void run() {
                UIThreadArrayList.super.clear();
                return null;
            }
        });
    }
}
