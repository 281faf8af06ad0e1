/*
 * Every commit method only writes one debug line through PushLog, so nothing appears once the push
 * log level is above debug. All callers share the same EventTrack instance, and init and uninit
 * only log.
 */
package com.alibaba.tcms.track;

import android.content.Context;

import com.alibaba.tcms.utils.PushLog;

import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the push service's event tracking: events are written to the push log only.
 */
public class EventTrackManager {

    private static final String TAG = "EventTrack";

    public static class EventTrack {

        /**
         * page, realTime and extra are accepted but left out of the line.
         */
        public void commitEvent(String eventId, String page, String name, String arg1, String arg2, Map attachs,
                                boolean realTime, Object extra) {
            PushLog.d(TAG, eventId + " " + name + " " + arg1 + " " + arg2 + " " + attachs);
        }

        /**
         * Everything except realTime is logged, the Properties through its toString.
         */
        public void commitEvent(int logType, String eventId, String page, String arg1, String arg2, String arg3,
                                Properties properties, boolean realTime, String appKey) {
            PushLog.d(TAG, logType + " " + eventId + " " + page + " " + arg1 + " " + arg2 + " " + arg3 + " " + properties + " " + appKey);
        }

        /**
         * page and realTime are not logged.
         */
        public void commitLowEvent(String eventId, String page, String name, String arg1, String arg2, Map attachs,
                                   boolean realTime) {
            PushLog.d(TAG, eventId + " " + name + " " + arg1 + " " + arg2 + " " + attachs);
        }

        /**
         * Same line as the overload above, with crashInfo appended.
         */
        public void commitLowEvent(String eventId, String page, String name, String arg1, String arg2, Map attachs,
                                   String crashInfo, boolean realTime) {
            PushLog.d(TAG, eventId + " " + name + " " + arg1 + " " + arg2 + " " + attachs + " " + crashInfo);
        }
    }

    private static final EventTrack sTrack = new EventTrack();

    public static EventTrack getEventTrack() {
        return sTrack;
    }

    public static void init(Context context) {
        PushLog.d(TAG, "init");
    }

    public static void uninit() {
        PushLog.d(TAG, "uninit");
    }
}
