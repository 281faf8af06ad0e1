/*
 * Pairs an AlipayParam, whose url is its only field, with a template data string; both are
 * read-only here.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class CreateHongbaoResponse {

    private AlipayParam alipayParam;
    private String templateData;

    public AlipayParam getAlipayParam() {
        return alipayParam;
    }

    public String getTemplateData() {
        return templateData;
    }
}
