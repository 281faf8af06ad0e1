/*
 * Implements the expression-package kit by routing each call to the expression-package use cases,
 * DAOs, the roaming sync center and the roaming config store. Saving a custom expression and
 * listing packages build model objects, hand them to use cases run through the shared
 * UseCaseHandler, and turn the use-case results into IWxCallback calls. Roaming sync calls are
 * forwarded to RoamCenter. A migration seeds the custom_default and team_default packages from
 * stored custom expression rows, then saves the user's shop packages. Package-sync failures go to
 * DefaultRoamFailHandler, which getRoamFailReason also reads from.
 */
package com.alibaba.mobileim.xplugin.expressionpkg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.expressionpkg.Injection;
import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetAllExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.SaveUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.GetAllExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions.InsertExpressions;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgMainDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionUnionDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionUnionDaoEntity;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.expressionpkgdetail.ExpressionPreViewPopView;
import com.alibaba.mobileim.expressionpkg.expressionpkgmanage.ExpressionPkgsManagerActivity;
import com.alibaba.mobileim.expressionpkg.expressionpkgstore.ExpressionPkgsStoreActivity;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionPkgManager;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionUtils;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.roam.RoamCenter;
import com.alibaba.mobileim.roam.config.RoamConfigManager;
import com.alibaba.mobileim.roam.exception.DefaultRoamFailHandler;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkg;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgKit;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPreViewPopView;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Has no fields: every method either builds its collaborators per call or takes them from
 * singletons.
 */
public class XExpressionPkgKitImpl implements IXExpressionPkgKit {

    @Override
    public Intent getExpressionPkgStoreActivityIntent(Context context) {
        Intent intent = new Intent(context, ExpressionPkgsStoreActivity.class);
        // The new-task flag lets callers start this intent from a non-activity context such as the
        // application context, which Android otherwise refuses.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public Intent getExpressionPkgManagerActivityIntent(Context context) {
        return new Intent(context, ExpressionPkgsManagerActivity.class);
    }

    @Override
    public IXExpressionPreViewPopView getExpressionPreViewPopView(Context context) {
        return new ExpressionPreViewPopView();
    }

    @Override
    public Intent getCustomExpressionManageActivityIntent(Context context, UserContext userContext, long shopId) {
        // Delegates entirely to the customizer held by the ExpressionPkgManager singleton, so this
        // intent's target depends on how that customizer was set up.
        return ExpressionPkgManager.getInstance().getExpressionPkgCustomizer()
                .getCustomExpressionManageActivityIntent(context, userContext, shopId);
    }

    /**
     * Derives the key that saved expressions are stored and named under. A network URL is keyed by
     * its fileId query parameter, and other strings are treated as local file paths.
     */
    private String safeGetMd5(String url) {
        String md5;
        if (URLUtil.isNetworkUrl(url)) {
            Uri uri = Uri.parse(url);
            String fileId = uri.getQueryParameter("fileId");
            // A URL without a fileId parameter, or with an empty one, falls back to the MD5 of the
            // whole URL string.
            if (TextUtils.isEmpty(fileId)) {
                /**没有文件名*/
                md5 = WXUtil.getMD5Value(url);
            } else {
                int position = fileId.lastIndexOf(".");
                // Strips only the last extension: fileId "abc123.gif" gives "abc123" and "a.b.gif"
                // gives "a.b", while "abc123" with no dot falls back to the MD5 of the full URL
                // instead.
                md5 = position == -1 ? WXUtil.getMD5Value(url) : fileId.substring(0, position);
            }
        } else {
            // For a non-network string this hashes the file's content, so the path must point to a
            // readable local file.
            md5 = WXUtil.getFileMd5Hash(url);
        }
        return md5;
    }

