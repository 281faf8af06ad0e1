/*
 * Fetches expression packages through JdyManager, parses the returned JSON array into
 * ExpressionPkg objects and hands the result to a data-source callback. loadExpressionPkgs turns
 * one page of the package list into a ResponseLoadExpressionPkgs whose gmtTime marks where the
 * next page starts, and loadExpressionPkgDetail builds a ResponseGetExpressionPkgDetail for one
 * package. Both report failures to AppMonitorWrapper, with code -1 for JSON parse errors and -2
 * for any other exception, and then call onDataNotAvailable with a response that carries the
 * account's lid. The other methods map a package to a readiness status and read a package id out
 * of a URL.
 */
package com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.remote.jdy;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionPkgDetail;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.datasource.JdyManager;
import com.alibaba.mobileim.expressionpkg.datasource.expressiondetail.remote.jdy.ExpressionPkgApiParser;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpressionPkgController {
    /**
     * Query parameter that getExpressionPkgIdFromExpressionUrl reads the package id from.
     */
    private static final String KEY_EMOTICON_URL_PCK_ID = "packid";

    private JdyManager ExpressionManager;

    /**
     * 加载表情包列表
     *
     * @param account
     * @param gmt_create
     * @param callback
     */
    public void loadExpressionPkgs(Account account, final String gmt_create, @NonNull final IExpressionPkgsDataSource.LoadExpressionPkgsCallback callback) {
        String res_json = null;
        try {
            // The raw response text is kept outside the try so the catch blocks can send it to the
            // monitor.
            res_json = ExpressionManager.loadExpressionPackages(account.getWXContext(), gmt_create);
            JSONArray array = new JSONArray(res_json);
            if (array != null) {
                // The parser is built with the account's lid so the parsed packages belong to the
                // current user.
                ExpressionPkgListApiParser parser = new ExpressionPkgListApiParser(account.getLid());
                List<ExpressionPkg> list = parser.parse(array);
                int size = list.size();

                // the next page starts at the smallest creation time in this page
                long timeLong = TextUtils.isEmpty(gmt_create)?0:Long.parseLong(gmt_create);
                // Only packages with a start time take part. For example, with gmt_create "500"
                // and start times 300, 200 and 400, timeLong becomes 300 at i=0, then 200, and
                // stays 200, so gmtTime is "200". If the first package has no start time, later
                // ones replace timeLong only when they are less than or equal to it. An empty page
                // keeps gmt_create, or 0 when gmt_create is empty. A non-numeric time throws and
                // ends in the -2 path.
                for (int i = 0; i < size; i++) {
                    ExpressionPkg info = list.get(i);
                    if(info.getStartGmtCreate() != null) {
                        long l = Long.parseLong(info.getStartGmtCreate());
                        if(i == 0) {
                            timeLong = l;
                        } else if(timeLong >= l) {
                            timeLong = l;
                        }
                    }

                }

                Pair<String, List<ExpressionPkg>> pair = new Pair<String, List<ExpressionPkg>>("" + timeLong, list);

                ResponseLoadExpressionPkgs response = new ResponseLoadExpressionPkgs();
                response.userId = account.getLid();
                response.list = pair == null ? null : pair.second;
                response.gmtTime = pair == null ? null : pair.first;
                // hasMore is set to false when the computed start time equals the requested one,
                // for example on an empty page, so the caller stops paging. Otherwise hasMore
                // keeps its initial value.
                if ((response.gmtTime == null) || TextUtils.equals(gmt_create, response.gmtTime)) {
                    response.hasMore = false;
                }


                // This call is inside the try, so an exception thrown by the callback is caught
                // below and also leads to onDataNotAvailable.
                callback.onExpressionPkgsLoaded(response);
            }
        } catch (JSONException e) {
            // A response that does not parse as a JSON array is reported with code -1 and the raw
            // response text.
            AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "netLoadExpressionPkgs", "-1", res_json);
            ResponseLoadExpressionPkgs response = new ResponseLoadExpressionPkgs();
            response.userId = account.getLid();
            callback.onDataNotAvailable(response);
        } catch (Exception e) {
            // Any other exception, such as a non-numeric creation time, is reported with code -2,
            // with the exception text appended to the response.
            AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "netLoadExpressionPkgs", "-2", res_json + e.toString());
            ResponseLoadExpressionPkgs response = new ResponseLoadExpressionPkgs();
            response.userId = account.getLid();
            callback.onDataNotAvailable(response);
        }
    }

    /**
     * 获取表情包详情信息
     *
     * @param account
     * @param pkgId
     * @param callback
     */
    public void loadExpressionPkgDetail(Account account, String pkgId, @NonNull final IExpressionPkgsDataSource.GetExpressionPkgDetailCallback callback) {
        String res_json = null;
        try {
            // JdyManager is called statically here to fetch the detail JSON for pkgId.
            res_json = JdyManager.loadExpressionPackageDetail(account.getWXContext(), pkgId);
            JSONArray array = new JSONArray(res_json);
            ExpressionPkgApiParser parser = new ExpressionPkgApiParser(account.getLid());
            ExpressionPkg pkg = parser.parse(array);
            if (pkg != null) pkg.setUserId(account.getLid());
            List list = pkg == null ? null : pkg.getExpressionList();
            pkg = (pkg == null) ? null : pkg;
            // Success requires at least one expression. A package with a null or empty list still
            // goes to onExpressionPkgDetailLoaded, but with suc false and the localized failure
            // tip.
            boolean success = list != null && list.size() > 0;
            ResponseGetExpressionPkgDetail response = new ResponseGetExpressionPkgDetail();
            response.userId = account.getLid();
            response.suc = success;
            response.errorTip = success ? null : SysUtil.getApplication().getResources().getString(R.string.expression_list_failed);
            response.expressionPkg = pkg;
            response.list = list;
            callback.onExpressionPkgDetailLoaded(response);
        } catch (final JSONException e) {
            // Both catch blocks give the same response: suc false, the failure tip, and no package
            // or list.
            AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "netLoadExpressionPkgDetail", "-1", res_json);
            e.printStackTrace();
            ResponseGetExpressionPkgDetail response = new ResponseGetExpressionPkgDetail();
            response.userId = account.getLid();
            response.suc = false;
            response.errorTip = SysUtil.getApplication().getResources().getString(R.string.expression_list_failed);
            callback.onDataNotAvailable(response);
        } catch (Exception e) {
            AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "netLoadExpressionPkgDetail", "-2", res_json);
            e.printStackTrace();
            ResponseGetExpressionPkgDetail response = new ResponseGetExpressionPkgDetail();
            response.userId = account.getLid();
            response.suc = false;
            response.errorTip = SysUtil.getApplication().getResources().getString(R.string.expression_list_failed);
            callback.onDataNotAvailable(response);
        }
    }

    /**
     * Returns 3 when ExpressionUtils.isPkgDone accepts the package and 2 in every other case,
     * whatever its shop status.
     */
    public int getExpressionPkgStatus(ExpressionPkg pkg) {
        // 2: not ready, 3: ready
        int status = 2;
        if(isExpressionPkgReady(pkg)) {
            status = 3;
        } else if (pkg.getShopStatus() == 2) {
        }
        return status;
    }

    private boolean isExpressionPkgReady(ExpressionPkg pkg) {
        return ExpressionUtils.isPkgDone(pkg);
    }

    public boolean prepareExpressionPkg(ExpressionPkg pkg) {
        return true;
    }

    public void pauseExpressionPckTask(ExpressionPkg pkg) {

    }

    public void resumeExpressionPckTask(ExpressionPkg pkg) {

    }

    /**
     * Returns the packid query value. For example, "...?packid=42&x=1" gives "42". It returns null
     * when the URL is null, has no such parameter, or fails to parse, because parse exceptions are
     * swallowed.
     */
    public String getExpressionPkgIdFromExpressionUrl(String url) {
        if (null == url) {
            return null;
        }
        String pkgId = null;
        try {
            Uri uri = Uri.parse(url);
            pkgId = uri.getQueryParameter(KEY_EMOTICON_URL_PCK_ID);
        } catch (Exception e) {
        }
        return pkgId;
    }

}
