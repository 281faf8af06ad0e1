// Stand-in for the UserTrack (UT) page tracker: page events are accepted and dropped.
package com.ut.mini;

import java.util.Map;

public class UTTracker {

    public void pageAppear(Object page) {
    }

    public void pageAppear(Object page, String pageName) {
    }

    public void pageDisAppear(Object page) {
    }

    public void updatePageName(Object page, String pageName) {
    }

    public void send(Map<String, String> hit) {
    }
}
