// Stand-in for the old Taobao client SDK's business base: holds the application until destroyed.
package com.taobao.business;

import android.app.Application;

public class BaseBusiness {
    protected Application mApplication;

    public BaseBusiness(Application application) {
        mApplication = application;
    }

    public void destroy() {
        mApplication = null;
    }
}
