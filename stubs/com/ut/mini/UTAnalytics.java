// Stand-in for the UserTrack (UT) analytics SDK: nothing is collected or uploaded.
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();
    private final UTTracker defaultTracker = new UTTracker();

    public static UTAnalytics getInstance() {
        return instance;
    }

    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
    }

    public void updateUserAccount(String nick, String userId) {
    }

    public void turnOnDebug() {
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }
}
