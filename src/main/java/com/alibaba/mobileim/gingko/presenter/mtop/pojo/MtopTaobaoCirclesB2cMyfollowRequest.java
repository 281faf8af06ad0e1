/*
 * Request object for the followed shops list, sent with session and ecode, one page at a time.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 关注的店铺列表
 */
public class MtopTaobaoCirclesB2cMyfollowRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.circles.b2c.myfollow";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long page = 0;
}
