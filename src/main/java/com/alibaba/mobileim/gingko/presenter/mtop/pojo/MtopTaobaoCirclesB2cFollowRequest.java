/*
 * Request object to follow or unfollow a shop's user, sent with session and ecode; isCancel true
 * means unfollow.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 关注和取消关注店铺
 */
public class MtopTaobaoCirclesB2cFollowRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.circles.b2c.follow";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String from = null;
    public boolean isCancel = false;
    public long targetUserId = 0;
}
