package com.alibaba.wxlib.log.flow.processor;

import java.io.Serializable;

/**
 * A hint shown to the user after a check run: a title line and its details.
 */
public class TipInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String infoTitle;
    public String infoDetail;

    public TipInfo() {
    }

    public TipInfo(String infoTitle, String infoDetail) {
        this.infoTitle = infoTitle;
        this.infoDetail = infoDetail;
    }

    @Override
    public String toString() {
        return infoTitle + ": " + infoDetail;
    }
}
