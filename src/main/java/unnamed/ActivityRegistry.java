/*
 * Process-wide singleton map from class name to a live activity, with every access synchronized on
 * the registry.
 */
package unnamed;

import com.alibaba.mobileim.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类名登记的已打开界面，每个类名一个
 */
public class ActivityRegistry {

    private static final ActivityRegistry sInstance = new ActivityRegistry();

    private final Map<String, BaseActivity> mActivities = new HashMap<String, BaseActivity>();

    public static ActivityRegistry getInstance() {
        return sInstance;
    }

    /**
     * Registering again under the same name replaces the earlier activity.
     */
    public synchronized void register(String className, BaseActivity activity) {
        mActivities.put(className, activity);
    }

    /**
     * Gives null when nothing is registered under the name.
     */
    public synchronized BaseActivity get(String className) {
        return mActivities.get(className);
    }

    public synchronized void unregister(String className) {
        mActivities.remove(className);
    }
}
