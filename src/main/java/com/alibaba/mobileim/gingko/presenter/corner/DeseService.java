/*
 * Runs each corner request as an mtop call on the shared thread pool and hands the answer back on
 * the main thread. Every public method only picks the API name, whether "result" is a list, and
 * the entity class, and passes these with its param to request. A missing or failed response, or
 * an answer that cannot be made into the entity, reaches the callback as onError with code 0;
 * otherwise onSuccess gets the single entity, or the list for array calls.
 */
package com.alibaba.mobileim.gingko.presenter.corner;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.base.IBaseHttpParam;
import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;
import com.alibaba.mobileim.gingko.model.corner.Dese;
import com.alibaba.mobileim.gingko.model.corner.DeseCommonParam;
import com.alibaba.mobileim.gingko.model.corner.DeseOperateResult;
import com.alibaba.mobileim.gingko.model.corner.DsAvatar;
import com.alibaba.mobileim.gingko.model.corner.DsComment;
import com.alibaba.mobileim.gingko.model.corner.DsFeel;
import com.alibaba.mobileim.gingko.model.corner.PublishDeseParam;
import com.alibaba.mobileim.gingko.model.corner.QueryCommentParam;
import com.alibaba.mobileim.gingko.model.corner.QueryDeseParam;
import com.alibaba.mobileim.gingko.model.corner.QueryRedFlagParam;
import com.alibaba.mobileim.gingko.model.corner.RedFlag;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.utility.JSONUtil;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.HashMap;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * The corner's requests, sent as mtop requests of the signed-in session. The answer's "result"
 * (an object, or an array for the lists) is made into the entity that the callback gets, on the
 * main thread.
 */
public class DeseService implements IDeseService {

    /**
     * Bound to the main looper, so every callback runs on the main thread whichever thread called.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void queryRedFlag(EgoAccount account, QueryRedFlagParam param, IWxCallback wxCallback) {
        request("mtop.im.ds.redflag", param, false, RedFlag.class, wxCallback);
    }

    @Override
    public void queryDeseDetail(EgoAccount account, DeseCommonParam param, IWxCallback wxCallback) {
        request("mtop.im.ds.detail", param, false, Dese.class, wxCallback);
    }

    @Override
    public void queryFeelList(EgoAccount account, IWxCallback wxCallback) {
        // Lists take no param; request sends an empty parameter map for them.
        request("mtop.im.ds.feel.list", null, true, DsFeel.class, wxCallback);
    }

    @Override
    public void queryAvatarList(EgoAccount account, IWxCallback wxCallback) {
        request("mtop.im.ds.avatar.list", null, true, DsAvatar.class, wxCallback);
    }

    @Override
    public void publishDeseComment(EgoAccount account, DsComment param, IWxCallback wxCallback) {
        request("mtop.im.ds.comment.publish", param, false, DsComment.class, wxCallback);
    }

    @Override
    public void queryCommentList(EgoAccount account, QueryCommentParam param, IWxCallback wxCallback) {
        request("mtop.im.ds.comment.list", param, true, DsComment.class, wxCallback);
    }

    @Override
    public void publishDese(EgoAccount account, PublishDeseParam param, IWxCallback wxCallback) {
        request("mtop.im.ds.publish", param, false, DeseOperateResult.class, wxCallback);
    }

    @Override
    public void queryDeseList(EgoAccount account, QueryDeseParam param, IWxCallback wxCallback) {
        request("mtop.im.ds.list", param, true, Dese.class, wxCallback);
    }

    private void request(final String api, final IBaseHttpParam param, final boolean isArray,
                         final Class<? extends IKeepClassForProguard> returnClass, final IWxCallback callback) {
        // The network call runs off the calling thread; the method returns at once.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                // Version "1.0" for every corner API; a null param becomes an empty map.
                final MtopResponse response = MtopServiceManager.getInstance().doCommonMtopMapRequestWithResponse(api, "1.0",
                        false, true, param == null ? new HashMap<String, String>() : param.getParams());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null when there was no response or the API did not succeed; otherwise
                        // the "result" value as a string.
                        String result = response != null && response.isApiSuccess()
                                ? response.getDataJsonObject().optString("result") : null;
                        // isArray chooses a list of returnClass or one returnClass object.
                        Object entity = result == null ? null
                                : isArray ? JSONUtil.toList(result, returnClass) : JSONUtil.make(result, returnClass);
                        // A null entity covers all failures, so success needs a parsed object; the
                        // message is null when there was no response.
                        if (entity == null) {
                            callback.onError(0, response == null ? null : response.getRetMsg());
                        } else {
                            callback.onSuccess(entity);
                        }
                    }
                });
            }
        });
    }
}
