/*
 * Stores one expression package for an account through its ExpressionPkgMainDao and reports to a
 * RoamCenter.SyncCallback on the caller's thread. A null account or package gives error 1001
 * without touching the DAO; otherwise the package is wrapped in a one-element list, inserted under
 * the account's lid and passed back through onSuccess.
 */
package com.alibaba.mobileim.roam.transform;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgMainDao;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.roam.RoamCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫游目录中新出现的店铺表情包写入本地；表情包内容在用户打开时按shopId下载
 */
public class ShopExpressionProxy {

    private static final ShopExpressionProxy sInstance = new ShopExpressionProxy();

    private final ExpressionPkgMainDao mExpressionPkgMainDao = new ExpressionPkgMainDao();

    public static ShopExpressionProxy getInstance() {
        return sInstance;
    }

    public void insert(Account account, ExpressionPkg pkg, RoamCenter.SyncCallback callback) {
        if (account == null || pkg == null) {
            callback.onError(1001, "account or package is null");
            return;
        }
        List<ExpressionPkg> list = new ArrayList<ExpressionPkg>();
        list.add(pkg);
        mExpressionPkgMainDao.insertExpressionPkgList(account.getLid(), list);
        callback.onSuccess(pkg);
    }
}
