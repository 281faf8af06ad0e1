/*
 * Contract for registering activities, refreshing UI hierarchy, shutting down, fetching screenshot
 * paths.
 */
package com.prilalia.library.inf;

import android.app.Activity;

public interface IPrilaLia {

    void register(Activity target);

    void updateUIHierarchy(Activity target);

    void shutDown();

    String getScrenshotPath();
}
