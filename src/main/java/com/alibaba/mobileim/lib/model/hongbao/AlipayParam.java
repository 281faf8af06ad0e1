/*
 * Holds a single url string, which this class lets callers read but never assigns.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class AlipayParam {

    private String url;

    public String getUrl() {
        return url;
    }
}
