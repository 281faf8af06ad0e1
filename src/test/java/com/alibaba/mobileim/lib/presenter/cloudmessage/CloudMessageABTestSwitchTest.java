/*
 * Saves a config with cloudMessageABTest "50" for each of 40 user ids and collects each user's
 * switch value. The "data" entry is a JSON string nested inside the outer object. Both true and
 * false must turn up among the 40.
 */
package com.alibaba.mobileim.lib.presenter.cloudmessage;

import static org.junit.Assert.assertEquals;

import com.alibaba.mobileim.config.ConfigManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The roaming messages' A/B switch: the configured share of users loads them the new way.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageABTestSwitchTest {

    @Test
    public void aHalfRolloutPutsSomeUsersOnTheNewWayAndSomeOnTheOld() throws Exception {
        Set<Boolean> ways = new HashSet<Boolean>();
        for (int i = 0; i < 40; i++) {
            String user = "cnhhupanab" + i;
            ConfigManager.saveConfig(user, "im.android",
                    new JSONObject().put("data", new JSONObject().put("cloudMessageABTest", "50").toString()));
            ways.add(CloudMessageABTestSwitch.getInstance(user).getSwitch());
        }
        // Two distinct values means at least one user got each way.
        assertEquals(2, ways.size());
    }
}
