/*
 * Forwards each interface call to the ViewCheater singleton fetched once at construction, skipping
 * the call if that reference is null.
 */
package com.prilalia.library.inf;

import android.app.Activity;

import com.example.pengfeiwei.viewcheater.ViewCheater;

public class PrilaLiaDelegate implements IPrilaLia {
    public static final String CLASS_NAME = "com.example.pengfeiwei.viewcheater.ViewCheater";
    private ViewCheater prilaLia = null;

    /**
     * Package-private, so instances come from the factory, which builds one only after confirming
     * the ViewCheater class can be loaded.
     */
    PrilaLiaDelegate() {
        this.prilaLia = ViewCheater.getInstance();
    }

    @Override // com.prilalia.library.inf.IPrilaLia
    public void register(Activity target) {
        if (this.prilaLia != null) {
            this.prilaLia.register(target);
        }
    }

    @Override // com.prilalia.library.inf.IPrilaLia
    public void updateUIHierarchy(Activity activity) {
        if (this.prilaLia != null) {
            this.prilaLia.updateUIHierarchy(activity);
        }
    }

    @Override // com.prilalia.library.inf.IPrilaLia
    public void shutDown() {
        if (this.prilaLia != null) {
            this.prilaLia.shutDown();
        }
    }

    @Override // com.prilalia.library.inf.IPrilaLia
    public String getScrenshotPath() {
        if (this.prilaLia != null) {
            return this.prilaLia.getScrenshotPath();
        }
        // Null when no ViewCheater instance was obtained, matching the no-op implementation.
        return null;
    }
}
