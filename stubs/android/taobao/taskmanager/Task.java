// Stand-in for the old Taobao client SDK: one job of the TaskManager, with its schedule (next run,
// delay, repeat), its state (0 idle, 1 running, 2 stopped, 3 done or removed), how often it ran,
// and its attributes (the ATTR_ bits).
package android.taobao.taskmanager;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Task {
    /** Runs only once its time has come, never up to a minute early. */
    public static final int ATTR_MUST_ACCURATE = 0x1;
    /** Runs only while a network is connected. */
    public static final int ATTR_MUST_NETWORK = 0x2;
    /** Keeps running while the manager is stopped. */
    public static final int ATTR_PERMANENT = 0x4;
    /** Leaves the manager once done. */
    public static final int ATTR_AUTO_REMOVED = 0x8;

    long next;
    long delay;
    long repeat;
    AtomicInteger attribut = new AtomicInteger();
    final AtomicInteger count = new AtomicInteger();
    final AtomicInteger state = new AtomicInteger();

    /**
     * The job itself, on the manager's thread; true when it is done.
     */
    public abstract boolean call();

    public boolean isMustAccurate() {
        return (attribut.get() & ATTR_MUST_ACCURATE) != 0;
    }

    public boolean isMustNetwork() {
        return (attribut.get() & ATTR_MUST_NETWORK) != 0;
    }

    public boolean isPermanent() {
        return (attribut.get() & ATTR_PERMANENT) != 0;
    }

    public boolean isAutoRemoved() {
        return (attribut.get() & ATTR_AUTO_REMOVED) != 0;
    }

    /** Told on the main thread that the task left the manager. */
    public void onRemove() {
    }

    /** Told on the main thread that the manager stopped the task. */
    public void onStop() {
    }

    /** Told on the main thread that the manager resumed the task. */
    public void onResume() {
    }
}
