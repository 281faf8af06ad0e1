/*
 * Runs emoji-package roaming between the local expression database and the roam server, one queued
 * operation at a time. Each public operation wraps its work in a Runnable and hands it to
 * SingleTaskThreadPool, whose task passes it to enter(). enter() puts it on a queue for one
 * long-lived worker thread created by start(). The worker moves each task into a one-slot running
 * queue and runs it, and that slot stays taken until release() is called, often from a server
 * callback. syncServer chains a local transform, a directory sync and one package sync per
 * package, calling the nested steps with isSync so they run inline and leave releasing to the
 * outer task. A server write that fails with code 107 carries the server copy, which is unpacked,
 * merged with the local copy, written back and then diffed into local inserts, deletes and
 * updates.
 */
package com.alibaba.mobileim.roam;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionMainDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgMainDao;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.roam.bean.RoamPackageList;
import com.alibaba.mobileim.roam.config.RoamConfigManager;
import com.alibaba.mobileim.roam.exception.DefaultRoamFailHandler;
import com.alibaba.mobileim.roam.parse.RoamParser;
import com.alibaba.mobileim.roam.transform.ShopExpressionProxy;
import com.alibaba.mobileim.roam.transform.TransformRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SyncCallback:同步回调
 * EmptySyncCallback:空回调
 * syncServer:全量漫游
 * syncRoamPackage
 * syncRoamDir
 * addCustomRoam
 * deleteCustomRoam
 * addShopToRoam
 * deleteShopToRoam
 */

public class RoamCenter {
    private static final String TAG = "RoamCenter";

    /**
     * Created eagerly when the class loads. The private constructor makes getInstance the only way
     * in, so every caller shares the queues, the worker thread and the rate-limit map below.
     */
    private static RoamCenter instance = new RoamCenter();

    public static RoamCenter getInstance() {
        return instance;
    }

    /**
     * Collaborators shared by every task. roamServer performs server reads and writes and reports
     * through RoamServerCallback. roamParser packs, unpacks, merges and diffs packages and
     * directories. The two DAOs read and write package rows and expression rows for a given lid.
     */
    private RoamServerImp roamServer = new RoamServerImp();
    private RoamParser roamParser = new RoamParser();
    private ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
    private ExpressionMainDao expressionMainDao = new ExpressionMainDao();
    /**
     * Unbounded queue of tasks waiting for the worker. enter() adds to it and the worker polls it,
     * so enter()'s timed offer never has to wait for space.
     */
    private LinkedBlockingQueue<Runnable> waittingQueue = new LinkedBlockingQueue<>();
    /**
     * Capacity one. The worker offers a task here before running it and release() takes it back
     * out, so while a task's server callbacks are still pending the next task waits in the
     * worker's offer. The offer's return value is not checked, so once mostWaitingTime passes the
     * next task runs even if the slot is still held.
     */
    private LinkedBlockingQueue<Runnable> runningQueue = new LinkedBlockingQueue<>(1);
    /**
     * Assigned once by start(), after isStart has flipped to true.
     */
    private Thread thread;
    /**
     * Shared timeout, in seconds, for the worker's poll and offer, enter()'s offer and release()'s
     * poll.
     */
    private int mostWaitingTime = 60;//seconds

    private RoamCenter() {
    }


    /**
     * roam callback
     */
    public interface SyncCallback {
        /**
         * The payload depends on the caller. syncRoamDir passes the RoamPackageList it ended with.
         * syncRoamPackage passes the server's reply string. flushRoamPackageToDataBase passes
         * nothing.
         */
        void onSuccess(Object... result);

        /**
         * Local codes used in this class are 1004 (local data check or write), 1007 (full sync not
         * yet successful), 1008 (roam switch off), 1009 (rate limited) and 1010 (missing package
         * or result). Any other code is passed through from the server.
         */
        void onError(int code, String info);
    }

    /**
     * Substituted when a caller passes a null callback, so every branch can report without
     * checking for null.
     */
    public static class EmptySyncCallback implements RoamCenter.SyncCallback {
        @Override
        public void onSuccess(Object... result) {

        }

        @Override
        public void onError(int code, String info) {

        }
    }


    public final AtomicBoolean syncing = new AtomicBoolean(false);

    /**
     * Maps flag plus lid (see generateKey) to the millisecond time of the last completed sync.
     * isRoamFrequently reads it, and writeRoamTime writes it only after a sync has finished, not
     * when it starts.
     */
    private HashMap<String, Long> lastRoamTime = new HashMap<>();
    /**
     * When false, isRoamFrequently always answers false and writeRoamTime stores nothing. It is
     * not reassigned in this class.
     */
    private boolean avoidRoamFrequent = true;//频繁调用接口控制
    /**
     * Window of 10,000 ms. isRoamFrequently compares with <=, so a call exactly 10 s after the
     * last write is still refused.
     */
    private static final long minRoamSkip = 10 * 1000;//最短的漫游请求间隔

    /**
     * Guards start(), so only one worker thread is ever created, however often enter() and
     * release() call it.
     */
    AtomicBoolean isStart = new AtomicBoolean(false);


