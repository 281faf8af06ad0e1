// Stand-in for the UserTrack (UT) hit builders: a custom event becomes the map of fields that a
// tracker sends.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

    public static class UTCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public UTCustomHitBuilder(String eventLabel) {
            hit.put("event", eventLabel);
        }

        public UTCustomHitBuilder setDurationOnEvent(long durationMs) {
            hit.put("duration", String.valueOf(durationMs));
            return this;
        }

        public UTCustomHitBuilder setEventPage(String page) {
            hit.put("page", page);
            return this;
        }

        public UTCustomHitBuilder setProperty(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
