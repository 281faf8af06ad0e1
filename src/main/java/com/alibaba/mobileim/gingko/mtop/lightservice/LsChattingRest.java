/*
 * Requests one page of the user's chat groups through MtopServiceManager. Both hooks of the
 * wrapping callback are empty, so nothing is stored or broadcast, and the caller's callback is the
 * only consumer of the result.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList.TribeList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;

public class LsChattingRest {

    public static void QueryMyChattingGroupList(long currentPage, long pageSize,
            final OnAsyncMtopUICallback<TribeList> iCallback) {
        // currentPage and pageSize are passed unchanged to the QueryMyChattingGroupList request
        // object.
        QueryMyChattingGroupList resutl = new QueryMyChattingGroupList(currentPage, pageSize);
        OnAsyncMtopDefaultCallback<TribeList> callback = new OnAsyncMtopDefaultCallback<TribeList>(iCallback) {

            @Override
            public void onUpdateDB(TribeList t) {
            }

            @Override
            public void onPreExecute() {
            }
        };

        MtopServiceManager.getInstance().doAsynMtopApi(resutl, callback);
    }
}
