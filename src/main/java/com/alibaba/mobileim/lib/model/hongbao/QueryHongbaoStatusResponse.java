/*
 * Carries one integer status, readable through a getter only.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class QueryHongbaoStatusResponse {

    private int status;

    public int getStatus() {
        return status;
    }
}
