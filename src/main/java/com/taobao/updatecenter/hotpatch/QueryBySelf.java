package com.taobao.updatecenter.hotpatch;

import android.app.Application;

/**
 * An app's own way to ask for a newer patch than the one it has.
 */
public interface QueryBySelf {

    void queryHotpatchSelf(Application application, String mainVersion, String patchVersion);
}
