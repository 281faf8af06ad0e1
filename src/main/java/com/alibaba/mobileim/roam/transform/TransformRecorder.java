/*
 * Moves local custom expressions through the expression package plugin and reports the outcome to
 * a RoamCenter.SyncCallback. The plugin factory is looked up on every call; without it the
 * callback gets 1003 at once, otherwise the boolean from a new kit's transferExpression chooses
 * between onSuccess and onError, which also uses 1003. Everything runs on the caller's thread.
 */
package com.alibaba.mobileim.roam.transform;

import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.roam.RoamCenter;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;

/**
 * 漫游前先把本地历史自定义表情迁移到custom_default、team_default表情包（由表情包插件完成）
 */
public class TransformRecorder {

    private static final TransformRecorder sInstance = new TransformRecorder();

    public static TransformRecorder getInstance() {
        return sInstance;
    }

    public void syncLocal(Account account, RoamCenter.SyncCallback callback) {
        IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
        if (factory == null) {
            callback.onError(1003, "expression package plugin is absent");
            return;
        }
        if (factory.createExpressionPkgKit().transferExpression(account)) {
            callback.onSuccess();
        } else {
            callback.onError(1003, "transfer local expressions failed");
        }
    }
}
