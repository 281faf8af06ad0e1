/*
 * Overrides the red-packet user head click so it opens the clicked user's profile, using an intent
 * that ContactHelper builds from the user id and app key, and then returns true.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMRedPackageGlobalDICenter;
import com.alibaba.mobileim.ui.custom.ContactHelper;

public class RedPackageGlobalDICenterSample extends IMRedPackageGlobalDICenter {
		public RedPackageGlobalDICenterSample(Pointcut instance) {
			super(instance);
		}
		@Override
		public boolean onUserHeadClick(Context context, String userId, String appKey) {
            Intent intent = ContactHelper.getShowProfileIntent(userId, appKey);
            context.startActivity(intent);
		    return true;
        }
}
