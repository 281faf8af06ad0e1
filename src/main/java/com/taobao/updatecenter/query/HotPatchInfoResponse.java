package com.taobao.updatecenter.query;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * The update center's answer to GetHotpatchUpdateInfoRequest.
 */
public class HotPatchInfoResponse extends BaseOutDo {
    private HotPatchResultData data;

    @Override
    public HotPatchResultData getData() {
        return data;
    }
}
