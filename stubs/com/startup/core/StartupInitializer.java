// Stand-in for the start-up task framework: no start-up tasks are registered with it here.
package com.startup.core;

import android.app.Application;

public class StartupInitializer {

    public static void init(Application application) {
    }
}
