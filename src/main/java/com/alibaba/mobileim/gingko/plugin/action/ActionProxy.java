/*
 * Runs an ActionParam's URI through a pipeline executor that wraps an ActionBridge. The call runs
 * on the calling thread, or on a new thread when the param is async.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.text.TextUtils;

public class ActionProxy {

    /**
     * Every proxy shares the one rule manager, so handlers bound there are visible to all proxies.
     */
    private static ActionRuleManager ruleManager = ActionRuleManager.getInstance();
    private PipelineActionExecutor pipelineExecutor;

    private ActionProxy() {
        pipelineExecutor = new PipelineActionExecutor(
                new ActionBridge(ruleManager));
    }

    public void setContext(Context context) {
        pipelineExecutor.getActionBridge().setContext(context);
    }

    public static synchronized ActionProxy getInstance() {
        // Each call builds a new proxy with its own executor and bridge; only the rule manager is
        // shared.
        return new ActionProxy();
    }

    public void callAction(ActionParam param) {

        this.callAction(param, null);
    }

    public void callAction(final ActionParam param, final IActionCallback callback) {
        // Async

        if (param.isAsync()) {
            Thread monThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    doAction(param, callback);
                }
            });
            monThread.start();
        } else {
            doAction(param, callback);
        }
    }

    private void doAction(ActionParam param, IActionCallback callback) {
        Context context = param.getContext();
        if (context != null) {
            // A context on the param replaces the executor's; without one, the earlier context
            // stays.
            pipelineExecutor.setContext(context);
        }
        String uri = param.getUri();
        // An empty URI does nothing, and the callback is never invoked here.
        if(!TextUtils.isEmpty(uri)) {
            if (callback == null) {// 如果是fire一个action，就不需要返回值
                param.setReturnIntent(false);
            }
            pipelineExecutor.pipelineCallAction(uri, callback, param);
        }

    }
}
