/*
 * Request object for acting on one share, sent with session and ecode; action is a string, null
 * until set.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 处理分享
 */
public class MtopTaobaoC2cGwqHdShareRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.c2c.gwq.hd.share";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long topicId = 0;
    public long shopId = 0;
    public long shareId = 0;
    public String action = null;
}
