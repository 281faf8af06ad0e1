/*
 * Sets a page's title only when its context is a WeexContainerActivity, posting the change to that
 * activity's UI thread. Other contexts, and every icon request, are ignored.
 */
package com.alibaba.mobileim.weex.module;

import android.content.Context;

import com.alibaba.aliweex.adapter.IPageInfoModuleAdapter;
import com.alibaba.mobileim.weex.WeexContainerActivity;

public class WxPageInfoModuleAdapter implements IPageInfoModuleAdapter {

    @Override
    public void setTitle(Context context, final String title) {
        if(context == null || !(context instanceof WeexContainerActivity)) {
            return;
        }

        final WeexContainerActivity weexContainerActivity = (WeexContainerActivity) context;
        // Posting through runOnUiThread lets this be called from any thread, since the title view
        // may only change on the UI thread.
        weexContainerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weexContainerActivity.setTitle(title);
            }
        });
    }

    @Override
    public void setIcon(Context context, String icon) {

    }
}
