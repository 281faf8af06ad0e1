/*
 * Carries one success flag, readable through isSuc; nothing in this class assigns it.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class AuthHongbaoResponse {

    private boolean suc;

    public boolean isSuc() {
        return suc;
    }
}
