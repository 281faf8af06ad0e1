/*
 * Serves the expression-package data-source interface from on-device storage. Most methods build
 * fresh DAO objects and perform one read or write keyed by the account's Lid. Each wraps the
 * outcome in a response object, usually carrying that Lid, and hands it to the supplied callback's
 * success or failure method on the calling thread. The user's package list is read from a single
 * JSON snapshot stored under a fixed key, while custom expressions and packages go through table
 * DAOs. Adding expressions enforces a per-package cap of 1000 and a duplicate check before
 * writing, and expression deletions lower the package's stored count. The lazily created single
 * instance holds no data, so the only state shared between calls is what the DAOs persist.
 */
package com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.local;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.expressionpkg.base.domain.model.CustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseAddCustomExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseDelCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetAllExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionList;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionPkgDetail;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponeseGetExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseDeleteExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseInsertExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseUpdateExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseDeleteExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseGetExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseInsertExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseUpdateExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.datasource.dao.CustomExpressionPkgDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionMainDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgMainDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgUnionDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgUnionDaoEntity;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpressionPkgsLocalDataSource implements IExpressionPkgsDataSource {

   /**
    * Log tag passed to every WxLog call in this class; it is an instance field, but with a single
    * instance it behaves as a constant.
    */
   private String TAG = "ExpressionPkgsLocalDataSource";

    /**
     * Created on the first getInstance call and never reset by the shown code, so all callers
     * share this object.
     */
    private static ExpressionPkgsLocalDataSource INSTANCE;

    // Prevent direct instantiation.
    private ExpressionPkgsLocalDataSource(@NonNull Context context) {
        // The context is only checked for null and then dropped, so the instance keeps no Android
        // state.
        ActivityUtils.checkNotNull(context);
    }

    /**
     * Returns the shared instance and creates it on the first call. Only that first call's context
     * is null-checked, because the check lives in the constructor.
     */
    public static ExpressionPkgsLocalDataSource getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ExpressionPkgsLocalDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public void getUserExpressionPkgs(GetUserExpressionPkgs.RequestValues requestValues, @NonNull LoadUserExpressionPkgsCallback callback) {
       // Start time for the cost that is logged on the success path only.
       long lCurrTime = System.currentTimeMillis();
        List<ExpressionPkg> localPkgs = null;
        String jsonData = null;
        // localPkgs starts as an empty list so both catch blocks can still hand the callback a
        // non-null list. That list stays empty unless parsing had already succeeded.
        localPkgs = new ArrayList<ExpressionPkg>();
        try {
            ExpressionPkgUnionDao expressionPkgUnionDao = new ExpressionPkgUnionDao();
            // The union table holds the user's package list as one JSON snapshot under the key
            // USER_EXPRESSION_PKGS. Only the first matching entity is read, so any further rows
            // for the same Lid and key are ignored.
            List<ExpressionPkgUnionDaoEntity> localUserExpressionPkgs = expressionPkgUnionDao.getExpressionPkgUnionDaoEntitysFromDB(requestValues.getAccount().getLid(),
                    "USER_EXPRESSION_PKGS");

            // With no stored snapshot, the method still succeeds, delivering an empty package list
            // through onUserExpressionPkgsLoaded rather than onDataNotAvailable.
            if (!localUserExpressionPkgs.isEmpty()) {
                jsonData = localUserExpressionPkgs.get(0).getValue();
                // A malformed snapshot makes the JSONArray constructor throw JSONException, which
                // lands in the first catch while localPkgs is still the empty list.
                JSONArray data = new JSONArray(jsonData);
                if (data != null) {
                    // The parser is built with the account's Lid and turns the JSON array into the
                    // ExpressionPkg list that replaces the empty default.
                    UserExpressionPkgListApiParser parser = new UserExpressionPkgListApiParser(requestValues.getAccount().getLid());
                    localPkgs = parser.parse(data);
                }
            }

            // Expressions are attached only when requested. Each package's local expressions are
            // fetched by its shop id and appended to its existing expressionList, and the count is
            // reset to the resulting size. For example, a package parsed with an empty list and 12
            // local expressions ends with a count of 12.
            if (requestValues.isNeedExpressions()) {
                // An exception partway through this loop leaves earlier packages filled and later
                // ones not, and that partial list is what the generic catch passes on.
                for (int i = 0; i < localPkgs.size(); i++) {
                    ExpressionPkg pkg = localPkgs.get(i);
                    List<Expression> localExpressions = ExpressionUtils.getLocalExpressions(pkg.getShopId(), requestValues.getAccount().getLid());
                    pkg.expressionList.addAll(localExpressions);
                    pkg.setExpressionCount(pkg.expressionList.size());
                }
            }

            ResponseLoadUserExpressionPkgs responseLoadUserExpressionPkgs = new ResponseLoadUserExpressionPkgs();
            responseLoadUserExpressionPkgs.userId = requestValues.getAccount().getLid();
            responseLoadUserExpressionPkgs.list = localPkgs;
            long timeCost = System.currentTimeMillis() - lCurrTime;
            WxLog.d(TAG, "getUserExpressionPkgs cost time = " + timeCost);
            callback.onUserExpressionPkgsLoaded(responseLoadUserExpressionPkgs);
        } catch (JSONException e) {
            // Code -1 in the monitor report separates a JSON parse failure from code -2 for any
            // other exception. jsonData is appended to the detail and shows as null if the failure
            // came before it was fetched.
            AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "DBLoadUserExpressionPkgs", "-1", jsonData + e.toString());
            // jsonData parse error
            ResponseLoadUserExpressionPkgs responseLoadUserExpressionPkgs = new ResponseLoadUserExpressionPkgs();
            responseLoadUserExpressionPkgs.userId = requestValues.getAccount().getLid();
            responseLoadUserExpressionPkgs.list = localPkgs;
            callback.onDataNotAvailable(responseLoadUserExpressionPkgs);
        } catch (Exception e) {
            // Any other failure, such as a DAO error or an exception while loading expressions,
            // reports through onDataNotAvailable with whatever localPkgs held at that moment.
            AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "DBLoadUserExpressionPkgs", "-2", jsonData + e.toString());
            ResponseLoadUserExpressionPkgs responseLoadUserExpressionPkgs = new ResponseLoadUserExpressionPkgs();
            responseLoadUserExpressionPkgs.userId = requestValues.getAccount().getLid();
            responseLoadUserExpressionPkgs.list = localPkgs;
            callback.onDataNotAvailable(responseLoadUserExpressionPkgs);
        }
    }


    @Override
    public void saveUserExpressionPkgs(Account account, List<ExpressionPkg> list, @NonNull SaveUserExpressionPkgsCallback callback) {
        // Writes the given packages for the Lid and echoes the same list in the response. Nothing
        // here is caught, so a DAO exception propagates to the caller and the callback is not
        // invoked.
        ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
        expressionPkgMainDao.insertExpressionPkgList(account.getLid(),list);
        ResponseLoadUserExpressionPkgs responseLoadUserExpressionPkgs = new ResponseLoadUserExpressionPkgs();
        responseLoadUserExpressionPkgs.setUserId(account.getLid());
        responseLoadUserExpressionPkgs.setList(list);
        callback.onUserExpressionPkgsSaved(responseLoadUserExpressionPkgs);
    }

    @Override
    public void saveCustomExpression(Account account, @NonNull List<IXExpression> list, @NonNull SaveCustomExpressionCallback callback) {
        // With a null or empty list, no work is done and no callback fires. Otherwise the first
        // element's pid names the package that every expression in the list is counted against.
        if(list != null && list.size() > 0){
            try {
                ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
                // The package row is read without its expression list, because only its stored
                // count is needed for the limit check and the later increase.
                ExpressionPkg expressionPkg = expressionPkgMainDao.queryPackageByIdWithoutList(account.getLid(),list.get(0).getPid());
                if(expressionPkg == null){
                    ResponseLoadCustomExpression responseLoadCustomExpression = new ResponseLoadCustomExpression();
                    responseLoadCustomExpression.setUserId(account.getLid());
                    responseLoadCustomExpression.setErrorDes("表情包不存在");
                    callback.onFail(responseLoadCustomExpression);
                }else{
                    // Cap of 1000 expressions per package, checked before any write. With a stored
                    // count of 995, adding 5 gives 1000 and passes, while adding 6 gives 1001 and
                    // fails.
                    if(expressionPkg.getExpressionCount()+list.size()>1000){
                        ResponseLoadCustomExpression responseLoadCustomExpression = new ResponseLoadCustomExpression();
                        responseLoadCustomExpression.setUserId(account.getLid());
                        responseLoadCustomExpression.setErrorDes("最多只能添加1000个表情");
                        callback.onFail(responseLoadCustomExpression);
                        // Returning here skips the existence check and both writes, so a rejected
                        // batch leaves storage unchanged.
                        return;
                    }
                    ExpressionMainDao expressionMainDao = new ExpressionMainDao();
                    // If the DAO reports the given expressions as already existing, nothing is
                    // written and the failure carries a duplicate message instead.
                    if(expressionMainDao.isExpressionExist(account.getLid(),list)){
                        ResponseLoadCustomExpression responseLoadCustomExpression = new ResponseLoadCustomExpression();
                        responseLoadCustomExpression.setUserId(account.getLid());
                        responseLoadCustomExpression.setErrorDes("表情已经存在");
                        callback.onFail(responseLoadCustomExpression);
                    }else{
                        ExpressionMainDao expressionMainDao1 = new ExpressionMainDao();
                        // Expressions are written first. Then the package count is raised by the
                        // list size and the package row is stored with replaceExpressionPkgList,
                        // so a count of 40 with 3 new expressions is saved as 43.
                        expressionMainDao1.replaceExpressionList(account.getLid(),list);
                        expressionPkg.setExpressionCount(expressionPkg.getExpressionCount()+list.size());
                        List<ExpressionPkg> expressionPkgs = new ArrayList<ExpressionPkg>();
                        expressionPkgs.add(expressionPkg);
                        expressionPkgMainDao.replaceExpressionPkgList(account.getLid(),expressionPkgs);
                        ResponseLoadCustomExpression responseLoadCustomExpression = new ResponseLoadCustomExpression();
                        responseLoadCustomExpression.setUserId(account.getLid());
                        callback.onCustomExpressionSaved(responseLoadCustomExpression);
                    }
                }
            } catch (Exception e) {
                // Any exception after the list check becomes onFail with a response that holds
                // only the Lid and no error description.
                WxLog.e(TAG,"saveCustomExpression error",e);
                AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "DBSaveUserExpressionPkgs", "-1", e.toString());
                ResponseLoadCustomExpression responseLoadCustomExpression = new ResponseLoadCustomExpression();
                responseLoadCustomExpression.setUserId(account.getLid());
                callback.onFail(responseLoadCustomExpression);
            }
        }
    }

    @Override
    public void updateCustomExpressions(Account account, @NonNull List<IXExpression> list, @NonNull SaveCustomExpressionCallback callback) {
        // Same null-or-empty guard as saveCustomExpression, so such input gets no callback. There
        // is no limit or duplicate check, and the package count is left untouched.
        if(list != null && list.size() > 0){
            try {
                ExpressionMainDao expressionMainDao = new ExpressionMainDao();
                expressionMainDao.updateExpressionList(account.getLid(),list);
                ResponseLoadCustomExpression responseLoadCustomExpression = new ResponseLoadCustomExpression();
                responseLoadCustomExpression.setUserId(account.getLid());
                callback.onCustomExpressionSaved(responseLoadCustomExpression);
            } catch (Exception e) {
                AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "DBSaveUserExpressionPkgs", "-1", e.toString());
                ResponseLoadCustomExpression responseLoadCustomExpression = new ResponseLoadCustomExpression();
                responseLoadCustomExpression.setUserId(account.getLid());
                callback.onFail(responseLoadCustomExpression);
            }
        }
    }

    @Override
    public void getCustomExpressionList(Account account,long pkgID, int expressionNum, long seqId, @NonNull LoadCustomExpressionCallback callback) {
        long lCurrTime = System.currentTimeMillis();
        // The DAO result is copied into this fresh list before being placed in the response.
        List<IXExpression> customExpressionPkgs = new ArrayList<IXExpression>();
        try {
            ExpressionMainDao expressionMainDao = new ExpressionMainDao();
            // Loads the expressions of pkgID for the Lid in one query, passing the true flag
            // through to the DAO's three-argument lookup. getExpressions, by contrast, pages with
            // seqId and num.
            List<IXExpression> expressions = expressionMainDao.queryExpressionByPackageId(account.getLid(),pkgID,true);
            customExpressionPkgs.addAll(expressions);
            ResponseLoadCustomExpression customExpressionPkgList = new ResponseLoadCustomExpression();
            customExpressionPkgList.setUserId(account.getLid());
            customExpressionPkgList.setList(customExpressionPkgs );
            long timeCost = System.currentTimeMillis() - lCurrTime;
            WxLog.d(TAG, "getCustomExpressionList cost time = " + timeCost);
            callback.onCustomExpressionLoaded(customExpressionPkgList );
        } catch (Exception e) {
            ResponseLoadCustomExpression customExpressionPkgList = new ResponseLoadCustomExpression();
            customExpressionPkgList.setUserId(account.getLid());
            customExpressionPkgList.setList(customExpressionPkgs );
            callback.onFail();
        }
    }

    @Override
    public void getAllCustomExpressionMap(Account account, long pkgId, int expressionNum, @NonNull LoadAllCustomExpressionCallback callback) {

    }

    @Override
    public void deleteCustomExpression(Account account, @NonNull List<IXExpression> list, @NonNull SaveCustomExpressionCallback callback) {
        if(list != null && list.size() > 0){
            try {
                // Expressions are removed through deleteExpressionList before the package is read.
                // Then the package's stored count is lowered by the list size and saved with
                // updateExpressionPkgList, so a count of 10 with 3 deleted is stored as 7.
                ExpressionMainDao expressionMainDao = new ExpressionMainDao();
                expressionMainDao.deleteExpressionList(account.getLid(),list);
                ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
                // The package is read with queryPackageById, and all expressions in the list are
                // counted against the pid of the first one.
                ExpressionPkg expressionPkg = expressionPkgMainDao.queryPackageById(account.getLid(),list.get(0).getPid());
                expressionPkg.setExpressionCount(expressionPkg.getExpressionCount()-list.size());
                List<ExpressionPkg> expressionPkgs = new ArrayList<ExpressionPkg>();
                expressionPkgs.add(expressionPkg);
                expressionPkgMainDao.updateExpressionPkgList(account.getLid(), expressionPkgs);
                ResponseLoadCustomExpression responseLoadCustomExpression = new ResponseLoadCustomExpression();
                responseLoadCustomExpression.setUserId(account.getLid());
                callback.onCustomExpressionSaved(responseLoadCustomExpression);
            } catch (Exception e) {
                // Any exception from the delete, the lookup or the count update reports onFail
                // with only the Lid set.
                AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "DBSaveUserExpressionPkgs", "-1", e.toString());
                ResponseLoadCustomExpression responseLoadCustomExpression = new ResponseLoadCustomExpression();
                responseLoadCustomExpression.setUserId(account.getLid());
                callback.onFail(responseLoadCustomExpression);
            }
        }
    }



    @Override
    public void deleteAndInsertAllExpression(Account account, @NonNull long pkgId, @NonNull List<IXExpression> list, @NonNull delAndInsertAllCustomExpressionPkgCallback callback) {

    }

    @Override
    public void getUserExpressions(Account account, @NonNull Long shopId, @NonNull LoadUserExpressionsCallback callback) {
        List<Expression> localExpressions = null;
        try {
            // Expressions come from ExpressionUtils for the shop id rather than from a DAO.
            localExpressions = ExpressionUtils.getLocalExpressions(shopId, account.getLid());
            // A null or empty result is reported to the monitor with code -1 but is still
            // delivered as a successful load, possibly with a null list.
            if (localExpressions == null || localExpressions.size() == 0) {
                AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "fileLoadUserExpressions", "-1", shopId + ":localExpressions null or empty");
            }
            ResponseGetExpressionList expressionList = new ResponseGetExpressionList();
            expressionList.setList(localExpressions);
            callback.onUserExpressionsLoaded(expressionList);
        } catch (Exception e) {
            // Only an exception takes the onDataNotAvailable path, with code -2 and a list that is
            // null unless the load had already returned.
            AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "fileLoadUserExpressions", "-2", e.toString());
            ResponseGetExpressionList expressionList = new ResponseGetExpressionList();
            expressionList.setList(localExpressions);
            callback.onDataNotAvailable(expressionList);
        }
    }

    @Override
    public void getExpressionPkgs(Account account, String keyword, @NonNull LoadExpressionPkgsCallback callback) {

    }

    @Override
    public void getExpressionPkgDetail(Account account, @NonNull String shopId, @NonNull GetExpressionPkgDetailCallback callback) {
        // Every call answers onDataNotAvailable with a newly built, empty detail response.
        ResponseGetExpressionPkgDetail getExpressionPkgDetail = new ResponseGetExpressionPkgDetail();
        callback.onDataNotAvailable(getExpressionPkgDetail);
    }

    @Override
    public void downloadUnzipExpressionPkg(Account account, @NonNull ExpressionPkg expressionPkg, @NonNull DownloadUnzipExpressionPkgCallback callback) {

    }


    @Override
    public void saveCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg customExpressionPkg, @NonNull SaveCustomExpressionPkgsCallback callback) {
        try {
            CustomExpressionPkgDao customExpressionPkgDao = new CustomExpressionPkgDao();
            // replaceCustomExpressionPkg stores the package for the Lid. Both the success and
            // failure responses carry only the Lid.
            customExpressionPkgDao.replaceCustomExpressionPkg(account.getLid(),customExpressionPkg);
            ResponseAddCustomExpressionPkgs responseAddCustomExpressionPkgs = new ResponseAddCustomExpressionPkgs();
            responseAddCustomExpressionPkgs.setUserId(account.getLid());
            callback.onCustomExpressionPkgsSaved(responseAddCustomExpressionPkgs);
        } catch (Exception e) {
            WxLog.e(TAG,"saveCustomExpressionPkg error",e);
            ResponseAddCustomExpressionPkgs responseAddCustomExpressionPkgs = new ResponseAddCustomExpressionPkgs();
            responseAddCustomExpressionPkgs.setUserId(account.getLid());
            callback.onFail(responseAddCustomExpressionPkgs);
        }
    }

    @Override
    public void getCustomExpressionPkg(Account account, @NonNull long pkgId, @NonNull getCustomExpressionPkgCallback callback) {
        try {
            CustomExpressionPkgDao customExpressionPkgDao = new CustomExpressionPkgDao();
            // Whatever the DAO returns for pkgId is passed to onCustomExpressionPkgLoaded; only an
            // exception leads to the no-argument onFail.
            CustomExpressionPkg customExpressionPkg = customExpressionPkgDao.getCustomExpressionPkg(account.getLid(),pkgId);
            ResponseGetCustomExpressionPkg responseGetCustomExpressionPkg = new ResponseGetCustomExpressionPkg();
            responseGetCustomExpressionPkg.setUserId(account.getLid());
            responseGetCustomExpressionPkg.setExpressionPkg(customExpressionPkg);
            callback.onCustomExpressionPkgLoaded(responseGetCustomExpressionPkg );
        } catch (Exception e) {
            WxLog.e(TAG,"getCustomExpressionPkg error",e);
            callback.onFail();
        }
    }

    @Override
    public void delateCustomExpressionPkg(Account account, @NonNull long pkgID, @NonNull delCustomExpressionPkgCallback callback) {
        try {
            CustomExpressionPkgDao customExpressionPkgDao = new CustomExpressionPkgDao();
            // Removes the custom package through deleteCustomExpressionPkg. Unlike
            // deleteExpressionPkgs, no roam status is written.
            customExpressionPkgDao.deleteCustomExpressionPkg(account.getLid(),pkgID);
            ResponseDelCustomExpressionPkg responseDelCustomExpressionPkg = new ResponseDelCustomExpressionPkg();
            responseDelCustomExpressionPkg.setUserId(account.getLid());
            callback.onCustomExpressionPkgdeled(responseDelCustomExpressionPkg );
        } catch (Exception e) {
            WxLog.e(TAG,"getCustomExpressionPkg error",e);
            callback.onFail();
        }
    }

    @Override
    public void updateCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg customExpressionPkg, @NonNull getCustomExpressionPkgCallback callback) {
        try {
            CustomExpressionPkgDao customExpressionPkgDao = new CustomExpressionPkgDao();
            // After the update, the callback receives the same object that was passed in, not a
            // fresh read from the DAO.
            customExpressionPkgDao.updateCustomExpressionPkg(account.getLid(),customExpressionPkg);

            ResponseGetCustomExpressionPkg responseGetCustomExpressionPkg = new ResponseGetCustomExpressionPkg();
            responseGetCustomExpressionPkg.setUserId(account.getLid());
            responseGetCustomExpressionPkg.setExpressionPkg(customExpressionPkg);
            callback.onCustomExpressionPkgLoaded(responseGetCustomExpressionPkg );
        } catch (Exception e) {
            WxLog.e(TAG,"updateCustomExpressionPkg error",e);
            callback.onFail();
        }
    }

    @Override
    public void getAllExpressionPkgs(Account account, @NonNull GetAllExpressionPkgsCallback callback) {
        try {
            ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
            ResponseGetAllExpressionPkgs responseGetAllExpressionPkgs = new ResponseGetAllExpressionPkgs();
            responseGetAllExpressionPkgs.setUserId(account.getLid());
            // queryAllLocalPackages loads the packages for the Lid, and the list is placed in the
            // response as returned.
            responseGetAllExpressionPkgs.setExpressionPkgs(expressionPkgMainDao.queryAllLocalPackages(account.getLid()));
            callback.onAllExpressionPkgsGet(responseGetAllExpressionPkgs);
        } catch (Exception e) {
            WxLog.e(TAG,"getAllExpressionPkgs error",e);
            callback.onFail();
        }
    }

    @Override
    public void getExpressionPkg(Account account, @NonNull long pkgID, @NonNull GetExpressionPkgCallback callback) {
        try {
            ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
            ResponeseGetExpressionPkg responeseGetExpressionPkg = new ResponeseGetExpressionPkg();
            responeseGetExpressionPkg.setUserId(account.getLid());
            // Reads the package with queryPackageById. Any exception, including one from the DAO,
            // leads to the no-argument onFail.
            responeseGetExpressionPkg.setExpressionPkg(expressionPkgMainDao.queryPackageById(account.getLid(),pkgID));
            callback.onExpressionPkgGet(responeseGetExpressionPkg);
        } catch (Exception e) {
            WxLog.e(TAG,"getExpressionPkg error",e);
            callback.onFail();
        }
    }

    @Override
    public void insertExpressionPkgs(Account account, @NonNull List<ExpressionPkg> list, @NonNull InsertExpressionPkgCallback callback) {
        try {
            ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
            // Insertion uses replaceExpressionPkgList, the same call saveCustomExpression uses to
            // store a package row after raising its count.
            expressionPkgMainDao.replaceExpressionPkgList(account.getLid(),list);

            ResponseInsertExpressionPkgs responseInsertExpressionPkgs = new ResponseInsertExpressionPkgs();
            responseInsertExpressionPkgs.setUserId(account.getLid());
            callback.onExpressionPkgInsert(responseInsertExpressionPkgs );
        } catch (Exception e) {
            WxLog.e(TAG,"insertExpressionPkgs error",e);
            ResponseInsertExpressionPkgs responseInsertExpressionPkgs = new ResponseInsertExpressionPkgs();
            responseInsertExpressionPkgs.setUserId(account.getLid());
            callback.onFail(responseInsertExpressionPkgs);
        }
    }

    @Override
    public void updateExpressionPkgs(Account account, @NonNull List<ExpressionPkg> list, @NonNull UpdateExpressionPkgCallback callback) {
        try {
            ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
            // On success the response echoes the input list. On failure it carries an error
            // description but no user id.
            expressionPkgMainDao.updateExpressionPkgList(account.getLid(),list);
            ResponseUpdateExpressionPkgs responseUpdateExpressionPkgs = new ResponseUpdateExpressionPkgs();
            responseUpdateExpressionPkgs.setUserId(account.getLid());
            responseUpdateExpressionPkgs.setmExpressionPkg(list);
            callback.onExpressionPkgUpdate(responseUpdateExpressionPkgs);
        } catch (Exception e) {
            WxLog.e(TAG,"updateCustomExpressionPkg error",e);
            ResponseUpdateExpressionPkgs responseUpdateExpressionPkgs = new ResponseUpdateExpressionPkgs();
            responseUpdateExpressionPkgs.setErrorDes("更新失败");
            callback.onFail(responseUpdateExpressionPkgs);
        }
    }

    @Override
    public void deleteExpressionPkgs(Account account, @NonNull List<ExpressionPkg> list, @NonNull DeleteExpressionPkgsCallback callback) {
        try {
            // Deletion here changes only the packages' roam status. Neither package rows nor
            // expression counts are removed or adjusted.
            ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
            // roam status 3 marks the packages as deleted
            expressionPkgMainDao.updateExpressionPkgListRoamStatus(account.getLid(),list,3);

            ResponseDeleteExpressionPkgs responseDeleteExpressionPkgs = new ResponseDeleteExpressionPkgs();
            responseDeleteExpressionPkgs.setUserId(account.getLid());
            callback.onExpressionPkgsDelete(responseDeleteExpressionPkgs );
        } catch (Exception e) {
            WxLog.e(TAG,"deleteExpressionPkgs error",e);
            ResponseDeleteExpressionPkgs responseDeleteExpressionPkgs = new ResponseDeleteExpressionPkgs();
            responseDeleteExpressionPkgs.setmErrorDes("更新失败");
            callback.onFail(responseDeleteExpressionPkgs);
        }
    }

    @Override
    public void getExpressions(Account account, @NonNull long pkgID, long seqId, int num, @NonNull GetExpressionsCallback callback) {
        try {
            ExpressionMainDao expressionMainDao = new ExpressionMainDao();
            ResponseGetExpressions responseGetExpressions = new ResponseGetExpressions();
            responseGetExpressions.setUserId(account.getLid());
            // Pages through the package's expressions by passing seqId and num, along with the
            // true flag, straight to the DAO's five-argument query.
            responseGetExpressions.setList(expressionMainDao.queryExpressionByPackageId(account.getLid(),pkgID,seqId,num,true));
            callback.onExpressionsGet(responseGetExpressions);
        } catch (Exception e) {
            WxLog.e(TAG,"getExpressions error",e);
            callback.onFail();
        }
    }

    @Override
    public void updateExpressions(Account account, @NonNull List<IXExpression> list, @NonNull UpdateExpressionsCallback callback) {
        try {
            ExpressionMainDao expressionMainDao = new ExpressionMainDao();
            // Updates the given rows only, with no count, limit or duplicate check. Failures go to
            // the no-argument onFail.
            expressionMainDao.updateExpressionList(account.getLid(),list);
            ResponseUpdateExpressions responseUpdateExpressions = new ResponseUpdateExpressions();
            responseUpdateExpressions.setUserId(account.getLid());
            callback.onExpressionsUpdate(responseUpdateExpressions );
        } catch (Exception e) {
            WxLog.e(TAG,"getExpressions error",e);
            callback.onFail();
        }
    }

    @Override
    public void insertExpressions(Account account, @NonNull List<IXExpression> list, @NonNull InsertExpressionsCallback callback) {
        // Follows the same flow as saveCustomExpression: the null-or-empty guard, the first
        // element's pid, the 1000 cap, the duplicate check, then the write and count increase. The
        // difference is that the raised count is stored with updateExpressionPkgList rather than
        // replaceExpressionPkgList.
        if(list != null && list.size() > 0){
            try {
                ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
                ExpressionPkg expressionPkg = expressionPkgMainDao.queryPackageByIdWithoutList(account.getLid(),list.get(0).getPid());
                if(expressionPkg == null){
                    ResponseInsertExpressions responseInsertExpressions = new ResponseInsertExpressions();
                    responseInsertExpressions.setUserId(account.getLid());
                    responseInsertExpressions.setErrorDes("表情包不存在");
                    callback.onFail(responseInsertExpressions);
                }else{
                    // For example, a count of 998 with 3 new expressions gives 1001, so the call
                    // fails before anything is written.
                    if(expressionPkg.getExpressionCount()+list.size()>1000){
                        ResponseInsertExpressions responseInsertExpressions = new ResponseInsertExpressions();
                        responseInsertExpressions.setUserId(account.getLid());
                        responseInsertExpressions.setErrorDes("最多只能添加1000个表情");
                        callback.onFail(responseInsertExpressions);
                        return;
                    }
                    ExpressionMainDao expressionMainDao = new ExpressionMainDao();
                    if(expressionMainDao.isExpressionExist(account.getLid(),list)){
                        ResponseInsertExpressions responseInsertExpressions = new ResponseInsertExpressions();
                        responseInsertExpressions.setUserId(account.getLid());
                        responseInsertExpressions.setErrorDes("表情已经存在");
                        callback.onFail(responseInsertExpressions);
                    }else{
                        ExpressionMainDao expressionMainDao1 = new ExpressionMainDao();
                        // The count is raised only after replaceExpressionList returns. If that
                        // call throws, the catch reports onFail and the stored count stays as it
                        // was.
                        expressionMainDao1.replaceExpressionList(account.getLid(),list);
                        expressionPkg.setExpressionCount(expressionPkg.getExpressionCount()+list.size());
                        List<ExpressionPkg> expressionPkgs = new ArrayList<ExpressionPkg>();
                        expressionPkgs.add(expressionPkg);
                        expressionPkgMainDao.updateExpressionPkgList(account.getLid(),expressionPkgs);
                        ResponseInsertExpressions responseInsertExpressions = new ResponseInsertExpressions();
                        responseInsertExpressions.setUserId(account.getLid());
                        callback.onExpressionsInsert(responseInsertExpressions);
                    }
                }
            } catch (Exception e) {
                WxLog.e(TAG,"saveCustomExpression error",e);
                AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "DBSaveUserExpressionPkgs", "-1", e.toString());
                ResponseInsertExpressions responseInsertExpressions = new ResponseInsertExpressions();
                responseInsertExpressions.setUserId(account.getLid());
                callback.onFail(responseInsertExpressions);
            }
        }
    }

    @Override
    public void deleteExpressions(Account account, @NonNull List<IXExpression> list, @NonNull DeleteExpressionsCallback callback) {
        // A null or empty list again returns without any callback.
        if(list != null && list.size() > 0){
            try {
                ExpressionMainDao expressionMainDao = new ExpressionMainDao();
                // roam status 3 marks the expressions as deleted
                expressionMainDao.updateExpressionListRoamStatus(account.getLid(),list,3);
                // The package is read with queryLocalPackageByIdWithoutList, a different lookup
                // from the queryPackageById used by deleteCustomExpression. Its count is lowered
                // by the list size, so 25 minus 4 is stored as 21.
                ExpressionPkgMainDao expressionPkgMainDao = new ExpressionPkgMainDao();
                ExpressionPkg expressionPkg = expressionPkgMainDao.queryLocalPackageByIdWithoutList(account.getLid(),list.get(0).getPid());
                expressionPkg.setExpressionCount(expressionPkg.getExpressionCount()-list.size());
                List<ExpressionPkg> expressionPkgs = new ArrayList<ExpressionPkg>();
                expressionPkgs.add(expressionPkg);
                expressionPkgMainDao.updateExpressionPkgList(account.getLid(),expressionPkgs);
                ResponseDeleteExpressions responseDeleteExpressions = new ResponseDeleteExpressions();
                responseDeleteExpressions.setUserId(account.getLid());
                callback.onExpressionsDelete(responseDeleteExpressions);

            } catch (Exception e) {
                // Any exception from either DAO reports onFail with only the Lid set.
                AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "DBSaveUserExpressionPkgs", "-1", e.toString());
                ResponseDeleteExpressions responseDeleteExpressions = new ResponseDeleteExpressions();
                responseDeleteExpressions.setUserId(account.getLid());
                callback.onFail(responseDeleteExpressions);
            }
        }

    }
}
