/*
 * Fallback the factory returns when the ViewCheater class cannot be loaded: every operation does
 * nothing, so callers need no availability checks.
 */
package com.prilalia.library.inf.noop;

import android.app.Activity;

import com.prilalia.library.inf.IPrilaLia;

public class NoOpPrilaLia implements IPrilaLia {
    @Override // com.prilalia.library.inf.IPrilaLia
    public void register(Activity target) {
    }

    @Override // com.prilalia.library.inf.IPrilaLia
    public void updateUIHierarchy(Activity activity) {
    }

    @Override // com.prilalia.library.inf.IPrilaLia
    public void shutDown() {
    }

    @Override // com.prilalia.library.inf.IPrilaLia
    public String getScrenshotPath() {
        // Callers must handle a null path.
        return null;
    }
}
