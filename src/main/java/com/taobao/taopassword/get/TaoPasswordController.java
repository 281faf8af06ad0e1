/*
 * Decides whether a piece of text is a recognized password and, if it is, fetches its details from
 * the server, reporting each stage to a lifecycle listener. The public entry points check the
 * listener and ttid, then start an AsyncTask that runs the configured checkers off the main
 * thread. Back on the main thread the task either finishes with null or starts a
 * TaoPasswordGetRequest. The singleton keeps at most one remote request, and each new lookup
 * cancels the previous one first.
 */
package com.taobao.taopassword.get;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taobao.taopassword.check.ITPChecker;
import com.taobao.taopassword.config.TPGetConfig;
import com.taobao.taopassword.data.TPStatus;
import com.taobao.taopassword.data.TaoPasswordItem;
import com.taobao.taopassword.global.GlobalConfig2;
import com.taobao.taopassword.listener.TaoPasswordLifeCircleListener;
import com.taobao.taopassword.request.TaoPasswordRequest;

import java.util.ArrayList;

public class TaoPasswordController {
    /**
     * The request currently in flight, or null after cancel(); each new lookup replaces it.
     */
    private TaoPasswordRequest remoteRequest;

    /**
     * Holder idiom: the instance is created on the first instance() call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static TaoPasswordController instance = new TaoPasswordController();
    }

    public static TaoPasswordController instance() {
        return SingletonHolder.instance;
    }

    private TaoPasswordController() {
    }

    /**
     * Needs a ttid to be stored in GlobalConfig2 already; it then delegates with that stored
     * value.
     */
    public void getTaoPassword(final Context context, final TaoPasswordItem item, final TaoPasswordLifeCircleListener listener) throws Exception {
        String ttid = GlobalConfig2.getTTid();
        if (TextUtils.isEmpty(ttid)) {
            throw new Exception("miss ttid");
        }
        getTaoPassword(context, item, listener, ttid);
    }

    /**
     * An empty ttid falls back to the one already stored in GlobalConfig2 and throws only if
     * that is empty too. A non-empty ttid overwrites the stored one for every later request.
     */
    public void getTaoPassword(final Context context, final TaoPasswordItem item, final TaoPasswordLifeCircleListener listener, String ttid) throws Exception {
        if (listener == null) {
            throw new Exception("listener can not be null!");
        }
        if (TextUtils.isEmpty(ttid)) {
            if (TextUtils.isEmpty(GlobalConfig2.getTTid())) {
                throw new Exception("ttid is null.");
            }
        } else {
            GlobalConfig2.setTTid(ttid);
        }
        // Empty text returns quietly with no listener callbacks. The earlier request is cancelled
        // before the new check starts.
        if (!TextUtils.isEmpty(item.text)) {
            cancel();
            getTaoPassword(context, item.text, listener);
        }
    }

    private void getTaoPassword(final Context context, final String text, final TaoPasswordLifeCircleListener listener) {
        if (listener == null) {
            return;
        }
        // Read once here so the checkers and the post-check decision see the same flag value.
        final boolean isShowSelf = TPGetConfig.getShowSelf();
        new AsyncTask<Void, Void, TPStatus>() {
            @Override
            protected void onPreExecute() {
                listener.onCheckStart();
            }

            @Override
            protected TPStatus doInBackground(Void... voids) {
                // Checkers run in list order, and the first one reporting isTaoPassword wins; null
                // results are skipped.
                ArrayList<ITPChecker> checkers = TPGetConfig.getCheckers();
                for (int i = 0; i < checkers.size(); i++) {
                    ITPChecker one = checkers.get(i);
                    TPStatus result = one.check(context, text, isShowSelf);
                    if(result != null && result.isTaoPassword) {
                        return result;
                    }
                }
                return null;

            }

            @Override
            protected void onPostExecute(TPStatus result) {
                // Null means no checker matched, so onCheckFinish is never called for this text.
                if(result == null) {
                    listener.onRequestFinish(null);
                    return;
                }
                listener.onCheckFinish(result.tpType);
                // 自身口令且关闭了展示开关时，不发起请求
                if (result.isSelf && !isShowSelf) {
                    listener.onRequestFinish(null);
                } else {
                    // Cancelled again because another lookup may have started a request while this
                    // check ran in the background.
                    TaoPasswordController.this.cancel();
                    TaoPasswordController.this.remoteRequest = new TaoPasswordGetRequest();
                    TaoPasswordController.this.remoteRequest.request(context, new TaoPasswordGetRequest.RequestContent(text, result.tpType, result.isSelf), listener);
                }

            }
        }.execute();
    }

    public void cancel() {
        if (remoteRequest != null) {
            remoteRequest.cancel();
            remoteRequest = null;
        }
    }
}