    /**
     * 保存用户自定义表情
     *
     * @param context 上下文
     * @param account 登录的账号
     * @param wxMsg   保存自定义表情的message
     */
    @Override
    public void saveCustomExpressions(Context context, Account account, YWMessage wxMsg, IWxCallback callback) {
        UseCaseHandler useCaseHandler = UseCaseHandler.getInstance();
        // The whole build-and-insert runs on the thread pool, so the caller returns at once and
        // the optional file hashing happens off the calling thread.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                Expression expression = new Expression();
                // The message body must be an image body; any other body type throws here, on the
                // pool thread, and the callback is never reached.
                YWImageMessageBody body = (YWImageMessageBody) wxMsg.getMessageBody();
                expression.setDynamicPath(body.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE));
                expression.setPreviewPath(body.getContent(YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE));
                expression.setWidth(body.getWidth());
                expression.setHeight(body.getHeight());
                // When the body reports no MIME type and the message subtype is 4, the type is
                // forced to "gif". Otherwise the body's value is copied as is, even when it is
                // empty.
                if (TextUtils.isEmpty(body.getMimeType()) && wxMsg.getSubType() == 4) {
                    expression.setMineType("gif");
                } else {
                    expression.setMineType(body.getMimeType());
                }
                // Pid 1 is the same pid transferExpression gives the custom_default package, so
                // the saved expression is placed in that package.
                expression.setPid(1);
                String md5 = safeGetMd5(body.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE));
                expression.setMd5(md5);
                // The hash doubles as the display name. Roam status 2 matches the value
                // transferExpression sets on migrated entries.
                expression.setName(md5);
                expression.setRoamStatus(2);
                expression.setModifyTime(System.currentTimeMillis());
                List<IXExpression> newExpressions = new ArrayList<IXExpression>();
                newExpressions.add(expression);
                InsertExpressions insertR = Injection.providedInsertExpressions(context);
                InsertExpressions.RequestValues requestValues = new InsertExpressions.RequestValues(
                    account, newExpressions);
                // Only success and error reach the caller. Waiting, progress, cancel and paused
                // are ignored, so a cancelled insert never calls back. The callback is used
                // without a null check, so callers must pass one.
                UseCaseHandler.getInstance()
                    .execute(insertR, requestValues, 1, new UseCase.UseCaseCallback<InsertExpressions.ResponseValue>() {
                        @Override
                        public void onSuccess(InsertExpressions.ResponseValue response) {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(InsertExpressions.ResponseValue response) {
                            // Every insert failure is reported with code 255 and the use case's
                            // error description.
                            callback.onError(255, response.getResponseInsertExpressions().getmErrorDes());
                        }

                        @Override
                        public void onWaiting(InsertExpressions.ResponseValue response) {

                        }

                        @Override
                        public void onProgress(InsertExpressions.ResponseValue response) {

                        }

                        @Override
                        public void onCancel(InsertExpressions.ResponseValue response) {

                        }

                        @Override
                        public void onPaused(InsertExpressions.ResponseValue response) {

                        }
                    });
            }
        });
    }

    /**
     * 更新下载的临时库，复制文件夹，把用户使用的ExpressionPkg放入表中
     *
     * @param context
     * @param account
     * @param expressionPkgs
     * @param sourcePath
     */
    @Override
    public void insertHistoryExpressionPkgInfoToDB(Context context, Account account, List<IXExpressionPkg> expressionPkgs, String sourcePath) {
        //复制文件夹到对应位置
        File dest = new File(sourcePath);
        // The download cache directory is per account, keyed by the account's lid.
        File temp = new File(ExpressionUtils.getDownloadCacheDirectory(account.getLid()));
        // The directory copy is done first, and synchronously, before the package rows are saved.
        WXFileTools.copyDirectory(dest, temp);

        //把用户使用的ExpressionPkg放入表中
        SaveUserExpressionPkgs saveUserExpressionPkgs = Injection.provideSaveUserExpressionPkgs(context);
        // Copies the caller's list into a new ArrayList so the request holds its own list
        // instance.
        ArrayList expressionPkg = new ArrayList<>(expressionPkgs);
        SaveUserExpressionPkgs.RequestValues requestValues = new SaveUserExpressionPkgs.RequestValues(account, expressionPkg);

        // Every result callback is empty, so this method is fire-and-forget: the caller learns
        // nothing about whether the save succeeded.
        UseCaseHandler.getInstance().
            execute(saveUserExpressionPkgs, requestValues, 1,
        new UseCase.UseCaseCallback<SaveUserExpressionPkgs.ResponseValue>() {
            @Override
            public void onSuccess(SaveUserExpressionPkgs.ResponseValue response) {

            }

            @Override
            public void onError(SaveUserExpressionPkgs.ResponseValue response) {

            }

            @Override
            public void onWaiting(SaveUserExpressionPkgs.ResponseValue response) {

            }

            @Override
            public void onProgress(SaveUserExpressionPkgs.ResponseValue response) {

            }

            @Override
            public void onCancel(SaveUserExpressionPkgs.ResponseValue response) {

            }

            @Override
            public void onPaused(SaveUserExpressionPkgs.ResponseValue response) {

            }
        }
        );
    }

    @Override
    public void syncRoamDir(Account account, final IWxCallback callback) {
        UseCaseHandler useCaseHandler = UseCaseHandler.getInstance();
        RoamCenter roamCenter = RoamCenter.getInstance();
        // Results are passed on unchanged. A null callback is allowed and simply drops them.
        roamCenter.syncRoamDir(account, 0, false, false, new RoamCenter.SyncCallback() {
            @Override
            public void onSuccess(Object... objects) {
                if (callback != null) {
                    callback.onSuccess(objects);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (callback != null) {
                    callback.onError(code, info);
                }
            }
        });
    }

    @Override
    public void syncServer(Account account, final IWxCallback callback) {
        UseCaseHandler useCaseHandler = UseCaseHandler.getInstance();
        // Uses the same null-tolerant relay as syncRoamDir, but triggers RoamCenter's server sync.
        RoamCenter.getInstance().syncServer(account, new RoamCenter.SyncCallback() {
            @Override
            public void onSuccess(Object... objects) {
                if (callback != null) {
                    callback.onSuccess(objects);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (callback != null) {
                    callback.onError(code, info);
                }
            }
        });
    }

    @Override
    public void syncPackage(Account account, IXExpressionPkg expressionPkg) {
        UseCaseHandler useCaseHandler = UseCaseHandler.getInstance();
        // The package must be an ExpressionPkg instance, because it is cast before syncing.
        // Success is ignored.
        RoamCenter.getInstance().syncRoamPackage(account, false, false, (ExpressionPkg) expressionPkg, new RoamCenter.SyncCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onError(int code, String info) {
                // Failures are recorded in the shared fail handler rather than returned, and
                // getRoamFailReason later reads from that handler.
                DefaultRoamFailHandler.getInstance().handleFail(code, info);
            }
        });
    }

    @Override
    public void setRoamOpen(String userId, boolean isRoamOpen) {
        // Roaming flags are stored per userId in RoamConfigManager; the getters below read the
        // same entries back.
        RoamConfigManager.setIsRoamOpen(userId, isRoamOpen);
    }

    @Override
    public boolean getRoamOpen(String userId) {
        return RoamConfigManager.getIsRoamOpen(userId);
    }

    @Override
    public void setMainAccount(String userId, boolean isMainAccount) {
        RoamConfigManager.setIsMainAccount(userId, isMainAccount);
    }

    @Override
    public boolean getMainAccount(String userId) {
        return RoamConfigManager.getIsMainAccount(userId);
    }

    @Override
    public boolean getIsRoamSyncSuccess(String userId) {
        return RoamConfigManager.getIsRoamSyncSuccess(userId);
    }

    @Override
    public String getRoamFailReason() {
        // Returns whatever the shared fail handler reports, including failures recorded by
        // syncPackage.
        return DefaultRoamFailHandler.getInstance().getFailReason();
    }

    @Override
    public void getAllExpressionPkgs(Context context, final Account account, final IWxCallback callback) {
        GetAllExpressionPkgs getAllExpressionPkgs = Injection.providedGetAllExpressionPkgs(context);
        GetAllExpressionPkgs.RequestValues requestValues = new GetAllExpressionPkgs.RequestValues(account);
        UseCaseHandler.getInstance().execute(getAllExpressionPkgs, requestValues, 1, new UseCase.UseCaseCallback<GetAllExpressionPkgs.ResponseValue>() {
            @Override
            public void onSuccess(GetAllExpressionPkgs.ResponseValue response) {
                ResponseGetAllExpressionPkgs responseGetAllExpressionPkgs = response.getResponseGetAllExpressionPkgs();
                /**只返回匹配到指定用户数据*/
                if (account.getLid().equals(responseGetAllExpressionPkgs.userId)
                        && null != responseGetAllExpressionPkgs.getExpressionPkgs()) {
                    List<IXExpressionPkg> expressionPkgs = responseGetAllExpressionPkgs.getExpressionPkgs();
                    if (expressionPkgs != null && !expressionPkgs.isEmpty()) {
                        for (int i = 0; i < expressionPkgs.size(); i++) {
                            ExpressionPkg expressionPkg = (ExpressionPkg) expressionPkgs.get(i);
                            if (expressionPkg != null && TextUtils.equals(expressionPkg.getRoamId(), "custom_default")) {
                                // The logo field is given a drawable resource id as a decimal
                                // string rather than a URL, so readers of logoUrl must handle both
                                // forms.
                                expressionPkg.setLogoUrl(String.valueOf(R.drawable.custom_expression_logo));
                            } else if (expressionPkg != null && TextUtils.equals(expressionPkg.getRoamId(), "team_default")) {
                                expressionPkg.setLogoUrl(String.valueOf(R.drawable.team_expression_logo));
                            }

                            // A package whose shop id is -1 gets a synthetic "add" tile inserted
                            // at index 0 so it shows first. Its zero size and zero time mark it as
                            // a placeholder. This changes the package objects inside the response
                            // list in place.
                            if (expressionPkg != null && expressionPkg.getShopId() == -1L) {
                                Expression expression = new Expression();
                                expression.setDynamicPath(String.valueOf(R.drawable.manage_custom_expression));
                                expression.setPreviewPath(String.valueOf(R.drawable.manage_custom_expression));
                                expression.setPid(expressionPkg.getPid());
                                expression.setMineType("png");
                                expression.setWidth(0);
                                expression.setHeight(0);
                                expression.setModifyTime(0);
                                expression.setName("add");
                                expressionPkg.expressionList.add(0, expression);
                            }
                        }
                    }
                    callback.onSuccess(responseGetAllExpressionPkgs.getExpressionPkgs());
                } else {
                    // Reports a mismatched or empty response through the same path as a use-case
                    // failure: code 255 with an empty message.
                    onError(response);
                }
            }

            @Override
            public void onError(GetAllExpressionPkgs.ResponseValue response) {
                callback.onError(255, "");
            }

            @Override
            public void onWaiting(GetAllExpressionPkgs.ResponseValue response) {

            }

            @Override
            public void onProgress(GetAllExpressionPkgs.ResponseValue response) {

            }

            @Override
            public void onCancel(GetAllExpressionPkgs.ResponseValue response) {

            }

            @Override
            public void onPaused(GetAllExpressionPkgs.ResponseValue response) {

            }
        });
    }

    /**
     * 将历史自定义表情迁移到custom_default、team_default表情包，已存在时跳过
     * @param wxAccount
     * @return
     */
    @Override
    public boolean transferExpression(Account wxAccount) {
        WxLog.i("RoamCenter", "XExpressionPkgKitImpl 开始");
        ExpressionPkgMainDao mainDao = new ExpressionPkgMainDao();
        List<ExpressionPkg> expressionPkgs = mainDao.queryAllPackagesWithoutList(wxAccount.getLid());
        // The migration is skipped only when the first two stored packages are custom_default and
        // team_default, in that order. If they exist at other positions, the migration runs again.
        if (expressionPkgs.size() >= 2 && TextUtils.equals(expressionPkgs.get(0).getRoamId(), "custom_default")
                && TextUtils.equals(expressionPkgs.get(1).getRoamId(), "team_default")) {
            WxLog.i("RoamCenter", "XExpressionPkgKitImpl 已经存在");
        } else {
            ExpressionUnionDao expressionUnionDao = new ExpressionUnionDao();
            // Loads the stored custom expression rows for this account's lid, which the method's
            // doc describes as the ones to migrate.
            List<ExpressionUnionDaoEntity> allEntity = expressionUnionDao.getExpressionUnionDaoEntitiesFromDB(wxAccount.getLid(), 1001L, 0, Integer.MAX_VALUE);
            ExpressionPkg customDefaultPkg = new ExpressionPkg();
            customDefaultPkg.setPid(1L);
            customDefaultPkg.setRoamId("custom_default");
            customDefaultPkg.setUserId(wxAccount.getLid());
            customDefaultPkg.setLogoUrl(String.valueOf(R.drawable.custom_expression_logo));
            customDefaultPkg.setModifyTime(System.currentTimeMillis());
            customDefaultPkg.setName("自定义表情");
            HashSet<String> strings = new HashSet<>();
            /**每个表情的修改时间依次自增1*/
            long orderTime = System.currentTimeMillis() - allEntity.size() + 1;
            for (int i = 0; i < allEntity.size(); i++) {
                ExpressionUnionDaoEntity unionDaoEntity = allEntity.get(i);
                Expression customEn = new Expression();
                String originalUrl = unionDaoEntity.getOriginalUrl();
                // Falls back to the preview URL when there is no original URL. Rows with neither
                // are skipped.
                if (TextUtils.isEmpty(originalUrl)) {
                    originalUrl = unionDaoEntity.getPreviewUrl();
                }
                if (TextUtils.isEmpty(originalUrl)) {
                    continue;
                }
                String md5;
                // Network URLs are hashed with Utils.safeGetMd5, not this class's private helper.
                // Local paths hash the file content.
                if (URLUtil.isNetworkUrl(originalUrl)) {
                    md5 = Utils.safeGetMd5(originalUrl);
                } else {
                    md5 = WXUtil.getFileMd5Hash(originalUrl);
                }
                if (TextUtils.isEmpty(md5)) {
                    continue;
                }
                // Duplicates are removed by hash, and the first row with a given hash wins. Rows
                // whose hash cannot be computed are skipped.
                if (strings.contains(md5)) {
                    continue;
                }
                strings.add(md5);
                customEn.setMd5(md5);
                customEn.setName(unionDaoEntity.getName());
                customEn.setMineType(unionDaoEntity.getMineType());
                // Uses the row index i rather than a count of kept entries, so skipped rows leave
                // gaps in the time sequence, but the order is kept.
                customEn.setModifyTime(orderTime + i);
                customEn.setDynamicPath(originalUrl);
                customEn.setHeight(unionDaoEntity.getHeight());
                customEn.setPid(customDefaultPkg.getPid());
                customEn.setPreviewPath(originalUrl);
                customEn.setRoamStatus(2);
                customEn.setWidth(unionDaoEntity.getWidth());
                customDefaultPkg.expressionList.add(customEn);
            }
            // The count reflects only the entries that survived the skips and removal of
            // duplicates.
            customDefaultPkg.setExpressionCount(customDefaultPkg.expressionList.size());

            ExpressionPkg teamDefaultPkg = new ExpressionPkg();
            teamDefaultPkg.setPid(2L);
            teamDefaultPkg.setRoamId("team_default");
            teamDefaultPkg.setUserId(wxAccount.getLid());
            teamDefaultPkg.setLogoUrl(String.valueOf(R.drawable.team_expression_logo));
            // Adding 1 makes the team package's time later than the custom package's time, which
            // was taken a moment earlier.
            teamDefaultPkg.setModifyTime(System.currentTimeMillis() + 1);
            teamDefaultPkg.setExpressionCount(0);
            teamDefaultPkg.setName("团队表情");
            List<ExpressionPkg> expressionPkgList = new ArrayList<>();
            expressionPkgList.add(customDefaultPkg);
            expressionPkgList.add(teamDefaultPkg);
            // Both default packages are written in one DAO call. This happens before the shop
            // packages are fetched, so the defaults are stored even if that fetch yields nothing.
            mainDao.insertExpressionPkgList(wxAccount.getLid(), expressionPkgList);
            /**拉取用户自定义的表情包列表*/
            GetUserExpressionPkgs.RequestValues requestValues = new GetUserExpressionPkgs.RequestValues(wxAccount);
            // Asks the repository to load each package's expressions as well, not just the package
            // headers.
            requestValues.setNeedExpressions(true);
            Injection.provideExpressionPkgsRealRepository(IMChannel.getApplication())
                    .getUserExpressionPkgs(requestValues, new IExpressionPkgsDataSource.LoadUserExpressionPkgsCallback() {
                @Override
                public void onUserExpressionPkgsLoaded(ResponseLoadUserExpressionPkgs response) {
                    List<ExpressionPkg> newList = response.getList();
                    // An empty result stores nothing. The list itself is assumed to be non-null.
                    if (newList.isEmpty()) {
                        return;
                    }
                    /**保存专辑*/
                    int count = 0;
                    // Uses the same ascending-time scheme as above, so the last package in the
                    // response gets the current time.
                    long orderTime = System.currentTimeMillis() - newList.size() + 1;
                    for (ExpressionPkg el : newList) {
                        el.setRoamStatus(2);
                        // The roam id is built from the shop id, so shop id 42 becomes "shop_42".
                        el.setRoamId("shop_" + el.getShopId());
                        el.setModifyTime(orderTime + count);
                        count++;
                    }
                    mainDao.insertExpressionPkgList(wxAccount.getLid(), newList);
                }

                @Override
                public void onDataNotAvailable(ResponseLoadUserExpressionPkgs response) {

                }
            });
            WxLog.i("RoamCenter", "XExpressionPkgKitImpl 完成");
        }
        // Returns true in both branches. The outcome of the shop-package load does not change the
        // return value.
        return true;
    }

}
