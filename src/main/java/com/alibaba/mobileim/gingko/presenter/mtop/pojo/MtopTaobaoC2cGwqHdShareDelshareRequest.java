/*
 * Request object for deleting shares, sent with session and ecode; shareIds is a single string,
 * null until set.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 删除我的分享
 */
public class MtopTaobaoC2cGwqHdShareDelshareRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.c2c.gwq.hd.share.delshare";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String shareIds = null;
}
