/*
 * Fetches a shop's self-help menu over MTOP. The shop id given at construction is shortened with
 * AccountUtils.getShortUserID and sent as the request account. onApiResponse turns the reply data
 * into a String with MtopResponseParser.parseSelfHelpMenuDetail.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopSelfHelpMenuRequest;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * <pre>
 *     @Description  获取自助菜单Mtop
 * </pre>
 */
public class SelfHelpMenuMtopBiz implements MtopServiceManager.MTopBiz<String> {

    private String shopId;

    public SelfHelpMenuMtopBiz(String shopId) {
        this.shopId = shopId;
    }


    public IMTOPDataObject getTopObject() {
        final MtopSelfHelpMenuRequest request = new MtopSelfHelpMenuRequest();
        request.account = AccountUtils.getShortUserID(shopId);
        return request;
    }

    public String onApiResponse(int retCode, ApiResponse response, MtopResponse mtopResponse) {
        // Without response data, a retCode of 1 still goes through the parser with an empty
        // string. Every other code returns the literal "MTop_Error", so callers must check for
        // that marker as well as for parsed text.
        if (response == null || response.getData() == null){
            if (retCode == 1) return MtopResponseParser.parseSelfHelpMenuDetail("");
            return "MTop_Error";
        }
        return MtopResponseParser.parseSelfHelpMenuDetail(response.getData().toString());
    }
}
