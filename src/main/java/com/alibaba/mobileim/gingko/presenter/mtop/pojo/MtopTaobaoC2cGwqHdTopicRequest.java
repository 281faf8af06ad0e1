/*
 * Request object for changing a topic's state, sent with session and ecode, by topic id and action
 * string.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 处理话题状态
 */
public class MtopTaobaoC2cGwqHdTopicRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.c2c.gwq.hd.topic";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long topicId = 0;
    public String action = null;
}
