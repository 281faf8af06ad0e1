// Stand-in for the UserTrack (UT) page-hit helper: page events are accepted and dropped.
package com.ut.mini;

public class UTPageHitHelper {
    private static final UTPageHitHelper instance = new UTPageHitHelper();

    public static UTPageHitHelper getInstance() {
        return instance;
    }

    public void pageAppear(Object page) {
    }

    public void pageDisAppear(Object page) {
    }
}
