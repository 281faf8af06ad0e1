package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

/**
 * Answer to sharing an item to a topic: the result code and message, and the new share's id.
 */
public class MtopTaobaoC2cGwqItemShareResponse {
    private String msg;
    private int code;
    private long shareId;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }
}
