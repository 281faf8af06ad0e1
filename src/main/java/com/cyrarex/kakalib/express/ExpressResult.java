package com.cyrarex.kakalib.express;

import java.io.Serializable;

/**
 * One express company's trace of a waybill: its name and the steps so far.
 */
public class ExpressResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String companyName;
    public final String stepInfo;
    public final boolean taobaoExpress;

    public ExpressResult(String companyName, String stepInfo, boolean taobaoExpress) {
        this.companyName = companyName;
        this.stepInfo = stepInfo;
        this.taobaoExpress = taobaoExpress;
    }

    @Override
    public String toString() {
        return companyName + ": " + stepInfo;
    }
}
