package com.taobao.taopassword.response;

import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * The server's answer: what the password stands for, as named strings.
 */
public class MtopTaobaoWirelessSharePasswordGetResponse extends BaseOutDo {
    private Map<String, String> data;

    @Override
    public Map<String, String> getData() {
        return data;
    }
}
