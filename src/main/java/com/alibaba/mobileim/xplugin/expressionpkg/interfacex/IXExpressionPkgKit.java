/*
 * Declares the expression-package module's contract: intent factories for the package manager,
 * store and custom-expression screens, a preview popup controller, saving custom expressions from
 * a chat message, per-user flags for cloud roaming and main-account status, and sync, listing,
 * history-import and old-data transfer operations. saveCustomExpressions, syncRoamDir, syncServer
 * and getAllExpressionPkgs report through an IWxCallback instead of returning a value. The flag
 * getters and setters are keyed by a user id string, while the sync and transfer calls take an
 * Account.
 */
package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

import java.util.List;

/**
 * 表情包模块
 */
public interface IXExpressionPkgKit extends IKeepClassForProguard {

    /**
     * The key constants are short fixed strings, and any code that exchanges data under them
     * depends on the exact value, so renaming a field is harmless but changing its string is not.
     */
    public static final String KEY_NICK = "kn";
    public static final String KEY_LONG_NICK = "kl";//备注 昵称
    public static final String KEY_EXPRESSION_PKG_ID = "kspi";//表情包Id
    public static final String RES_EXCEPTION_PACKAGE = "rs";
    
    /**
     * 得到表情包预览界面回调类，用来控制外部弹出界面
     * @param applicationContext 上下文
     * @return 预览界面控制类
     */
    IXExpressionPreViewPopView getExpressionPreViewPopView(Context applicationContext);

    /**
     * 得到安装卸载界面
     */
    Intent getExpressionPkgManagerActivityIntent(Context context);

    /**
     * 得到自定义表情管理界面
     */
    Intent getCustomExpressionManageActivityIntent(Context context,UserContext userContext,
                                                    long sharePkgId);
    /**
     *得到表情包商店界面
     */
    Intent getExpressionPkgStoreActivityIntent(Context context);

    /**
     * 保存自定义表情
     * @param context 上下文
     * @param account 账号
     * @param message 消息
     * @param callBack 回调
     */
    void saveCustomExpressions(Context context,Account account, YWMessage message,IWxCallback callBack);

    /**
     * 是否开启云同步
     * @return 是否开启云同步
     */
    boolean getRoamOpen(String userId);

    /**
     * 云同步失败原因
     */
    String getRoamFailReason();
    /**
     * 是否同步表情dir
     */
    boolean getIsRoamSyncSuccess(String userId);

    /**
     * 是否主账号
     * @return 是否主账号
     */
    boolean getMainAccount(String userId);
    /**
     * 设置是否同步表情包到云端
     */
    void setRoamOpen(String userId ,boolean open);

    /**
     * 设置表情包主账号
     */
    void setMainAccount(String userId,boolean isMain);

    /**
     * 同步一个指定的表情包
     */
    void syncPackage(Account aliYwAccount, IXExpressionPkg expressionPkg);

    /**
     * 同步表情 dir
     */
    void syncRoamDir(Account aliYwAccount, IWxCallback wxCallback);

    /**
     * 与服务端同步
     */
    void syncServer(Account aliYwAccount, IWxCallback callBack);

    /**
     * 获取所有表情包
     */
    void getAllExpressionPkgs(Context context, Account account, IWxCallback callback);

    /**
     * 将历史表情包信息写入数据库
     * @param plugins  表情包实体类
     */
    void insertHistoryExpressionPkgInfoToDB(Context context, Account account, List<IXExpressionPkg> plugins, String userNick);

    /**
     * 转移旧表情数据
     */
    boolean transferExpression(Account aliYwAccount);
}
