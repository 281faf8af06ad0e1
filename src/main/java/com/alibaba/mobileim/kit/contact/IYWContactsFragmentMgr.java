/*
 * Supplies the support-library Fragment that a contacts screen manager holds.
 */
package com.alibaba.mobileim.kit.contact;

import android.support.v4.app.Fragment;

/**
 * 联系人界面的管理者，持有联系人Fragment
 */
public interface IYWContactsFragmentMgr {

    Fragment getFragment();
}
