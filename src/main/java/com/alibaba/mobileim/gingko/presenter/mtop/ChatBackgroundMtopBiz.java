/*
 * Requests a shop's custom chat background over MTOP. getTopObject wraps the shop account in an
 * MtopCbCustomBgRequest, and onApiResponse turns the reply into a String through
 * MtopResponseParser.parseSelfHelpMenuDetail.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopCbCustomBgRequest;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class ChatBackgroundMtopBiz implements MtopServiceManager.MTopBiz<String> {
    private String shopId;

    public ChatBackgroundMtopBiz(String shopId) {
        this.shopId = shopId;
    }

    public IMTOPDataObject getTopObject() {
        MtopCbCustomBgRequest request = new MtopCbCustomBgRequest();
        // The stored shopId goes through AccountUtils.getShortUserID before it is sent as the
        // account.
        request.account = AccountUtils.getShortUserID(shopId);
        return request;
    }

    public String onApiResponse(int retCode, ApiResponse response, MtopResponse mtopResponse) {
        // With no response or no data, a retCode of 1 still parses an empty string, while any
        // other code returns the literal marker "MTop_Error".
        if (response == null || response.getData() == null){
            if (retCode == 1) return MtopResponseParser.parseSelfHelpMenuDetail("");
            return "MTop_Error";
        }
        return MtopResponseParser.parseSelfHelpMenuDetail(response.getData().toString());
    }
}