    /**
     * Uploads the account's local package list as the roam directory. When the server answers 107,
     * it merges the server directory with the local one and writes the result to both sides. A
     * timeStamp of 0 selects every package through queryAllPackagesWithoutList; any other value
     * goes to queryAllPackages with that time. force skips the full-sync check and the rate limit,
     * but not the roam switch. isSync true runs the task on the caller's thread and leaves the
     * running slot to the caller; false queues it.
     */
    public void syncRoamDir(
            final Account account,
            final long timeStamp,
            final boolean force,
            final boolean isSync,
            final SyncCallback syncCallback
    ) {
        // Returns before any task is built, so the callback is never called unless getAppId()
        // returns 1.
        if (1 != IMChannel.getAppId()) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null syncCallback becomes an EmptySyncCallback, so every later branch can
                // report without a null check.
                SyncCallback innerSyncCallback;
                if (syncCallback == null) {
                    innerSyncCallback = new EmptySyncCallback();
                } else {
                    innerSyncCallback = syncCallback;
                }

                // Unless forced, this refuses with 1007 while the stored flag says the full sync
                // has not yet succeeded. syncServer sets that flag after it completes, and
                // syncServer's own nested call passes force, so it is not blocked here.
                if (!force) {
                    boolean isRoamSyncSuccess = RoamConfigManager.getIsRoamSyncSuccess(account.getLid());
                    if (isRoamSyncSuccess == false) {
                        innerSyncCallback.onError(1007, "全量同步失败");
                        tryToRelease();
                        return;
                    }
                }

                // The roam switch is checked even when forced, so a switched-off account gets 1008
                // from syncServer's nested call as well.
                boolean isRoamOpen = RoamConfigManager.getIsRoamOpen(account.getLid());
                if (isRoamOpen == false) {
                    innerSyncCallback.onError(1008, "漫游开关关闭");
                    tryToRelease();
                    return;
                }

                // The key is "syncRoamDir" plus lid. Only the merge path below writes that key, so
                // a plain successful upload does not start a new 10 s window.
                if (!force && isRoamFrequently("syncRoamDir", account.getLid())) {
                    WxLog.d(TAG, "syncRoamPackage() 漫游目录 频繁请求");
                    innerSyncCallback.onError(1009, "频繁请求");
                    tryToRelease();
                    return;
                }

                RoamPackageList roamPackageListFromLocal = new RoamPackageList();
                // A timeStamp of 0 is syncServer's case: all packages, read without their
                // expression lists. Any other value is passed to queryAllPackages alongside the
                // MAX_VALUE limits and false flags.
                if (timeStamp != 0) {
                    roamPackageListFromLocal.list.addAll(expressionPkgMainDao.queryAllPackages(
                            account.getLid(),
                            Integer.MAX_VALUE,
                            false,
                            timeStamp,
                            Integer.MAX_VALUE,
                            false,
                            false
                    ));
                } else {
                    roamPackageListFromLocal.list.addAll(expressionPkgMainDao.queryAllPackagesWithoutList(account.getLid()));
                }

                // Every local package must be non-null, must have a roam id, and if its roam id
                // starts with shop_ must carry a shop id other than -1. The first package that
                // fails stops the whole sync with 1004 before anything is sent. For example, one
                // shop_ package with shopId -1 aborts the directory upload for all packages.
                for (int i = 0; i < roamPackageListFromLocal.list.size(); i++) {
                    ExpressionPkg roamPackage = roamPackageListFromLocal.list.get(i);
                    if (roamPackage == null) {
                        innerSyncCallback.onError(1004, "本地同步失败");
                        tryToRelease();
                        return;
                    }
                    if (TextUtils.isEmpty(roamPackage.getRoamId())) {
                        innerSyncCallback.onError(1004, "本地同步失败");
                        tryToRelease();
                        return;
                    }
                    if (roamPackage.getRoamId().startsWith("shop_") && roamPackage.getShopId() == -1) {
                        innerSyncCallback.onError(1004, "本地同步失败");
                        tryToRelease();
                        return;
                    }
                }
                WxLog.d(TAG, "syncRoamDir() 开始漫游目录 local=size:" + roamPackageListFromLocal.list.size() + ",content:" + roamPackageListFromLocal);
                // Final copy so the nested server callbacks can reach the chosen callback.
                final SyncCallback resultCallback = innerSyncCallback;
                // The first write sends the local directory as it stands. The server either
                // accepts it or answers 107 with its own newer directory.
                roamServer.setRoamDir(
                        account,
                        roamParser.packDir(roamPackageListFromLocal),
                        new IRoamServer.RoamServerCallback() {
                            @Override
                            public void onSuccess(String res) {
                                WxLog.d(TAG, "syncRoamDir() 漫游目录 成功");
                                // The caller receives the local list exactly as sent, and no roam
                                // time is written on this path.
                                resultCallback.onSuccess(roamPackageListFromLocal);
                                tryToRelease();
                            }

                            @Override
                            public void onError(int code, final String info) {
                                // Code 107 means the server holds newer data, and info carries the
                                // server directory. Every other code ends the task at the else
                                // branch.
                                if (code == 107) {
                                    WxLog.d(TAG, "syncRoamDir() 漫游目录 服务端数据更新");
                                    // The server copy is kept separately because it is diffed
                                    // against the merged result later, to find what the server
                                    // side lacks.
                                    final RoamPackageList roamPackageListFromServer = roamParser.unpackDir(info);
                                    WxLog.d(TAG, "syncRoamDir() 漫游目录 获取服务端更新成功 server=size:" + roamPackageListFromServer.list.size() + ",content:" + roamPackageListFromServer);
                                    // checkMergeDirResult reorders the merged list in place before
                                    // it is packed, so custom_default and team_default go up at
                                    // the front.
                                    final RoamPackageList roamPackageListResult = roamParser.mergeRoamDir(roamPackageListFromServer, roamPackageListFromLocal);
                                    checkMergeDirResult(roamPackageListResult);
                                    WxLog.d(TAG, "syncRoamDir() 漫游目录 merge res=size:" + roamPackageListResult.list.size() + ",content:" + roamPackageListResult);
                                    // The second write uploads the merged directory. A failure
                                    // here is reported to the caller and to
                                    // DefaultRoamFailHandler, and the face_index timestamp is
                                    // reset.
                                    roamServer.setRoamDir(account, roamParser.packDir(roamPackageListResult), new IRoamServer.RoamServerCallback() {
                                        @Override
                                        public void onSuccess(String s) {
                                            WxLog.d(TAG, "syncRoamDir() 漫游目录 修改服务端目录成功");
                                            // different compares each source with the merged
                                            // result. local2ServerMap, from the local list, drives
                                            // the database changes. server2LocalMap, from the
                                            // server list, supplies the ADD list that
                                            // flushRoamDirToServer uploads package by package.
                                            final HashMap<String, List<ExpressionPkg>> local2ServerMap = roamParser.different(roamPackageListFromLocal, roamPackageListResult);
                                            final HashMap<String, List<ExpressionPkg>> server2LocalMap = roamParser.different(roamPackageListFromServer, roamPackageListResult);
                                            // The database is updated before the uploads start,
                                            // because flushRoamDirToServer reads each added
                                            // package back from the database by pid and uploads
                                            // that stored copy.
                                            final boolean ret = flushRoamDirToDataBase(roamPackageListResult, local2ServerMap, account);
                                            flushRoamDirToServer(server2LocalMap, account, new IRoamServer.RoamServerCallback() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    if (ret) {
                                                        WxLog.d(TAG, "syncRoamDir() 漫游目录 成功3");
                                                        // The result is re-read with
                                                        // queryAllPackagesWithoutList, so the caller sees
                                                        // the package rows as flushRoamDirToDataBase left
                                                        // them, not the in-memory merged list. The
                                                        // rate-limit window then starts.
                                                        RoamPackageList result = new RoamPackageList();
                                                        result.list.addAll(expressionPkgMainDao.queryAllPackagesWithoutList(account.getLid()));
                                                        resultCallback.onSuccess(result);
                                                        writeRoamTime("syncRoamDir", account.getLid());
                                                    } else {
                                                        WxLog.d(TAG, "syncRoamDir() 漫游目录 本地写入失败");
                                                        resultCallback.onError(1004, "本地同步失败");
                                                        roamServer.resetTimeStamp("face_index", account.getLid());
                                                    }
                                                    tryToRelease();
                                                }

                                                @Override
                                                public void onError(int i, String s) {
                                                    // This branch releases the slot without calling
                                                    // resultCallback.
                                                    WxLog.d(TAG, "syncRoamDir() 漫游目录 未知错误");
                                                    tryToRelease();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(int code, String info) {
                                            WxLog.d(TAG, "syncRoamDir() 漫游目录 向服务端写目录失败 code = [" + code + "], message = [" + info + "]");
                                            resultCallback.onError(code, info);
                                            DefaultRoamFailHandler.getInstance().handleFail(code, info);
                                            roamServer.resetTimeStamp("face_index", account.getLid());
                                            tryToRelease();
                                        }
                                    });
                                } else {
                                    WxLog.d(TAG, "syncRoamDir() 漫游目录 向服务端写目录失败");
                                    // Any code other than 107 from the first write goes to both
                                    // the caller and DefaultRoamFailHandler. Nothing local is
                                    // changed.
                                    resultCallback.onError(code, info);
                                    DefaultRoamFailHandler.getInstance().handleFail(code, info);
                                    tryToRelease();
                                }
                            }
                        }
                );
            }

            // Only a queued task owns the running slot. An inline run (isSync) skips release, so
            // it cannot free a slot held by the outer task that called it, such as syncServer.
            private void tryToRelease() {
                if (!isSync) {
                    release();
                }
            }

        };
        // The inline path bypasses SingleTaskThreadPool and the queues entirely, and returns once
        // run() returns. Server callbacks may still be pending at that point.
        if(isSync) {
            runnable.run();
            return;
        }
        // The queued path: the pool task calls enter(), which puts the runnable on waittingQueue
        // for the worker thread.
        SingleTaskThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                enter(runnable);
            }
        });
    }

    /**
     * Moves the package whose roam id is custom_default to index 0 and team_default right after
     * it, keeping every other package in merged order. A list shorter than two is only logged and
     * left unchanged. The two mismatch checks above only log; they do not stop the reorder.
     * Example: [a, team_default, custom_default, b] gives newIndexList [custom_default,
     * team_default] and ends as [custom_default, team_default, a, b].
     */
    private void checkMergeDirResult(RoamPackageList resultList) {
        if (resultList.list != null && resultList.list.size() >= 2) {
            if (!"custom_default".equals(resultList.list.get(0).getRoamId())) {
                WxLog.d(TAG, "checkMergeDirResult() 漫游目录 合并后cutom_default不在首位");
            }
            if (!"team_default".equals(resultList.list.get(1).getRoamId())) {
                WxLog.d(TAG, "checkMergeDirResult() 漫游目录 合并后team_default不在次位");
            }
            List<ExpressionPkg> newIndexList = new ArrayList<>();
            for (ExpressionPkg pkg : resultList.list) {
                if ("custom_default".equals(pkg.getRoamId())) {
                    // add(0, ...) puts custom_default ahead even when team_default was met first
                    // in the loop.
                    newIndexList.add(0, pkg);
                    continue;
                }
                if ("team_default".equals(pkg.getRoamId())) {
                    newIndexList.add(pkg);
                }
            }
            // removeAll uses ExpressionPkg.equals. The moved entries are then put back at the
            // front in newIndexList's order.
            resultList.list.removeAll(newIndexList);
            resultList.list.addAll(0, newIndexList);
        } else {
            WxLog.d(TAG, "checkMergeDirResult() 漫游目录 合并后大小不正确");
        }
    }

    /**
     * Applies a directory diff to the local database in this order: deletions, additions, updates,
     * then fresh modify times for every package in the merged list. The DELETE and ADD lists must
     * be present in the map, because the loops iterate them directly. Shop additions go through
     * ShopExpressionProxy, whose outcome arrives by callback and is only logged, so the true
     * returned here does not wait for them.
     */
    @WorkerThread
    private boolean flushRoamDirToDataBase(RoamPackageList roamPackageList, HashMap<String, List<ExpressionPkg>> local2ServerMap, Account account) {
        WxLog.i(TAG, "flushRoamDirToDataBase 目录同步后更新数据库,res=" + roamPackageList);
        List<ExpressionPkg> deletes = local2ServerMap.get("DELETE");
        WxLog.i(TAG, "flushRoamDirToDataBase 目录同步后更新数据库,deletes=" + deletes);
        for (ExpressionPkg pkg : deletes) {
            if (pkg == null) {
                continue;
            }
            // Each deleted package is handled one at a time. Its roam timestamp is reset, its row
            // is deleted, and if it is a shop package (shopId not -1) its files directory from
            // ExpressionUtils.getExpressionPkgDir is deleted too.
            roamServer.resetTimeStamp(pkg.getRoamId(), account.getLid());
            List<ExpressionPkg> list = new ArrayList<>();
            list.add(pkg);
            expressionPkgMainDao.deleteExpressionPkgList(account.getLid(), list);
            if (pkg.getShopId() != -1) {
                ExpressionUtils.delDir(ExpressionUtils.getExpressionPkgDir(pkg.getShopId(), account.getLid()));
            }
        }
        List<ExpressionPkg> adds = local2ServerMap.get("ADD");
        WxLog.i(TAG, "flushRoamDirToDataBase 目录同步后更新数据库,adds=" + adds);
        for (ExpressionPkg pkg : adds) {
            if (pkg == null) {
                continue;
            }
            // Shop packages are inserted through ShopExpressionProxy, and non-shop packages by a
            // direct single-item insert.
            if (pkg.getShopId() != -1) {
                ShopExpressionProxy.getInstance().insert(account, pkg, new SyncCallback() {
                    @Override
                    public void onSuccess(Object... result) {

                    }

                    @Override
                    public void onError(int code, String info) {
                        WxLog.i(TAG, "flushRoamDirToDataBase 目录同步后更新数据库,新增失败 code=" + code + ",info=" + info);
                    }
                });
            } else {
                List<ExpressionPkg> list = new ArrayList<>();
                list.add(pkg);
                expressionPkgMainDao.insertExpressionPkgList(account.getLid(), list);
            }

        }
        List<ExpressionPkg> updates = local2ServerMap.get("UPDATE");
        // Updates go to the DAO as one list in a single call, unlike the item-by-item deletes and
        // inserts above.
        expressionPkgMainDao.updateExpressionPkgList(account.getLid(), updates);
        long currentTime = System.currentTimeMillis();
        // Spreads the modify times so they rise with list position and the last package gets the
        // current time. Example: 3 packages at 1,000,000 ms give 999,998, 999,999 and 1,000,000.
        long modifyTime = currentTime - roamPackageList.list.size() + 1;//确保这批数据modify_time递增

        for (int i = 0; i < roamPackageList.list.size(); i++) {
            ExpressionPkg pkg = roamPackageList.list.get(i);
            pkg.setModifyTime(modifyTime + i);
            // Each pass writes the whole list, so after the last pass every package row carries
            // the time assigned to it above.
            expressionPkgMainDao.updateExpressionPkgList(account.getLid(), roamPackageList.list);
        }
        WxLog.i(TAG, "flushRoamDirToDataBase 目录同步后更新数据库,roamPackageList.list=" + roamPackageList.list.size());
        return true;
    }

    /**
     * Uploads each package in server2LocalMap's ADD list and calls callback.onSuccess once every
     * upload has replied. Each upload sends the copy read from the database by the package's pid,
     * not the diff entry itself. Failures never become onError. A failure with a code other than
     * 107 marks that one package with roam status 2, and 107 leaves its status unchanged.
     */
    @WorkerThread
    private void flushRoamDirToServer(HashMap<String, List<ExpressionPkg>> server2LocalMap, final Account account, final IRoamServer.RoamServerCallback callback) {
        List<ExpressionPkg> adds = server2LocalMap.get("ADD");
        // The countdown is shared by all upload callbacks. Example: three adds with replies
        // success, error 500, success take it to 2, 1, 0. The second package is marked with status
        // 2 and onSuccess fires on the third reply.
        final AtomicInteger atomicInteger = new AtomicInteger(adds.size());
        if (atomicInteger.get() == 0) {
            // An empty ADD list reports success at once, so syncRoamDir's final step still runs.
            callback.onSuccess("");
        } else {
            WxLog.i(TAG, "flushRoamDirToServer adds=" + adds.size());
            for (final ExpressionPkg pkg : adds) {
                if (pkg == null) {
                    // A null entry counts as finished, so the countdown matches the number of
                    // uploads actually sent.
                    atomicInteger.decrementAndGet();
                    continue;
                }
                ExpressionPkg mergedPackage = expressionPkgMainDao.queryLocalPackageById(account.getLid(), pkg.getPid());
                roamServer.setPackage(account, pkg.getRoamId(), roamParser.packRoamPackage(mergedPackage), new IRoamServer.RoamServerCallback() {
                    @Override
                    public void onSuccess(String s) {
                        WxLog.d(TAG, "flushRoamDirToServer adds success pid=" + pkg.getRoamId());
                        if (atomicInteger.decrementAndGet() == 0) {
                            callback.onSuccess("");
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        WxLog.d(TAG, "flushRoamDirToServer adds fail pid=" + pkg.getRoamId() + "code = [" + code + "], message = [" + info + "]");
                        if (code != 107) {
                            List<ExpressionPkg> items = new ArrayList<>();
                            items.add(pkg);
                            expressionPkgMainDao.updateExpressionPkgListRoamStatus(account.getLid(), items, 2);
                        }
                        if (atomicInteger.decrementAndGet() == 0) {
                            callback.onSuccess("");
                        }
                    }
                });
            }
        }
    }

    /**
     * Uploads one package's stored contents and, on 107, merges them with the server copy and
     * writes the merge to both sides. The stored package is found by pkg's pid, while pkg's own
     * roam id is the key used on the server. force skips the full-sync check and the rate limit.
     * The roam switch is bypassed only for team_ packages. isSync works as in syncRoamDir.
     */
    public void syncRoamPackage(final Account account,
                                final boolean force,
                                final boolean isSync,
                                final ExpressionPkg pkg,
                                final SyncCallback syncCallback) {
        if (1 != IMChannel.getAppId()) {
            return;
        }
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SyncCallback innerSyncCallback;
                if (syncCallback == null) {
                    innerSyncCallback = new EmptySyncCallback();
                } else {
                    innerSyncCallback = syncCallback;
                }
                //存在同步失败的数据|本次同步不成功
                if (!force) {
                    boolean isRoamSyncSuccess = RoamConfigManager.getIsRoamSyncSuccess(account.getLid());
                    if (isRoamSyncSuccess == false) {
                        innerSyncCallback.onError(1007, "全量同步失败");
                        tryToRelease();
                        return;
                    }
                }
                boolean isRoamOpen = RoamConfigManager.getIsRoamOpen(account.getLid());
                //开关关闭不允许漫游
                if (isRoamOpen == false && !pkg.getRoamId().startsWith("team_")) {
                    innerSyncCallback.onError(1008, "漫游开关关闭");
                    tryToRelease();
                    return;
                }

                // The package is re-read from the database by pid, so the upload uses stored data.
                // A missing row ends the task with 1010.
                ExpressionPkg resultLocal2 = expressionPkgMainDao.queryPackageById(account.getLid(), pkg.getPid());
                WxLog.d(TAG, "syncRoamPackage() 开始漫游表情包 packageId=" + (resultLocal2 == null ? null : resultLocal2.getRoamId()) + ",local=" + logRoamPackage(resultLocal2));

                if (resultLocal2 == null) {
                    innerSyncCallback.onError(1010, "表情包内部错误");
                    tryToRelease();
                    return;
                }

                // The key is syncRoamPackage_ plus the stored roam id plus lid, so each package
                // has its own 10 s window. Syncing one package does not rate-limit a different
                // one.
                if (!force && isRoamFrequently("syncRoamPackage_" + resultLocal2.getRoamId(), account.getLid())) {
                    WxLog.d(TAG, "syncRoamPackage() 漫游表情包 频繁请求 packageId=" + pkg.getRoamId() + ",local=" + logRoamPackage(resultLocal2));
                    innerSyncCallback.onError(1009, "频繁请求");
                    tryToRelease();
                    return;
                }

                final ExpressionPkg finalResultLocal = resultLocal2;
                final SyncCallback resultCallback = innerSyncCallback;
                roamServer.setPackage(account, pkg.getRoamId(), roamParser.packRoamPackage(finalResultLocal), new IRoamServer.RoamServerCallback() {
                    @Override
                    public void onSuccess(String res) {
                        WxLog.d(TAG, "syncRoamPackage() 漫游表情包成功 packageId=" + pkg.getRoamId());
                        // The direct success passes the server's reply string on and writes no
                        // roam time.
                        resultCallback.onSuccess(res);
                        tryToRelease();
                    }

                    @Override
                    public void onError(int code, final String res) {
                        if (code == 107) {
                            WxLog.d(TAG, "syncRoamPackage() 漫游表情包，服务端数据更新 packageId=" + pkg.getRoamId());
                            final ExpressionPkg serverPackage = roamParser.unpackRoamPackage(res);
                            // The server copy takes the local pid, so the merged package and, in
                            // the loop below, each of its expressions refer to the local row.
                            serverPackage.setPid(finalResultLocal.getPid());
                            WxLog.d(TAG, "syncRoamPackage() 漫游表情包 获取服务端更新成功 packageId=" + pkg.getRoamId() + "，server=" + logRoamPackage(serverPackage));
                            final ExpressionPkg mergedPackage = roamParser.mergeRoamPackage(serverPackage, finalResultLocal);
                            for (int i = 0; i < mergedPackage.expressionList.size(); i++) {
                                mergedPackage.expressionList.get(i).setPid(mergedPackage.getPid());
                            }
                            WxLog.d(TAG, "syncRoamPackage() 漫游表情包 merge packageId=" + pkg.getRoamId() + "，res=" + logRoamPackage(mergedPackage));
                            roamServer.setPackage(account, pkg.getRoamId(), roamParser.packRoamPackage(mergedPackage), new IRoamServer.RoamServerCallback() {
                                @Override
                                public void onSuccess(final String res) {
                                    WxLog.d(TAG, "syncRoamPackage() 漫游表情包 往服务端写数据成功 packageId=" + pkg.getRoamId());
                                    // A shop_ package is done once the merged upload succeeds.
                                    // Nothing is written to the local database for it here.
                                    if (finalResultLocal.getRoamId().startsWith("shop_")) {
                                        WxLog.d(TAG, "syncRoamPackage() 漫游表情包成功 packageId=" + pkg.getRoamId());
                                        resultCallback.onSuccess(res);
                                        tryToRelease();
                                        return;
                                    } else if (finalResultLocal.getRoamId().startsWith("custom_")) {
                                        WxLog.d(TAG, "syncRoamPackage() 漫游表情包 同步服务端表情到本地 packageId=" + pkg.getRoamId());
                                        // For custom_ packages the diff between the stored and
                                        // merged copies is applied locally. The caller receives
                                        // the second write's reply, and the rate-limit window then
                                        // starts.
                                        final HashMap<String, List<Expression>> local2ServerMap = roamParser.different(finalResultLocal, mergedPackage);
                                        flushRoamPackageToDataBase(mergedPackage, local2ServerMap, account, new SyncCallback() {
                                            @Override
                                            public void onSuccess(Object... result) {
                                                WxLog.d(TAG, "syncRoamPackage() 漫游表情包成功 packageId=" + pkg.getRoamId());
                                                resultCallback.onSuccess(res);
                                                writeRoamTime("syncRoamPackage_" + finalResultLocal.getRoamId(), account.getLid());
                                            }

                                            @Override
                                            public void onError(int code, String info) {
                                                WxLog.d(TAG, "syncRoamPackage() 漫游表情包 同步服务端表情到本地 失败 packageId=" + pkg.getRoamId());
                                                resultCallback.onError(code, info);
                                                roamServer.resetTimeStamp(finalResultLocal.getRoamId(), account.getLid());
                                            }
                                        });
                                        // flushRoamPackageToDataBase makes its DAO calls and its
                                        // callback before returning, so the slot is released only
                                        // after the local write has been issued.
                                        tryToRelease();
                                    } else if (finalResultLocal.getRoamId().startsWith("team_")) {
                                        WxLog.d(TAG, "syncRoamPackage() 漫游表情包 同步服务端表情到本地 packageId=" + pkg.getRoamId());
                                        final HashMap<String, List<Expression>> local2ServerMap = roamParser.different(finalResultLocal, mergedPackage);
                                        flushRoamPackageToDataBase(mergedPackage, local2ServerMap, account, new SyncCallback() {
                                            @Override
                                            public void onSuccess(Object... result) {
                                                WxLog.d(TAG, "syncRoamPackage() 漫游表情包成功 packageId=" + pkg.getRoamId());
                                                resultCallback.onSuccess(res);
                                                writeRoamTime("syncRoamPackage_" + finalResultLocal.getRoamId(), account.getLid());
                                            }

                                            @Override
                                            public void onError(int code, String info) {
                                                WxLog.d(TAG, "syncRoamPackage() 漫游表情包 同步服务端表情到本地 失败 packageId=" + pkg.getRoamId());
                                                resultCallback.onError(code, info);
                                                roamServer.resetTimeStamp(finalResultLocal.getRoamId(), account.getLid());
                                            }
                                        });
                                        tryToRelease();
                                    }
                                }

                                @Override
                                public void onError(int code, String info) {
                                    WxLog.d(TAG, "syncRoamPackage() 漫游表情包失败 packageId=" + pkg.getRoamId());
                                    // If the merged upload fails, the package's roam timestamp is
                                    // reset before the error goes to the caller.
                                    roamServer.resetTimeStamp(finalResultLocal.getRoamId(), account.getLid());
                                    resultCallback.onError(code, info);
                                    tryToRelease();
                                }
                            });
                        } else {
                            // Other codes go to the caller unchanged. Unlike syncRoamDir, this
                            // path does not call DefaultRoamFailHandler.
                            resultCallback.onError(code, res);
                            tryToRelease();
                        }
                    }
                });
            }

            private void tryToRelease() {
                if (!isSync) {
                    release();
                }
            }

        };
        if(isSync) {
            runnable.run();
            return;
        }

        SingleTaskThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                enter(runnable);
            }
        });
    }

    /**
     * Used only in logs. It gives the expression count as a string, for example "12", or an empty
     * string for a null package.
     */
    private String logRoamPackage(ExpressionPkg pkg) {
        if (pkg == null) {
            return "";
        }
        return pkg.expressionList.size() + "";
    }

    /**
     * Applies an expression diff to the local database: DELETE, then ADD, then UPDATE. Each list
     * goes straight to expressionMainDao. It then rewrites modify times for every expression of
     * the merged package and ends by calling callback.onSuccess() with no arguments.
     */
    private void flushRoamPackageToDataBase(ExpressionPkg resultLocal2, HashMap<String, List<Expression>> local2ServerMap, Account account, SyncCallback callback) {

        List<Expression> deletes = local2ServerMap.get("DELETE");
        expressionMainDao.deleteExpressionList(account.getLid(), deletes);
        List<Expression> adds = local2ServerMap.get("ADD");
        expressionMainDao.insertExpressionList(account.getLid(), adds);
        List<Expression> updates = local2ServerMap.get("UPDATE");
        expressionMainDao.updateExpressionList(account.getLid(), updates);
        if (resultLocal2 != null) {
            long currentTime = System.currentTimeMillis();
            // Same spreading as for packages. Example: 4 expressions at time 500 ms get 497, 498,
            // 499 and 500, so list order is preserved by rising modify time.
            long modifyTime = currentTime - resultLocal2.expressionList.size() + 1;//确保这批数据modify_time递增
            for (int i = 0; i < resultLocal2.expressionList.size(); i++) {
                Expression expression = resultLocal2.expressionList.get(i);
                expression.setModifyTime(modifyTime + i);
            }

            expressionMainDao.updateExpressionList(account.getLid(), resultLocal2.expressionList);
        }
        callback.onSuccess();
    }

    /**
     *
     * @param account       账号对象
     * @param syncCallback  全量漫游回调
     */
    @WorkerThread
    public void syncServer(final Account account, final SyncCallback syncCallback) {
        if (1 != IMChannel.getAppId()) {
            return;
        }
        // The full sync. After the roam switch and rate-limit checks, TransformRecorder.syncLocal
        // runs first. Then a forced, inline syncRoamDir over all packages runs, then a forced,
        // inline syncRoamPackage for each package in the directory result. Only when every package
        // succeeds is the full-sync flag stored, which unlocks the unforced operations. This
        // method has no force flag, so the 10 s limit always applies to it.
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                final SyncCallback innerSyncCallback;
                if (syncCallback == null) {
                    innerSyncCallback = new EmptySyncCallback();
                } else {
                    innerSyncCallback = syncCallback;
                }
                //开关关闭不允许漫游
                if (RoamConfigManager.getIsRoamOpen(account.getLid()) == false) {
                    innerSyncCallback.onError(1008, "漫游开关关闭");
                    tryToRelease();
                    return;
                }

                if (isRoamFrequently("syncServer", account.getLid())) {
                    innerSyncCallback.onError(1009, "频繁请求");
                    WxLog.d(TAG, "syncServer() 全量漫游 频繁请求");
                    tryToRelease();
                    return;
                }
                WxLog.d(TAG, "syncServer() 开始全量漫游");

                // A failure of the local transform step stops the sync here. It goes to
                // DefaultRoamFailHandler and the caller, and no server call is made.
                TransformRecorder.getInstance().syncLocal(account, new SyncCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                WxLog.d(TAG, "syncServer() 本地数据同步成功");
                                //再把表情包列表同步
                                syncRoamDir(account, 0, true, true, new SyncCallback() {
                                    @Override
                                    public void onSuccess(Object... result) {
                                        // The nested syncRoamDir returns its RoamPackageList as
                                        // result[0]. A missing or empty result array, or a null
                                        // first element, ends the sync with 1010.
                                        if (result == null || result.length == 0 || result[0] == null) {
                                            innerSyncCallback.onError(1010, "inner fail");
                                            tryToRelease();
                                            return;
                                        }
                                        RoamPackageList list = (RoamPackageList) result[0];
                                        // With no packages there is nothing to sync per package,
                                        // so the full-sync flag is set right away and the
                                        // directory result is passed on.
                                        if (list.list.isEmpty()) {
                                            RoamConfigManager.setIsRoamSyncSuccess(account.getLid(), true);
                                            innerSyncCallback.onSuccess(result);
                                            tryToRelease();
                                            return;
                                        }
                                        // Both counters start at the package count N. Example with
                                        // N = 3 and replies success, error, success: the first
                                        // takes success to 2 and faild to 2. The error takes faild
                                        // to 1. The last takes success to 1 and faild to 0, so
                                        // 1010 is reported. When every package succeeds, success
                                        // reaches 0 on the last reply.
                                        final AtomicInteger success = new AtomicInteger(list.list.size());
                                        final AtomicInteger faild = new AtomicInteger(list.list.size());
                                        for (final ExpressionPkg pkg : list.list) {
                                            syncRoamPackage(account, true, true, pkg, new SyncCallback() {
                                                @Override
                                                public void onSuccess(Object... result) {
                                                    if (success.decrementAndGet() == 0) {
                                                        WxLog.d(TAG, "syncServer() 全量漫游成功");
                                                        RoamConfigManager.setIsRoamSyncSuccess(account.getLid(), true);
                                                        writeRoamTime("syncServer", account.getLid());
                                                        // The caller receives the arguments of the last
                                                        // package's success, which is that package's server
                                                        // reply string.
                                                        innerSyncCallback.onSuccess(result);//全部成功时回调
                                                        tryToRelease();
                                                    } else if (faild.decrementAndGet() == 0) {
                                                        WxLog.d(TAG, "syncServer() 全量漫游失败");
                                                        innerSyncCallback.onError(1010, "表情包内部错误");
                                                        tryToRelease();
                                                    }
                                                }

                                                @Override
                                                public void onError(int code, String info) {
                                                    WxLog.d(TAG, "onError() called with: code = [" + code + "], info = [" + info + "]");
                                                    // Each failing package is reported on its own, so a
                                                    // caller can receive several onError calls before
                                                    // the slot is released.
                                                    innerSyncCallback.onError(code, info);//单个失败回调
                                                    if (faild.decrementAndGet() == 0) {
                                                        WxLog.d(TAG, "syncServer() 全量漫游失败");
                                                        tryToRelease();
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String info) {
                                        WxLog.d(TAG, "syncServer() 全量漫游失败");
                                        innerSyncCallback.onError(code, info);
                                        tryToRelease();
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String info) {
                                WxLog.d(TAG, "syncServer() 全量漫游失败");
                                DefaultRoamFailHandler.getInstance().handleFail(code, info);
                                innerSyncCallback.onError(code, info);
                                tryToRelease();
                                return;
                            }
                        }

                );
            }

            // syncServer only ever runs queued, so it always owns the slot and releases it without
            // checking isSync.
            private void tryToRelease() {

                    release();

            }

        };
        SingleTaskThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                enter(runnable);
            }
        });
    }

    /**
     * 添加自定义表情
     */
    public void addCustomRoam(final Account account, final List<Expression> expressionList) {
        if (1 != IMChannel.getAppId()) {
            return;
        }
        // Uploads the package that holds the added expressions. The package is found through the
        // first expression's pid, so the whole list is treated as belonging to that one package.
        // The task is always queued, so each exit path calls release() directly.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Nothing is sent until a full sync has succeeded. An unsynced account drops the
                // change without any callback or log.
                boolean isRoamSyncSuccess = RoamConfigManager.getIsRoamSyncSuccess(account.getLid());
                if (isRoamSyncSuccess == false) {
                    release();
                    return;
                }

                if (account == null || expressionList == null || expressionList.isEmpty()) {
                    release();
                    return;
                }

                Expression expression = expressionList.get(0);

                // The package is read from the database by pid. A missing row means there is
                // nothing to upload, so the task ends.
                final ExpressionPkg expressionPkg = expressionPkgMainDao.queryPackageById(account.getLid(), expression.getPid());
                if (expressionPkg == null) {
                    WxLog.i(TAG, "addCustomRoam() 漫游数据库中不存在表情包，需要新增 pid=" + expression.getPid());
                    release();
                    return;
                }

                //开关关闭不允许漫游
                if (RoamConfigManager.getIsRoamOpen(account.getLid()) == false && !expressionPkg.getRoamId().startsWith("team_")) {
                    WxLog.d(TAG, "addCustomRoam() 添加自定义表情，漫游开关关闭 size=" + expressionList.size() + "，pid=" + expressionPkg.getRoamId());
                    release();
                    return;
                }

                // A team_ package is refused whenever getIsMainAccount reports false for this
                // account.
                if (!RoamConfigManager.getIsMainAccount(account.getLid()) && expressionPkg.getRoamId().startsWith("team_")) {
                    WxLog.d(TAG, "addCustomRoam() 添加自定义表情，非主账号不能操作 size=" + expressionList.size() + "，pid=" + expressionPkg.getRoamId());
                    release();
                    return;
                }

                WxLog.d(TAG, "addCustomRoam() 开始添加自定义表情，size=" + expressionList.size() + "，pid=" + expressionPkg.getRoamId());

                // The upload key is the stored package's roam id.
                roamServer.setPackage(account, expressionPkg.getRoamId(),
                        roamParser.packRoamPackage(expressionPkg),
                        new IRoamServer.RoamServerCallback() {
                            @Override
                            public void onSuccess(String res) {
                                WxLog.i(TAG, "addCustomRoam() 添加自定义表情成功 pid=" + expressionPkg.getRoamId());
                                // Roam status 0 is set on these expressions once the server
                                // accepts them.
                                expressionMainDao.updateExpressionListRoamStatus(account.getLid(), expressionList, 0);
                                release();
                            }

                            @Override
                            public void onError(int code, String info) {
                                WxLog.d(TAG, "addCustomRoam() onError() called with: code = [" + code + "], message = [" + info + "]");
                                // Roam status 2 (added locally) is written on every failure, so the sync after a
                                // 107 merges them in and a later sync pushes them again.
                                expressionMainDao.updateExpressionListRoamStatus(account.getLid(), expressionList, 2);
                                roamServer.resetTimeStamp(expressionPkg.getRoamId(), account.getLid());
                                // On 107, syncRoamPackage runs inline without force. It can still
                                // be refused by the full-sync flag or the 10 s limit, and in every
                                // case the slot is released only from its callback.
                                if (code == 107) {
                                    WxLog.i(TAG, "addCustomRoam() 添加自定义表情失败，服务端有新数据 pid=" + expressionPkg.getRoamId());
                                    //同步, 同步完成之后才释放线程
                                    syncRoamPackage(account, false, true, expressionPkg, new SyncCallback() {
                                        @Override
                                        public void onSuccess(Object... result) {
                                            release();
                                        }

                                        @Override
                                        public void onError(int code, String info) {
                                            DefaultRoamFailHandler.getInstance().handleFail(code, info);
                                            release();
                                        }
                                    });
                                } else {
                                    WxLog.i(TAG, "addCustomRoam() 添加自定义表情失败");
                                    DefaultRoamFailHandler.getInstance().handleFail(code, info);
                                    release();
                                }
                            }
                        });
            }
        };
        SingleTaskThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                enter(runnable);
            }
        });
    }

    /**
     * Removes expressions from their package on the server first and from the local database only
     * after the server accepts. The package is found through the first expression's pid. On any
     * failure the local rows stay as they were. The task is always queued and releases directly.
     */
    public void deleteCustomRoam(final Account account, final List<Expression> expressionList) {
        if (1 != IMChannel.getAppId()) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isRoamSyncSuccess = RoamConfigManager.getIsRoamSyncSuccess(account.getLid());
                if (isRoamSyncSuccess == false) {
                    release();
                    return;
                }

                if (account == null || expressionList == null || expressionList.isEmpty()) {
                    release();
                    return;
                }

                Expression expression = expressionList.get(0);
                final ExpressionPkg expressionPkg = expressionPkgMainDao.queryPackageById(account.getLid(), expression.getPid());

                if (expressionPkg == null) {
                    WxLog.d(TAG, "deleteCustomRoam() 删除自定义表情，不存在表情包 size=" + expressionList.size());
                    release();
                    return;
                }
                //开关关闭不允许漫游
                if (RoamConfigManager.getIsRoamOpen(account.getLid()) == false && !expressionPkg.getRoamId().startsWith("team_")) {
                    WxLog.d(TAG, "deleteCustomRoam() 删除自定义表情，漫游开关关闭 size=" + expressionList.size() + "，pid=" + expressionPkg.getRoamId());
                    release();
                    return;
                }

                if (!RoamConfigManager.getIsMainAccount(account.getLid()) && expressionPkg.getRoamId().startsWith("team_")) {
                    WxLog.d(TAG, "deleteCustomRoam() 删除自定义表情，非主账号不能操作 size=" + expressionList.size() + "，pid=" + expressionPkg.getRoamId());
                    release();
                    return;
                }

                WxLog.d(TAG, "deleteCustomRoam() 开始删除自定义表情，size=" + expressionList.size() + "，pid=" + expressionPkg.getRoamId());
                // removeAll matches by Expression.equals and changes only the in-memory package
                // that is about to be packed, not the database.
                expressionPkg.expressionList.removeAll(expressionList);

                roamServer.setPackage(account, expressionPkg.getRoamId(),
                        roamParser.packRoamPackage(expressionPkg),
                        new IRoamServer.RoamServerCallback() {
                            @Override
                            public void onSuccess(String res) {
                                // Local rows are deleted only after the server has accepted the
                                // smaller package.
                                expressionMainDao.deleteExpressionList(account.getLid(), expressionList);
                                WxLog.d(TAG, "deleteCustomRoam() 删除自定义表情成功，size=" + expressionList.size() + "，pid=" + expressionPkg.getRoamId());
                                release();
                            }

                            @Override
                            public void onError(int code, String info) {
                                WxLog.d(TAG, "deleteCustomRoam() 删除自定义表情失败，size=" + expressionList.size() + "，pid=" + expressionPkg.getRoamId());
                                WxLog.d(TAG, "deleteCustomRoam() onError() called with: code = [" + code + "], message = [" + info + "]");
                                roamServer.resetTimeStamp(expressionPkg.getRoamId(), account.getLid());
                                // A 107 triggers the same inline, unforced package resync as
                                // addCustomRoam.
                                if (code == 107) {
                                    //同步, 同步完成之后才释放线程
                                    syncRoamPackage(account, false, true, expressionPkg, new SyncCallback() {
                                        @Override
                                        public void onSuccess(Object... result) {
                                            release();
                                        }

                                        @Override
                                        public void onError(int code, String info) {
                                            DefaultRoamFailHandler.getInstance().handleFail(code, info);
                                            release();
                                        }
                                    });
                                } else {
                                    DefaultRoamFailHandler.getInstance().handleFail(code, info);
                                    release();
                                }
                            }
                        });
            }
        };
        SingleTaskThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                enter(runnable);
            }
        });
    }

    /**
     * 添加商城表情
     */
    public void addShopToRoam(final Account account, final ExpressionPkg expressionPkg) {
        if (1 != IMChannel.getAppId()) {
            return;
        }
        // Uploads a shop package under its roam id. Unlike the custom path, there is no team_ or
        // main-account rule, and the roam switch has no exception. Each path after the null check,
        // whether switch-off, success or failure, resets roamServer's face_index timestamp for the
        // account.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isRoamSyncSuccess = RoamConfigManager.getIsRoamSyncSuccess(account.getLid());
                if (isRoamSyncSuccess == false) {
                    release();
                    return;
                }

                if (expressionPkg == null) {
                    release();
                    return;
                }

                //开关关闭不允许漫游
                if (RoamConfigManager.getIsRoamOpen(account.getLid()) == false) {
                    roamServer.resetTimeStamp("face_index", account.getLid());
                    release();
                    return;
                }
                WxLog.d(TAG, "addShopToRoam() 开始添加商城表情 pid=" + expressionPkg.getRoamId());
                roamServer.setPackage(account, expressionPkg.getRoamId(),
                        roamParser.packRoamPackage(expressionPkg),
                        new IRoamServer.RoamServerCallback() {
                            @Override
                            public void onSuccess(String res) {
                                WxLog.d(TAG, "addShopToRoam() 添加商城表情成功 pid=" + expressionPkg.getRoamId());
                                List<ExpressionPkg> items = new ArrayList<>();
                                items.add(expressionPkg);
                                // Roam status 0 is written for the uploaded package.
                                expressionPkgMainDao.updateExpressionPkgListRoamStatus(account.getLid(), items, 0);
                                roamServer.resetTimeStamp("face_index", account.getLid());
                                release();
                            }

                            @Override
                            public void onError(int code, String info) {
                                roamServer.resetTimeStamp("face_index", account.getLid());
                                // A 107 reply releases without merging or resyncing.
                                if (code == 107) {
                                    WxLog.d(TAG, "addShopToRoam() 添加商城表情失败 pid=" + expressionPkg.getRoamId() + " code = [ " + code + "], 服务端时间戳更新");
                                    release();
                                } else {
                                    WxLog.d(TAG, "addShopToRoam() 添加商城表情失败 pid=" + expressionPkg.getRoamId() + "code = [ " + code + "], message = [" + info + "]");
                                    // Every other failure is reported to DefaultRoamFailHandler as
                                    // 1006, not with the server's code.
                                    DefaultRoamFailHandler.getInstance().handleFail(1006, "本地商城表情同步失败");
                                    release();
                                }
                            }
                        });
            }
        };
        SingleTaskThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                enter(runnable);
            }
        });
    }

    // 只在本地记录，不向服务端发送删除请求
    public void deleteShopToRoam(final Account account, final ExpressionPkg expressionPkg) {
        if (1 != IMChannel.getAppId()) {
            return;
        }
        // After the same guards as addShopToRoam, its only effect is resetting the face_index
        // timestamp in roamServer, both when the switch is off and on the normal path.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isRoamSyncSuccess = RoamConfigManager.getIsRoamSyncSuccess(account.getLid());
                if (isRoamSyncSuccess == false) {
                    release();
                    return;
                }

                if (expressionPkg == null) {
                    release();
                    return;
                }

                //开关关闭不允许漫游
                if (RoamConfigManager.getIsRoamOpen(account.getLid()) == false) {
                    roamServer.resetTimeStamp("face_index", account.getLid());
                    release();
                    return;
                }

                WxLog.d(TAG, "deleteShopToRoam() 开始删除商城表情 pid=" + expressionPkg.getRoamId());
                WxLog.d(TAG, "deleteShopToRoam() 删除商城表情成功 pid=" + expressionPkg.getRoamId());
                roamServer.resetTimeStamp("face_index", account.getLid());
                release();
            }
        };
        SingleTaskThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                enter(runnable);
            }
        });
    }

    /**
     * Starts the worker thread on the first call; every later call returns at once. The loop never
     * exits. An exception or error thrown by a task is printed and the worker moves on to the next
     * poll.
     */
    public void start() {
        if(!isStart.compareAndSet(false, true)) {
            return;
        }
        thread = new Thread() {
            @Override
            public void run() {
                // isStart was set by start() before this thread was created, so start() returns
                // early from then on.
                while (true) {
                    try {
                        // The worker holds runningQueue's monitor while it polls, offers and runs.
                        // release() does not synchronize on it, so a callback releasing the slot
                        // is not blocked by the running task.
                        synchronized (runningQueue) {
                            // The poll waits up to 60 s for work, so an idle worker loops about
                            // once a minute.
                            Runnable runnable = waittingQueue.poll(mostWaitingTime, TimeUnit.SECONDS);
                            if (runnable != null) {
                                // The offer waits up to 60 s for the previous task's release().
                                // Its result is ignored, so the task below runs either way.
                                runningQueue.offer(runnable, mostWaitingTime, TimeUnit.SECONDS);
                                // The task runs on this thread. Its server callbacks, wherever
                                // they run, decide when release() frees the slot.
                                runnable.run();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e){
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Starts the worker lazily on first use. Because waittingQueue is unbounded, the offer returns
     * without waiting.
     */
    public void enter(Runnable runnable) {
        start();
        try {
            waittingQueue.offer(runnable, mostWaitingTime, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the current task out of the running slot so the worker's next offer can succeed. If
     * the slot is already empty, the caller blocks for up to 60 s and then gets nothing back.
     */
    public void release() {
        start();
        try {
            runningQueue.poll(mostWaitingTime, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag and lid are joined with no separator. For example, "syncServer" with lid "u1" gives
     * "syncServeru1".
     */
    private String generateKey(String flag, String lid) {//生成每次的flag
        return flag + lid;
    }

    /**
     * Answers true when the last completed sync for this key is at most 10 s old. Example: a time
     * written at 1,000 ms is still limited at 11,000 ms (a gap of 10,000) and free at 11,001 ms.
     */
    private boolean isRoamFrequently(String flag, String lid) {
        if (!avoidRoamFrequent) {
            return false;
        }
        String key = generateKey(flag, lid);
        Long time = lastRoamTime.get(key);
        // A missing entry or a stored 0 means no completed sync yet, so the call is allowed.
        if (time != null && time != 0) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - time) <= minRoamSkip) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Records the current time under the same key that isRoamFrequently reads. Callers write it
     * only after a sync succeeds, so failures never start a window.
     */
    private void writeRoamTime(String flag, String lid) {
        if (!avoidRoamFrequent) {
            return;
        }
        String key = generateKey(flag, lid);
        lastRoamTime.put(key, System.currentTimeMillis());
    }

}
