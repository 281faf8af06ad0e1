// Stand-in for the UserTrack (TBS) analytics engine of one SDK inside the app: events are
// accepted and dropped.
package com.taobao.statistic;

import android.content.Context;

public class TBSAE {
    public final Page page = new Page();
    public final Adv adv = new Adv();
    public final CrashHandler crashHandler = new CrashHandler();

    public TBSAE(Context context, String name) {
    }

    public void setKey(String appKey, String secret) {
    }

    public void setChannel(String channel) {
    }

    public void turnDebug() {
    }

    public void init() {
    }

    public void uninit() {
    }

    public void updateUserAccount(String account) {
    }

    public class Page {
        public void create(String pageName) {
        }

        public void enter(String pageName) {
        }

        public void leave(String pageName) {
        }

        public void destroy(String pageName) {
        }

        public void goBack() {
        }

        public void ctrlClicked(CT type, String control) {
        }

        public void itemSelected(CT type, String control, int index) {
        }
    }

    public class Adv {
        public void ctrlClicked(CT type, String control, String... args) {
        }
    }

    public class CrashHandler {
        public void turnOn() {
        }
    }
}
