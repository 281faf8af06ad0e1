/*
 * Carries one auth info string, exposed through a getter and no setter.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class GetBindSignResponse {

    private String authInfo;

    public String getAuthInfo() {
        return authInfo;
    }
}
