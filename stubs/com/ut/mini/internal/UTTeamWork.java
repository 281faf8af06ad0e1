// Stand-in for the UserTrack (UT) SDK's real-time debug switch: nothing is uploaded.
package com.ut.mini.internal;

import java.util.Map;

public class UTTeamWork {
    private static final UTTeamWork instance = new UTTeamWork();

    public static UTTeamWork getInstance() {
        return instance;
    }

    public void turnOnRealTimeDebug(Map<String, String> params) {
    }
}
