/*
 * Keeps a synchronized list keyed by an id (user id for BaseUser items, toString otherwise) and
 * tells listeners after every invalidate, update or clear. Item access locks mItems and listener
 * access locks mListeners. Notification runs outside both locks on a copy of the listener list, so
 * a listener may add or remove listeners while being called.
 */
package unnamed;

import com.alibaba.mobileim.model.BaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 按id保存的列表，变化时通知监听者
 */
public class BaseContactList {

    /**
     * 列表内容变化
     */
    public interface Listener {
        void onListChanged();
    }

    /**
     * Guarded by its own monitor; subclasses touching it should lock it the same way.
     */
    protected final List<Object> mItems = new ArrayList<Object>();

    private final List<Listener> mListeners = new ArrayList<Listener>();

    /**
     * 列表项的id：用户取userId，其他取toString
     */
    protected String idOf(Object item) {
        // A null item gives the string "null", so null items share one id.
        return item instanceof BaseUser ? ((BaseUser) item).getUserId() : String.valueOf(item);
    }

    /**
     * 去掉该id的旧项
     */
    public void invalidate(String id) {
        synchronized (mItems) {
            // Walks backwards so removing an index does not shift entries still to visit; every
            // match is removed, not just the first. A null id removes nothing but still notifies.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                if (id != null && id.equals(idOf(mItems.get(i)))) {
                    mItems.remove(i);
                }
            }
        }
        notifyChanged();
    }

    /**
     * 加入或替换同id的项
     */
    public void update(Object item) {
        String id = idOf(item);
        synchronized (mItems) {
            int index = -1;
            for (int i = 0; i < mItems.size(); i++) {
                // Replaces only the first match and keeps its position; with no match the item is
                // appended at the end.
                if (id != null && id.equals(idOf(mItems.get(i)))) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                mItems.set(index, item);
            } else {
                mItems.add(item);
            }
        }
        notifyChanged();
    }

    public int getCount() {
        synchronized (mItems) {
            return mItems.size();
        }
    }

    public Object get(int position) {
        synchronized (mItems) {
            // Out-of-range positions give null instead of throwing.
            return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
        }
    }

    public void clear() {
        synchronized (mItems) {
            mItems.clear();
        }
        notifyChanged();
    }

    public void addListener(Listener listener) {
        synchronized (mListeners) {
            // Duplicate listeners are ignored, so each is called once per change.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    protected void notifyChanged() {
        List<Listener> listeners;
        synchronized (mListeners) {
            // Copying under the lock lets listeners run without holding it.
            listeners = new ArrayList<Listener>(mListeners);
        }
        for (Listener l : listeners) {
            l.onListChanged();
        }
    }
}
