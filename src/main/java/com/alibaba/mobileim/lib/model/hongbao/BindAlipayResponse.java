/*
 * Carries one login id string; this class offers a getter and no setter.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class BindAlipayResponse {

    private String loginId;

    public String getLoginId() {
        return loginId;
    }
}
