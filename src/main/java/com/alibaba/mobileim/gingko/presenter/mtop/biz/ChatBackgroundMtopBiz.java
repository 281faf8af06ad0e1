/*
 * Builds a request carrying the short form of the shop ID and turns the reply into a string
 * through MtopResponseParser. getTopObject supplies the request object and onApiResponse converts
 * the outcome; the only state is the shopId given at construction.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopResponseParser;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopCbCustomBgRequest;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class ChatBackgroundMtopBiz implements MtopServiceManager.MTopBiz<String> {
    private String shopId;

    public ChatBackgroundMtopBiz(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopCbCustomBgRequest req = new MtopCbCustomBgRequest();
        // The account is reduced by AccountUtils.getShortUserID rather than sent as the full
        // shopId.
        req.account = AccountUtils.getShortUserID(shopId);
        return req;
    }

    @Override
    public String onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        // The payload of rsp is preferred when present; otherwise a code of 1 runs the parser on
        // an empty string, and any other case yields the literal "MTop_Error", so callers must
        // compare against that value rather than test for null.
        if (rsp != null && rsp.getData() != null) {
            return MtopResponseParser.parseSelfHelpMenuDetail(rsp.getData().toString());
        } else if (code == 1) {
            return MtopResponseParser.parseSelfHelpMenuDetail("");
        }
        return "MTop_Error";
    }


}
