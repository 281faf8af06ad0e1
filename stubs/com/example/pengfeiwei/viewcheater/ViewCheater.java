// Stand-in for the ViewCheater UI-inspection debug tool: it inspects nothing and takes no
// screenshots.
package com.example.pengfeiwei.viewcheater;

import android.app.Activity;

public class ViewCheater {
    private static final ViewCheater instance = new ViewCheater();

    public static ViewCheater getInstance() {
        return instance;
    }

    public void register(Activity target) {
    }

    public void updateUIHierarchy(Activity activity) {
    }

    public void shutDown() {
    }

    public String getScrenshotPath() {
        return null;
    }
}
