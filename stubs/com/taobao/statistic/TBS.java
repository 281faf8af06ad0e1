// Stand-in for the UserTrack (TBS) analytics facade: events are accepted and dropped.
package com.taobao.statistic;

import java.util.Properties;

public class TBS {

    public static void turnDebug() {
    }

    public static void updateUserAccount(String account) {
    }

    public static class Page {
        public static void create(String pageName) {
        }

        public static void create(String pageKey, String pageName) {
        }

        public static void enter(String pageKey) {
        }

        public static void leave(String pageKey) {
        }

        public static void destroy(String pageKey) {
        }

        public static void ctrlClicked(CT type, String control) {
        }

        public static void ctrlClicked(String page, CT type, String control) {
        }
    }

    public static class Adv {
        public static void ctrlClicked(String page, CT type, String control, String... args) {
        }

        public static void ctrlClicked(CT type, String control, String... args) {
        }

        public static void onCaughException(Throwable throwable) {
        }
    }

    public static class Ext {
        public static void commitEvent(int eventId, Object... args) {
        }

        public static void commitEvent(String eventName, Properties properties) {
        }

        public static void commitEvent(String page, int eventId, Object... args) {
        }
    }
}
